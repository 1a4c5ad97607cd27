/*
 * Adapts the static ActivityChannels.myChannels list to rows showing each channel's name and logo,
 * reading the list afresh on every call.
 */
package com.belrorix.snapnews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AllChannelsAdapter extends BaseAdapter 
{
    private Context mContext;
    

    public AllChannelsAdapter(Context c) 
    {
        mContext = c;
    }

    public int getCount()
    {
        return ActivityChannels.myChannels.size();
    }

    /**
     * getItem and getItemId both return the position rather than the Channel.
     */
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
		// A new row is inflated on every call and convertView is never reused; the time field of
		// this shared row layout is blanked because channels have no time.
		View row = inflater.inflate(R.layout.listview_each_event, null);
		
		TextView txtNews = (TextView) row.findViewById(R.id.txtNews);
		ImageView imgSource = (ImageView) row.findViewById(R.id.imgSource);
		TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
		txtTime.setText("");	
		
		Channel channel=ActivityChannels.myChannels.get(position);
		String myText=channel.name;
		// Each '#' and '@' becomes a space, keeping the length: "#world @news" shows as " world
		// news".
		myText=myText.replace('#',' ');
		myText=myText.replace('@',' ');
		txtNews.setText(myText);
		imgSource.setImageBitmap(channel.sourcebmp);
		txtNews.setTextColor(Color.parseColor("#000000"));

		return row;
    }            

}
