/*
 * Drives MainActivity and its ColorBookView under Robolectric through the same buttons and dialogs
 * a user would. It then checks picture lists, shape colours, the paint bitmap, undo, zoom and pan,
 * pen trails, the colour picker, saving, ShowActivity and the rate prompt. Each test gets a
 * freshly built activity in a, and that start is itself counted in the preferences. The helpers
 * convert bitmap coordinates into screen touches through the view's zoom and offsets, pick entries
 * of the newest list dialog, and draw the view before mPaintBmp is read.
 */
package com.evnetix.br;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * This activity is the first counted start in each test, which the rate test relies on.
   */
  MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
  ColorBookView v = a.mView;

  void click(int id) {
    a.findViewById(id).performClick();
  }

  // Picks an entry of the newest list dialog, as a user's tap does.
  void pick(int which) {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
  }

  /**
   * Picks a finger mode by index: 0 fill, 1 gradient, 2 pen, 3 shine.
   */
  void mode(int which) {
    click(R.id.btn_finger);
    pick(which);
  }

  /**
   * Draws into a throwaway bitmap; the assertions then read the view's own mPaintBmp.
   */
  void draw() {
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  static void touchView(View view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  // A touch at a point of the bitmap.
  void touch(int action, float bx, float by) {
    // The inverse of the view's mapping, screen = Xposdis + (bitmap - Xposbmp) * zoom. With zoom
    // 2, Xposbmp 50 and Xposdis 0, bitmap x 100 becomes screen x 100.
    touchView(v, action, v.Xposdis + (bx - v.Xposbmp) * v.zoom, v.Yposdis + (by - v.Yposbmp) * v.zoom);
  }

  // A tap at a point of the bitmap.
  void tap(float bx, float by) {
    draw();
    touch(MotionEvent.ACTION_DOWN, bx, by);
    touch(MotionEvent.ACTION_UP, bx, by);
  }

  RectF bounds(int i) {
    RectF r = new RectF();
    v.shape.get(i).path.computeBounds(r, true);
    return r;
  }

  void tapShape(int i) {
    tap(bounds(i).centerX(), bounds(i).centerY());
  }

  int pixel(RectF r) {
    draw();
    return v.mPaintBmp.getPixel((int) r.centerX(), (int) r.centerY());
  }

  @Test
  public void startShowsFirstPicture() {
    assertSame(a, util.context);
    assertSame(a.findViewById(R.id.imageLayout), v.getParent());
    // There are 40 base pictures without the bonus; the first, im01, has 4 shapes, and its inner
    // shapes start white.
    assertEquals(40, v.PictID.size());
    assertTrue(v.image_name.startsWith("im01_"));
    assertEquals(4, v.shape.size());
    assertEquals(Color.WHITE, pixel(bounds(2)));
    assertEquals(48, ((BitmapDrawable) v.btn_zoom.getDrawable()).getBitmap().getWidth());
    assertEquals(View.INVISIBLE, v.btn_cancel.getVisibility());
  }

  @Test
  public void everyPictureOpensFromTheMenu() {
    for (int i = 0; i < v.PictID.size(); i++) {
      click(R.id.btn_menu);
      pick(0);
      pick(i);
      // An opened picture is named after its list entry followed by an underscore.
      assertTrue(v.image_name.startsWith(v.PictID.get(i) + "_"));
      assertTrue(v.shape.size() >= 3);
      assertEquals(Color.WHITE, pixel(bounds(v.shape.size() - 1)));
    }
  }

  @Test
  public void tapFillsSmallestShapeAndUndoRevertsIt() {
    click(R.id.btn_col2);
    // Shape 2 (x 41 to 56) lies inside shape 1 (x 8 to 92), so its centre hits both and only the
    // smaller one is filled; btn_col2 is expected to give red.
    tapShape(2);
    assertEquals(Color.RED, v.shape.get(2).color);
    assertEquals(Color.WHITE, v.shape.get(1).color);
    assertEquals(Color.RED, pixel(bounds(2)));
    assertEquals(View.VISIBLE, v.btn_cancel.getVisibility());

    // Undo restores the colour and, with nothing left to undo, hides the button.
    click(R.id.btn_cancel);
    assertEquals(Color.WHITE, v.shape.get(2).color);
    assertEquals(Color.WHITE, pixel(bounds(2)));
    assertEquals(View.INVISIBLE, v.btn_cancel.getVisibility());
  }

  @Test
  public void gradientGoesFromTheTapPoint() {
    mode(1);
    click(R.id.btn_col3);
    RectF r = bounds(1);
    // Tapping 40 above the centre puts the gradient's origin there: Ypos records the tap, and the
    // pixel at that point is near white.
    tap(r.centerX(), r.centerY() - 40);
    drawElement el = v.shape.get(1);
    assertEquals(1, el.type);
    assertEquals((int) r.centerY() - 40, el.Ypos);
    draw();
    // The OR ignores the two lowest bits of each channel, so small rounding below white still
    // compares equal.
    assertEquals(Color.WHITE, v.mPaintBmp.getPixel(el.Xpos, el.Ypos) | 0x030303);
    // Three pixels inside the left edge the colour must be clearly blue, while the outline pixel
    // on the edge itself stays dark.
    int edge = v.mPaintBmp.getPixel((int) r.left + 3, (int) r.centerY());
    assertTrue(Color.blue(edge) > Color.red(edge) + 60);
    int outline = v.mPaintBmp.getPixel(Math.round(r.left), (int) r.centerY());
    assertTrue(Color.blue(outline) < 100);
  }

  @Test
  public void glitterTogglesAndUndoesStepByStep() {
    // Mode 3 is shine: each tap flips blesk_fg and leaves the fill colour as it is.
    mode(3);
    tapShape(2);
    assertEquals(1, v.shape.get(2).blesk_fg);
    assertEquals(Color.WHITE, v.shape.get(2).color);
    tapShape(2);
    assertEquals(0, v.shape.get(2).blesk_fg);
    // Each undo reverts one toggle, newest first.
    click(R.id.btn_cancel);
    assertEquals(1, v.shape.get(2).blesk_fg);
    click(R.id.btn_cancel);
    assertEquals(0, v.shape.get(2).blesk_fg);
    assertEquals(View.INVISIBLE, v.btn_cancel.getVisibility());
  }

  @Test
  public void penTrailIsKeptInBitmapCoordinatesAndUndone() {
    // Twice the minimum zoom and a 50-pixel pan check that the trail points are stored in bitmap
    // units, not screen units.
    v.zoom = 2 * v.min_zoom;
    v.Xposbmp = 50;
    mode(2);
    draw();
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 150, 100);
    touch(MotionEvent.ACTION_MOVE, 200, 120);
    touch(MotionEvent.ACTION_UP, 200, 120);
    assertEquals(1, v.finger_shape.size());
    RectF r = new RectF();
    v.finger_shape.get(0).path.computeBounds(r, true);
    assertEquals(100, r.left, 1);
    assertEquals(100, r.top, 1);
    assertEquals(175, r.right, 1);
    // Pen touches leave the shape under them unfilled.
    assertEquals(Color.WHITE, v.shape.get(1).color);

    click(R.id.btn_cancel);
    assertEquals(0, v.finger_shape.size());
    assertEquals(View.INVISIBLE, v.btn_cancel.getVisibility());

    // Back in fill mode, a tap fills again and adds no trail.
    mode(0);
    click(R.id.btn_col2);
    tapShape(2);
    assertEquals(0, v.finger_shape.size());
    assertEquals(Color.RED, v.shape.get(2).color);
  }

  @Test
  public void glitterOnAHairlineShapeKeepsDrawingAndZoom() {
    // A hairline 0.5 wide with glitter already on is added last, to check that it stops neither
    // drawing nor zoom.
    drawElement hair = new drawElement(new android.graphics.Path());
    hair.path.addRect(60, 20, 60.5f, 80, android.graphics.Path.Direction.CW);
    hair.blesk_fg = 1;
    v.shape.add(hair);
    click(R.id.btn_col2);
    tapShape(2);
    assertEquals(Color.RED, pixel(bounds(2)));
    float zoom = v.zoom;
    pinchOut();
    assertEquals(1.5 * zoom, v.zoom, 0.01);
  }

  void pinch(int action, float x0, float x1) {
    // Two pointers with ids 0 and 1, both on y = 150; only their x differs.
    MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
    MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
    pp[1].id = 1;
    pc[0].x = x0;
    pc[1].x = x1;
    pc[0].y = pc[1].y = 150;
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void pinchZoomsAfterAPenTrailWithoutRepeatingIt() {
    mode(2);
    draw();
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 150, 100);
    touch(MotionEvent.ACTION_UP, 150, 100);
    // Switching back to fill mode before the pinch checks that the pinch neither adds a pen trail
    // nor repeats the old one.
    mode(0);
    float zoom = v.zoom;
    pinchOut();
    assertEquals(1.5 * zoom, v.zoom, 0.01);
    assertEquals(1, v.finger_shape.size());
  }

  void pinchOut() {
    touchView(v, MotionEvent.ACTION_DOWN, 140, 150);
    // The pointer index in the high bits marks the second finger, index 1, as the one going down
    // or up.
    pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 180);
    // The fingers move apart from 40 to 300 pixels; the tests expect the zoom to end at 1.5 times
    // its starting value.
    pinch(MotionEvent.ACTION_MOVE, 100, 220);
    pinch(MotionEvent.ACTION_MOVE, 60, 260);
    pinch(MotionEvent.ACTION_MOVE, 10, 310);
    pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310);
    touchView(v, MotionEvent.ACTION_UP, 10, 150);
  }

  @Test
  public void dragPansAndZoomButtonCentres() {
    v.zoom = 4 * v.min_zoom;
    draw();
    touchView(v, MotionEvent.ACTION_DOWN, 300, 200);
    touchView(v, MotionEvent.ACTION_MOVE, 200, 200);
    touchView(v, MotionEvent.ACTION_MOVE, 100, 200);
    // A 200-pixel drag to the left at zoom z pans by 200 / z bitmap pixels.
    assertEquals(200 / v.zoom, v.Xposbmp, 0.01);

    // The zoom button returns to min_zoom and resets the pan to 0.
    click(R.id.btn_zoom);
    assertEquals(v.min_zoom, v.zoom, 0);
    assertEquals(0, v.Xposbmp, 0);
  }

  @Test
  public void eachColourButtonShowsAndSetsItsColour() {
    for (int i = 0; i < 17; i++) {
      View b = a.findViewById(MainActivity.btn_col[i]);
      assertEquals(v.color_set[i], ((ColorDrawable) b.getBackground()).getColor());
      b.performClick();
      assertEquals(v.color_set[i], v.mPaintColor);
    }
  }

  @Test
  public void colourPickerOkSetsThePaintAndCancelDoesNot() {
    click(R.id.btn_pick);
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // With the test's dimensions, y = 50 on the strip and (150, 50) on the square give HSV 90,
    // 0.75, 0.75.
    touchView(d.findViewById(R.id.cl_viewHue), MotionEvent.ACTION_DOWN, 5, 50);
    touchView(d.findViewById(R.id.cl_viewSatBri), MotionEvent.ACTION_DOWN, 150, 50);
    int picked = Color.HSVToColor(new float[] { 90, 0.75f, 0.75f });
    assertEquals(picked, ((ColorDrawable) d.findViewById(R.id.cl_warnaBaru).getBackground()).getColor());
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Dialog button clicks arrive through a posted message, so the main looper is run before the
    // check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(picked, v.mPaintColor);
    tapShape(2);
    assertEquals(picked, v.shape.get(2).color);

    click(R.id.btn_pick);
    d = ShadowAlertDialog.getLatestAlertDialog();
    // A new hue followed by Cancel must leave the paint colour picked before.
    touchView(d.findViewById(R.id.cl_viewHue), MotionEvent.ACTION_DOWN, 5, 150);
    d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(picked, v.mPaintColor);
  }

  @Test
  public void saveWritesThePngAndSavedOneOpensInShowActivity() {
    click(R.id.btn_col2);
    tapShape(2);
    draw();
    click(R.id.btn_menu);
    // Menu entry 2 saves into SavedFolder under image_name plus .png.
    pick(2);
    Bitmap png = BitmapFactory.decodeFile(new File(a.SavedFolder(), v.image_name + ".png").getPath());
    assertEquals(Color.RED, png.getPixel((int) bounds(2).centerX(), (int) bounds(2).centerY()));

    click(R.id.btn_menu);
    // Entry 1 lists the saved folder, whose only file is the one just saved.
    pick(1);
    assertEquals(v.image_name + ".png", v.SavePictID.get(0));
    pick(0);
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
    String path = intent.getStringExtra(util.show_file);
    assertEquals(new File(a.SavedFolder(), v.image_name + ".png").getPath(), path);

    // A ShowActivity built from the started intent shows the image and finishes on a tap.
    ShowActivity show = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
    assertNotNull(((android.widget.ImageView) show.findViewById(R.id.imgShow)).getDrawable());
    show.findViewById(R.id.imgShow).performClick();
    assertTrue(show.isFinishing());
  }

  @Test
  public void saveFailureShowsTheError() throws Exception {
    draw();
    a.SavedFolder().getParentFile().mkdirs();
    // A plain file in place of the folder makes mkdirs fail and the stream open throw, so the
    // error toast appears.
    a.SavedFolder().createNewFile(); // a file where the folder should be
    click(R.id.btn_menu);
    pick(2);
    assertEquals(a.getString(R.string.error_save_str), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void showActivityClosesOnEmptyName() {
    Intent intent = new Intent(a, ShowActivity.class).putExtra(util.show_file, "");
    assertTrue(Robolectric.buildActivity(ShowActivity.class, intent).setup().get().isFinishing());
  }

  /**
   * Builds one more MainActivity, which counts another start, and reports whether it started
   * RateActivity.
   */
  boolean startShowsRatePrompt() {
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent next = shadowOf(m).getNextStartedActivity();
    return next != null && next.getComponent().getClassName().equals(RateActivity.class.getName());
  }

  RateActivity rate(int button) {
    RateActivity r = Robolectric.buildActivity(RateActivity.class).setup().get();
    r.findViewById(button).performClick();
    assertTrue(r.isFinishing());
    return r;
  }

  boolean never() {
    return PreferenceManager.getDefaultSharedPreferences(a).getBoolean(util.key_never, false);
  }

  @Test
  public void ratePromptFromTheThirdStartUntilNever() {
    assertNull(shadowOf(a).getNextStartedActivity());
    // a was start 1 and this is start 2, still without the prompt; the next one is start 3, the
    // first with it.
    assertFalse(startShowsRatePrompt());
    assertTrue(startShowsRatePrompt());
    assertEquals(3, PreferenceManager.getDefaultSharedPreferences(a).getInt(util.key_start_cnt, 0));

    // Later only closes the prompt, so it comes back on the next start.
    rate(R.id.btn_later);
    assertFalse(never());
    assertTrue(startShowsRatePrompt());

    // Rate opens the store link and sets the never flag, which stops later prompts.
    Intent store = shadowOf(rate(R.id.btn_rate)).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals(a.getString(R.string.rate_link), store.getDataString());
    assertTrue(never());
    assertFalse(startShowsRatePrompt());
  }

  @Test
  public void neverStopsThePromptAndBringsTheBonusPictures() {
    rate(R.id.btn_never);
    assertTrue(never());
    // These are starts 2 and 3; the third would normally prompt, but doesn't once never is set.
    Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    // the third start, yet no prompt
    assertNull(shadowOf(m).getNextStartedActivity());
    // The helpers use a and v, so they are pointed at the new activity.
    v = m.mView;
    a = m;
    assertTrue(v.bonus_fg);
    // The 10 bonus pictures come first, b10 down to b01, followed by the 40 base ones from im01;
    // entry i opens b(10 - i), so entry 0 is b10.
    assertEquals(50, v.PictID.size());
    assertEquals("b10", v.PictID.get(0));
    assertEquals("im01", v.PictID.get(10));
    for (int i = 0; i < 10; i++) {
      click(R.id.btn_menu);
      pick(0);
      pick(i);
      assertTrue(v.image_name.startsWith("b" + String.format("%02d", 10 - i) + "_"));
      assertEquals(3, v.shape.size());
    }
  }
}
