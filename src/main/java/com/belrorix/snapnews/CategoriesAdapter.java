/*
 * Builds one list row per entry of the static ActivityCategories.myCategories, which
 * CategoriesXMLParser replaces on every parse. getCount and getView read that shared list on each
 * call, so it must be filled before the list asks for rows and must not change size while rows are
 * drawn.
 */
package com.belrorix.snapnews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CategoriesAdapter extends BaseAdapter
{
	private Context mContext;
	
	public CategoriesAdapter(Context c) 
	{
		mContext = c;
	}
	@Override
	public int getCount() 
	{
		return ActivityCategories.myCategories.size();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;
		// convertView is ignored, so every call inflates and fills a new row.
		row = inflater.inflate(R.layout.listview_each_event, null);

		TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
		TextView txtNews = (TextView) row.findViewById(R.id.txtNews);

		Category category = ActivityCategories.myCategories.get(position);
		
		txtTime.setText("");
		// Both '#' and '@' become spaces, e.g. "#World @Desk" is shown as " World  Desk".
		String myNews = category.name.replace('#', ' ').replace('@', ' ');
		txtNews.setText(myNews);

		txtNews.setTextColor(Color.parseColor("#000000"));
		
		return row;
	}	

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the Category; callers look the item up in
		// ActivityCategories.myCategories.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
}
