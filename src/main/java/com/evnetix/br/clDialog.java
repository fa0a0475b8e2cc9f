/*
 * Holds one colour as HSV in hsv, starting from the colour passed in. Touches on the hue strip
 * change hsv[0], and touches on the square change hsv[1] and hsv[2]. After each change Update
 * moves the cursor and target markers, gives SatBri the new hue and repaints the preview from
 * getColor. hsvWidth and hsvHeight come from dimension resources and must match the sizes of the
 * strip and the square, since touch positions and marker offsets are scaled by them. The dialog is
 * built once in the constructor, and show can be called after that.
 */
package com.evnetix.br;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a hue strip and a saturation/brightness square for that hue, with the old and
 * new colours side by side. OK hands the new colour to the listener, Cancel and back call onCancel.
 */
public class clDialog implements View.OnTouchListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	OnColorListener listener;
	AlertDialog dialog;
	float hsv[] = new float[3];
	float hsvWidth, hsvHeight;
	
	View viewHue, viewCursor, viewTarget, viewNew;
	SatBri viewSatBri;
	
	public clDialog(Context context, int color, OnColorListener listener)
	{
		this.listener = listener;
		Color.colorToHSV(color, hsv);
		// getDimension gives pixels, the same unit as the touch coordinates.
		hsvWidth = context.getResources().getDimension(R.dimen.cl_hsvWidth);
		hsvHeight = context.getResources().getDimension(R.dimen.cl_hsvHeight);
		
		View view = LayoutInflater.from(context).inflate(R.layout.colordiag, null);
		viewHue = view.findViewById(R.id.cl_viewHue);
		viewSatBri = (SatBri) view.findViewById(R.id.cl_viewSatBri);
		viewCursor = view.findViewById(R.id.cl_cursor);
		viewTarget = view.findViewById(R.id.cl_target);
		viewNew = view.findViewById(R.id.cl_warnaBaru);
		// The old colour is painted once; only the new-colour preview changes later.
		view.findViewById(R.id.cl_warnaLama).setBackgroundColor(color);
		viewHue.setOnTouchListener(this);
		viewSatBri.setOnTouchListener(this);
		// This runs before layout, while the marker views still report a size of 0, so the first
		// offsets leave out the half-size centring.
		Update();
		
		dialog = new AlertDialog.Builder(context).setView(view)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setOnCancelListener(this).create();
	}
	
	public void show()
	{
		dialog.show();
	}
	
	int getColor()
	{
		return Color.HSVToColor(hsv);
	}
	
	// The hue runs from 0 at the top of the strip to 360 at its bottom; saturation grows to the
	// right of the square and brightness to its top.
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touches outside the view are clamped to its edges, and y stops just under hsvHeight so
		// the hue stays below 360 and brightness above 0. With a 200-pixel strip, y = 50 gives hue
		// 90; on a 200-pixel square, x = 150 and y = 50 give saturation 0.75 and brightness 0.75.
		float x = Math.min(Math.max(event.getX(), 0), hsvWidth);
		float y = Math.min(Math.max(event.getY(), 0), hsvHeight - 0.001f);
		if (v == viewHue)
			hsv[0] = 360 * y / hsvHeight;
		else {
			hsv[1] = x / hsvWidth;
			hsv[2] = 1 - y / hsvHeight;
		}
		Update();
		return true;
	}
	
	void Update()
	{
		viewSatBri.hue = hsv[0];
		viewSatBri.invalidate();
		// Each marker is centred on its value by subtracting half of its size.
		viewCursor.setTranslationY(hsv[0] / 360 * hsvHeight - viewCursor.getHeight() / 2);
		viewTarget.setTranslationX(hsv[1] * hsvWidth - viewTarget.getWidth() / 2);
		viewTarget.setTranslationY((1 - hsv[2]) * hsvHeight - viewTarget.getHeight() / 2);
		viewNew.setBackgroundColor(getColor());
	}
	
	@Override
	public void onClick(DialogInterface d, int which)
	{
		// Every button other than OK, which here is Cancel, reports onCancel.
		if (which == DialogInterface.BUTTON_POSITIVE)
			listener.onOk(this, getColor());
		else
			listener.onCancel(this);
	}
	
	@Override
	public void onCancel(DialogInterface d)
	{
		// Back cancels the dialog without any button; this reports it the same way Cancel does.
		listener.onCancel(this);
	}
	
	/**
	 * The saturation/brightness square of one hue: white to the hue across, darkening to black
	 * downwards.
	 */
	public static class SatBri extends View
	{
		float hue;
		Paint paint = new Paint();
		
		public SatBri(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// The shader is rebuilt on every draw because the hue can change between draws; the
			// first layer runs from white on the left to the full hue on the right.
			paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, 
					Color.HSVToColor(new float[] { hue, 1, 1 }), Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			// The second layer goes from transparent at the top to black at the bottom and is
			// drawn over the first.
			paint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}
}
