/*
 * Holds one channel's parsed text fields and its decoded logo bitmap.
 */
package com.belrorix.snapnews;

import android.graphics.Bitmap;

public class Channel 
{
	public String id;
	public String name;
	public String source_image;
	public Bitmap sourcebmp;
	public String push;
}
