/*
 * Draws one path as an optional fill and an optional outline, where a color of 0 switches that
 * layer off. Fill type 1 replaces the flat fill with a radial gradient from white at (Xpos, Ypos),
 * built on first draw and reused after that.
 */
package com.evnetix.br;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

public class drawElement  
{
	Paint paint = new Paint();
	Path path;
	int color = 0;	
	int stroke_color= 0;
	Shader sh;
	int cls[] = new int[2];
	int type = 0;
	int Xpos = 0;
	int Ypos = 0;
	int blesk_fg = 0;
	
	drawElement(Path in_pth)
	{
		path = in_pth;
		paint.setAntiAlias(true);
		cls[0]= Color.WHITE;		
	}
	
	// Radial gradient from white at (Xpos, Ypos) to the fill color
	void SetShader()
	{
		RectF rc = new RectF();
		path.computeBounds(rc, false);
		cls[1]=color;
		// The radius is the larger side of the path bounds, so bounds of 100 by 60 give a radius
		// of 100.
		float rad = Math.max(Math.abs(rc.right-rc.left), Math.abs(rc.bottom-rc.top));
		sh = new RadialGradient(Xpos, Ypos, rad, cls, null, TileMode.CLAMP);
	}
	
	public void draw(Canvas canvas) 
	{	
		if (color != 0)
		{
			if (type == 1) 
			{
				// Because sh is cached, later changes to color, Xpos or Ypos reach the gradient
				// only after sh is cleared or SetShader runs again.
				if (sh == null) SetShader();
				paint.setShader(sh);
			} else paint.setShader(null); 
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			canvas.drawPath(path, paint);
		}
		
		if (stroke_color != 0)
		{
			// Clearing the shader keeps the outline a solid stroke_color.
			paint.setShader(null);
			paint.setColor(stroke_color);
			paint.setStyle(Style.STROKE);
			canvas.drawPath(path, paint);
		}
		
	}
}
