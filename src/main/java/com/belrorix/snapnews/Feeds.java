/*
 * Holds one parsed feed item: its text fields as read from XML, plus the decoded source logo and
 * media image.
 */
package com.belrorix.snapnews;

import android.graphics.Bitmap;

public class Feeds 
{
	public String id;
	public String time;
	public String date;
	public String tweetid;
	public String source;
	public String source_name;
	public String source_image;
	public String text;
	public String link;
	public String media;
	public Bitmap sourcebmp;
	public Bitmap mediabmp;
}
