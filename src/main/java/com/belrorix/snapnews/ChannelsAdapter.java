/*
 * Builds list rows from the static ActivityMysubscriptions.myChannels. Each row shows the channel
 * name, its push-notification state and its logo. The list is read on every call, so each
 * channel's name and push must be set before rows are drawn.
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

public class ChannelsAdapter extends BaseAdapter
{
	private Context mContext;
	public ChannelsAdapter(Context c) 
	{
		mContext = c;
	}
	@Override
	public int getCount() 
	{
		return ActivityMysubscriptions.myChannels.size();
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
		
		Channel channel = ActivityMysubscriptions.myChannels.get(position);
		
		txtTime.setText("");
		// Only the string "0" shows OFF; any other value, such as "1", shows ON, and a null push
		// throws.
		String push="OFF";
		if (channel.push.equals("0"))
		{
			push="OFF";
		}
		else
		{
			push="ON";
		}
		String myNews = channel.name.replace('#', ' ').replace('@', ' ');
		// The push state goes on a second line, e.g. "Daily World\nPush Notifications: ON".
		myNews += "\nPush Notifications: "+push;
		txtNews.setText(myNews);
		// sourcebmp is null when the logo could not be loaded, and the image view then shows
		// nothing.
		imgSource.setImageBitmap(channel.sourcebmp);
		
		txtNews.setTextColor(Color.parseColor("#000000"));
		
		return row;
	}	

	@Override
	public Object getItem(int position) 
	{
		// The position doubles as item and id.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
}
