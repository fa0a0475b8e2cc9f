/*
 * Plain holder for one ad; ColorBookView reads its image and link.
 */
package com.evnetix.br;

import android.graphics.Bitmap;

public class Custom {
	
	public String description;	
	public Bitmap image;
	
	public String imageLink20;
	public String imageLink15;	
	public String link;  // url for ad
	public String imageLink;
	public int  type;

}
