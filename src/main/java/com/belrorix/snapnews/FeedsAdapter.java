/*
 * Builds list rows from the static MainActivity.myFeeds, showing each item's time in the device's
 * zone, its text, its source logo and its media image. getView also drives paging: drawing one of
 * the last two rows while MainActivity.loading is false sets loading, advances page and calls
 * MainActivity.fetchFeeds. loading must be cleared once that page is handled, or no further page
 * is requested.
 */
package com.belrorix.snapnews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeedsAdapter extends BaseAdapter
{
	private Context mContext;

	public FeedsAdapter(Context c) 
	{
		mContext = c;
	}
	@Override
	public int getCount() 
	{
		return MainActivity.myFeeds.size();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;
		row = inflater.inflate(R.layout.listview_each_event, null);

		TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
		TextView txtNews = (TextView) row.findViewById(R.id.txtNews);

		ImageView imgSource = (ImageView) row.findViewById(R.id.imgSource);
		ImageView imageFeed = (ImageView) row.findViewById(R.id.imageFeed);
		LinearLayout layout = (LinearLayout) row.findViewById(R.id.bgImg);
		Feeds feed = MainActivity.myFeeds.get(position);
		// feed.time must be non-null; convertTime trims it before parsing.
		String myTime=convertTime(feed.time);
		txtTime.setText(myTime);
		// '#' and '@' are blanked in two steps, e.g. "@Desk #News" becomes " Desk  News".
		String netText = feed.text.replace('#', ' ');
		netText = netText.replace('@', ' ');
		txtNews.setText(netText);
		imgSource.setImageBitmap(feed.sourcebmp);
		
		txtNews.setTextColor(Color.parseColor("#000000"));
		txtTime.setTextColor(Color.parseColor("#000000"));
		
		// An empty media string means no image; media must be non-null, so every feed needs a
		// <media> element.
		if (!feed.media.equals(""))
		{
			// mediabmp is null when the download failed, leaving the image view empty.
			imageFeed.setImageBitmap(feed.mediabmp);
		}
		

		Log.e("FeedsAdapter","Position: "+String.valueOf(position)+" Size: "+MainActivity.myFeeds.size());
		// Near the end of the list: load the next page
		if (position >= (MainActivity.myFeeds.size()-2) && MainActivity.loading==false)
		{
			MainActivity.loading=true;
			MainActivity.page++;
			MainActivity.fetchFeeds();
		}

		return row;
	}	

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	// Converts a Beirut-time "hh:mm:ss aaa" string to the device's time zone
	@SuppressLint("SimpleDateFormat")
	public String convertTime(String d)
	{
		// Surrounding whitespace would make the parse fail, so it is trimmed first.
		String s = d.trim();
		Log.e("date:",s);
		// The pattern has no date part, so a parsed value is that clock time on 1 Jan 1970 in
		// Beirut time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss aaa");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Beirut"));



		Date convertedDate = new Date();
		try
		{
			// On a ParseException convertedDate keeps the current instant, so the row shows the
			// present time.
			convertedDate = dateFormat.parse(s);
		}
		catch (ParseException e)
		{

			e.printStackTrace();
		}
		System.out.println(convertedDate);
		Log.e("convertedDate",""+convertedDate);

		TimeZone tz = TimeZone.getTimeZone("Asia/Beirut");
		boolean inDs = tz.inDaylightTime(new Date());
		Log.e("Bool",""+inDs);

		DateFormat formatter = new SimpleDateFormat("hh:mm:ss aaa");
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Beirut"));

		// the parsed value falls on 1 Jan 1970: both zones move from that day's offsets to today's
		long today = new Date().getTime();
		// Suppose Beirut is +2 on the parsed day and +3 today, and the device is UTC with no
		// daylight saving. Then serverOffset is +1h, deviceOffset is 0, and net is -1h. Parsing
		// "10:00:00 AM" gives 08:00 UTC, which moves to 07:00 UTC.
		int deviceOffset = TimeZone.getDefault().getOffset(today) - TimeZone.getDefault().getOffset(convertedDate.getTime());
		int serverOffset = tz.getOffset(today) - tz.getOffset(convertedDate.getTime());
		int net = deviceOffset - serverOffset;
		if (net!=0)
		{
			convertedDate.setTime(convertedDate.getTime()+net);
		}
		System.out.println(formatter.format(convertedDate));

		// Switching to the device zone makes the returned string local time, e.g. "07:00:00 AM" in
		// the example above. The date part is dropped.
		formatter.setTimeZone(TimeZone.getDefault());
		System.out.println(formatter.format(convertedDate));
		return formatter.format(convertedDate);


	}
}
