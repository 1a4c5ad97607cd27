/*
 * Adapts ActivityGlobe.myFeeds to rows with the source logo, text, local time and optional feed
 * image, and drives paging. When a row near the end is drawn and no load is running, it raises
 * ActivityGlobe.loading, increments ActivityGlobe.page and calls ActivityGlobe.fetchFeeds.
 * convertTime turns the feed's clock-time string, read in the Asia/Beirut zone, into the same
 * moment's clock time in the device's zone.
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

public class AllFeedsAdapter extends BaseAdapter 
{
    private Context mContext;
    

    public AllFeedsAdapter(Context c) 
    {
        mContext = c;
    }

    public int getCount()
    {
        return ActivityGlobe.myFeeds.size();
    }

    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position ;
    }

    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) 
    {	
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.listview_each_event, null);
		
		TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
		TextView txtNews = (TextView) row.findViewById(R.id.txtNews);
		ImageView imgSource = (ImageView) row.findViewById(R.id.imgSource);
		ImageView imageFeed = (ImageView) row.findViewById(R.id.imageFeed);
		LinearLayout bgImg=(LinearLayout)row.findViewById(R.id.bgImg);
		
		// getView is only asked for positions below getCount, so position maps straight onto
		// myFeeds.
		Feeds feed=ActivityGlobe.myFeeds.get(position);
		
		String myTime=convertTime(feed.time);
		txtTime.setText(myTime);	
		String myText=feed.text;
		myText=myText.replace('#',' ');
		myText=myText.replace('@',' ');
		txtNews.setText(myText);
		imgSource.setImageBitmap(feed.sourcebmp);
		txtNews.setTextColor(Color.parseColor("#000000"));
		txtTime.setTextColor(Color.parseColor("#000000"));
		
		// The feed image is set only when a media name was given; the bitmap can still be null if
		// the parser failed to load it.
		if(!feed.media.equals(""))
		{
			imageFeed.setImageBitmap(feed.mediabmp);
		}
		
		Log.e("FeedsAdapter", "Position: "+String.valueOf(position)+" Size: "+ActivityGlobe.myFeeds.size());
		// Near the end of the list: load the next page
		if (position >= ActivityGlobe.myFeeds.size() - 2 && ActivityGlobe.loading==false) 
		{
			// With 20 feeds, drawing position 18 or 19 triggers this; the flag goes up before
			// fetchFeeds, so rows drawn while the page loads do not start a second request.
			ActivityGlobe.loading=true;
			ActivityGlobe.page=ActivityGlobe.page+1;
			ActivityGlobe.fetchFeeds();
		}

		return row;		
    }
    
    @SuppressLint("SimpleDateFormat")
	public String convertTime(String d)
    {
    	d=d.trim();
    	Log.e("date:", d);
    	// The string is read as a 12-hour clock with an AM/PM marker, such as "03:45:10 PM".
    	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aaa");
    	sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beirut"));
    	
    	// If parsing fails the current instant is kept; both offset differences below then come to
    	// zero, so the current time is shown in the device zone.
    	Date convertedDate = new Date();
		try {
			convertedDate = sdf.parse(d);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}    	
		
		System.out.println(convertedDate);
		
		Log.e("convertedDate",""+convertedDate);
		
		
	    TimeZone tz = TimeZone.getTimeZone("Asia/Beirut");
	     Date now = new Date();
	     boolean inDs = tz.inDaylightTime(now);
	     
	     Log.e("Bool",""+inDs);
	     
	     DateFormat formatter = new SimpleDateFormat("hh:mm:ss aaa"); 
	     formatter.setTimeZone(TimeZone.getTimeZone("Asia/Beirut")); 
	     // The parsed value falls on 1 Jan 1970, so it was read with the source zone's offset on that
	     // day, and the device zone formats it with its own offset on that day. Each zone's change
	     // from then to now, such as daylight time, is applied, so that both use today's offsets.
	     int mGMTOffset = (tz.getOffset(now.getTime())-tz.getOffset(convertedDate.getTime()))
	    		 -(TimeZone.getDefault().getOffset(now.getTime())-TimeZone.getDefault().getOffset(convertedDate.getTime()));
	     
	     // For example, if the Beirut offset is an hour larger today than on that day and the
	     // device zone's is unchanged, mGMTOffset is 3,600,000 ms and the instant moves an hour
	     // earlier.
	     if(mGMTOffset!=0)
	     {
	    	 convertedDate.setTime(convertedDate.getTime()-mGMTOffset);
	     }
	     
		System.out.println(formatter.format(convertedDate)); 
		// Only this last format, in the device's default zone, is returned; the Beirut-zone format
		// above is only printed to the console.
		formatter.setTimeZone(TimeZone.getDefault());
		System.out.println(formatter.format(convertedDate)); 		
		
		return formatter.format(convertedDate); 
  	
    }    
}
