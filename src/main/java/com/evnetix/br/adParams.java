/*
 * Holds a bitmap with a time value and url; alpha starts at 0.
 */
package com.evnetix.br;

import android.graphics.Bitmap;

public class adParams 
{
	Bitmap bm;
	int time;
	int alpha;
	String url;
	
	adParams (Bitmap bm, int time, String url)
	{
		this.bm = bm;
		this.time = time;
		this.url = url;
		this.alpha = 0;
	}
}
