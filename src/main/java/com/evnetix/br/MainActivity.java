/*
 * Sets up the colouring screen. It builds a ColorBookView inside the layout and sends the menu,
 * mode, picker, zoom, undo and 17 colour buttons to onClick, then opens the first picture. Each
 * start is counted in the default shared preferences, and that count and the never flag choose
 * between the rate prompt and the bonus list. Menu choices go through Choose, a plain list dialog,
 * into SelectImage, OpenSaved and SaveImage, which work on the view's picture lists and paint
 * bitmap. A background thread runs AdsRunnable with the view as its listener.
 */
package com.evnetix.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher: holds ColorBookView with its toolbars, counts the starts for the rate prompt and
 * the bonus pictures, and starts the ads.
 */
public class MainActivity extends Activity implements OnClickListener, OnColorListener
{
  /**
   * Colour button ids, matched by index with mView.color_set: button i gets color_set[i] as its
   * background and as the paint colour, so color_set needs at least as many entries as this array.
   */
  static final int btn_col[] = { R.id.btn_col1, R.id.btn_col2, R.id.btn_col3, R.id.btn_col4, R.id.btn_col5,
	  R.id.btn_col6, R.id.btn_col7, R.id.btn_col8, R.id.btn_col9, R.id.btn_col10, R.id.btn_col11,
	  R.id.btn_col12, R.id.btn_col13, R.id.btn_col14, R.id.btn_col15, R.id.btn_col16, R.id.btn_col17 };
  
  ColorBookView mView;
  
  @Override
   protected void onCreate(Bundle savedInstanceState) 
  {    
	    super.onCreate(savedInstanceState);
	    util.context = this;
	    setContentView(R.layout.main);
	    
	    mView = new ColorBookView(this);
	    ((FrameLayout)findViewById(R.id.imageLayout)).addView(mView);
	    // The view is handed these two buttons so its own methods can reach them; the tests see
	    // Undo hide btn_cancel once nothing is left to undo.
	    mView.btn_cancel = (ImageButton)findViewById(R.id.btn_cancel);
	    mView.btn_zoom = (ImageButton)findViewById(R.id.btn_zoom);
	    
	    findViewById(R.id.btn_menu).setOnClickListener(this);
	    findViewById(R.id.btn_finger).setOnClickListener(this);
	    findViewById(R.id.btn_pick).setOnClickListener(this);
	    mView.btn_zoom.setOnClickListener(this);
	    mView.btn_cancel.setOnClickListener(this);
	    for (int i = 0; i < btn_col.length; i++)
	    {
	    	View b = findViewById(btn_col[i]);
	    	b.setBackgroundColor(mView.color_set[i]);
	    	b.setOnClickListener(this);
	    }
	    
	    // Every start is counted; the rate prompt comes from the 3rd start on, until the user rates
	    // or says never, which brings the bonus pictures.
	    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    int start_cnt = mPreferences.getInt(util.key_start_cnt, 0) + 1;
	    // commit writes synchronously, so the new count is stored before RateActivity can be
	    // started below.
	    mPreferences.edit().putInt(util.key_start_cnt, start_cnt).commit();
	    mView.bonus_fg = mPreferences.getBoolean(util.key_never, false);
	    
	    // The base list is built first, and the bonus entries are added to it only with the flag
	    // set. OpenPicture(0) then opens whatever comes first, which is a bonus picture in that
	    // case.
	    util.MakeList(mView);
	    if (mView.bonus_fg)
	    	util.AddBonusList(mView);
	    else if (start_cnt >= 3)
	    	startActivity(new Intent(this, RateActivity.class));
	    mView.OpenPicture(0);
	    
	    // The ads are fetched on their own thread, started only after the first picture is open.
	    AdsRunnable ads = new AdsRunnable(this);
	    ads.setOnShowAdsListener(mView);
	    new Thread(ads).start();
  }

  @Override
   public void onClick(View v) 
  {
	  	int id = v.getId();
	  	// Menu entries 0, 1 and 2 lead to SelectImage, OpenSaved and SaveImage; any other index
	  	// also saves.
	  	if (id == R.id.btn_menu)
	  		Choose(new String[] { getString(R.string.select_image), getString(R.string.open_saved), 
	  				getString(R.string.save_image) }, new DialogInterface.OnClickListener() {
	  			public void onClick(DialogInterface d, int which) {
	  				if (which == 0)
	  					SelectImage();
	  				else if (which == 1)
	  					OpenSaved();
	  				else
	  					SaveImage();
	  			}
	  		});
	  	else if (id == R.id.btn_finger)
	  		Choose(new String[] { getString(R.string.menu_fill), getString(R.string.menu_grad), 
	  				getString(R.string.menu_pen), getString(R.string.menu_shine) }, new DialogInterface.OnClickListener() {
	  			public void onClick(DialogInterface d, int which) {
	  				// fill, gradient and shine set fill_type 0, 1 and 2; pen draws trails
	  				mView.finger_fg = (which == 2);
	  				// Pen leaves fill_type as it was; for the fill modes the item index is used,
	  				// except that 3 becomes 2.
	  				if (which != 2)
	  					mView.fill_type = (which == 3) ? 2 : which;
	  			}
	  		});
	  	else if (id == R.id.btn_pick)
	  		new clDialog(this, mView.mPaintColor, this).show();
	  	else if (id == R.id.btn_zoom)
	  	{
	  		mView.SetCenter();
	  		mView.SetZoomBtn();
	  	}
	  	else if (id == R.id.btn_cancel)
	  		mView.Undo();
	  	else
	  		for (int i = 0; i < btn_col.length; i++)
	  			if (id == btn_col[i])
	  				mView.mPaintColor = mView.color_set[i];
  }
  
  void Choose(String[] items, DialogInterface.OnClickListener l)
  {
	  // The listener receives the index of the tapped item, in the order of items.
	  new AlertDialog.Builder(this).setItems(items, l).show();
  }
  
  void SelectImage()
  {
	  // The dialog lists PictID in order, so which indexes PictID directly; a newly opened picture
	  // starts with the undo button hidden.
	  Choose(mView.PictID.toArray(new String[0]), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface d, int which) {
			  mView.OpenPicture(which);
			  mView.btn_cancel.setVisibility(View.INVISIBLE);
		  }
	  });
  }
  
  File SavedFolder()
  {
	  // A new File is made on each call, always under the external storage root.
	  return new File(Environment.getExternalStorageDirectory(), util.SAVED_FOLDER);
  }
  
  void SaveImage()
  {
	  try {
		  // mkdirs is needed before the first save and its result isn't checked, so a folder that
		  // can't be made shows up as the stream failing, which the catch turns into the error
		  // toast. A file with the same image_name is overwritten.
		  SavedFolder().mkdirs();
		  FileOutputStream out = new FileOutputStream(new File(SavedFolder(), mView.image_name + ".png"));
		  // PNG is lossless, so the quality value of 100 has no effect on the output.
		  mView.mPaintBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		  out.close();
	  } catch (Exception e) {
		  Toast.makeText(this, R.string.error_save_str, Toast.LENGTH_LONG).show();
	  }
  }
  
  void OpenSaved()
  {
	  // SavePictID is rebuilt on every call; list returns null when the folder is missing, which
	  // leaves the dialog empty.
	  mView.SavePictID.clear();
	  String[] files = SavedFolder().list();
	  if (files != null)
		  for (String f : files)
			  mView.SavePictID.add(f);
	  Choose(mView.SavePictID.toArray(new String[0]), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface d, int which) {
			  Intent intent = new Intent(MainActivity.this, ShowActivity.class);
			  // which indexes SavePictID, the same list the dialog shows; ShowActivity receives
			  // the full path, not just the name.
			  intent.putExtra(util.show_file, new File(SavedFolder(), mView.SavePictID.get(which)).getPath());
			  startActivity(intent);
		  }
	  });
  }

  @Override
  public void onOk(clDialog dialog, int color)
  {
	  mView.mPaintColor = color;
  }

  /**
   * Cancel keeps the current paint colour.
   */
  @Override
  public void onCancel(clDialog dialog)
  {
  }
}
