/*
 * Shows the list of news categories and opens ActivityChannels for the one tapped. onCreate sets
 * up the ad banner and analytics, wires the list click handler, then starts loadCategoriesAsync.
 * That task shows the progress dialog, downloads getcategories.php from MainActivity.link off the
 * UI thread and hands the XML to a CategoriesXMLParser. Back on the UI thread it sets a fresh
 * CategoriesAdapter and dismisses the dialog. State is shared through static fields: the click
 * handler reads myCategories by list position and leaves the chosen id in selectedCategory before
 * starting the next screen.
 */
package com.belrorix.snapnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ActivityCategories extends Activity {
	
	ListView categoriesList;
	/**
	 * Holds the application context, which onPostExecute passes to the adapter.
	 */
	static Context con;
	static CategoriesAdapter adapter;
	private AdView adView;
	static ProgressDialog progressDialog;  
	/**
	 * Static and never cleared in this class, so its contents outlast this screen; the click
	 * handler indexes it by list position, so its order must match the rows shown.
	 */
	static ArrayList<Category> myCategories = new ArrayList<Category>();
	static String selectedCategory; 
	private EasyTracker easyTracker = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		easyTracker = EasyTracker.getInstance(this);
		EasyTracker.getInstance(this).activityStart(this);
		adView = (AdView) this.findViewById(R.id.myAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		con = getApplicationContext();
		// Built with the activity as context and kept static so the task's onPreExecute and
		// onPostExecute can show and dismiss it.
		progressDialog = new ProgressDialog(this);
		
		categoriesList = (ListView) findViewById(R.id.categoriesList);
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
			       final int position, long id)
			{
				// The list has no header row, so position indexes myCategories directly; the id is
				// stored before startActivity so it is already set when the next screen starts.
				Category category=myCategories.get(position);
				selectedCategory=category.id;
				Intent intent = new Intent(ActivityCategories.this, ActivityChannels.class);
				startActivity(intent); 	
			}
		});	
		
		loadCategoriesAsync loader = new loadCategoriesAsync();
	    loader.execute();
	}
	
	class loadCategoriesAsync extends AsyncTask<String, Void, String> 
	{
		String responseString = "";

	    // Download the categories XML in background and parse it with SAX.
	    @Override
	    protected String doInBackground(String... params) 
	    {
	        try
	        {
	    		HttpClient httpclient = new DefaultHttpClient();
	    		// The request and the read both run on the background thread, against the shared
	    		// base MainActivity.link with getcategories.php appended.
	    		HttpResponse response = httpclient.execute(new HttpGet(MainActivity.link+"getcategories.php"));
	    		StatusLine statusLine = response.getStatusLine();
	    		// Only status 200 is read; any other status closes the body and throws, which the
	    		// outer catch turns into the "Interrupted" result.
	    		if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	    		{
	    			ByteArrayOutputStream out = new ByteArrayOutputStream();
	    		    response.getEntity().writeTo(out);
	    		    out.close();
	    		    responseString = out.toString();
	    		}
	    		else
	    		{
	    		    response.getEntity().getContent().close();
	    		    throw new IOException(statusLine.getReasonPhrase());
	    		}
	    		
				// Parse errors are caught here and only logged, so a malformed document still
				// returns "Executed".
				try
				{
					BufferedReader br = new BufferedReader(new StringReader(responseString));
					InputSource is = new InputSource(br);
					CategoriesXMLParser categoriesParser=new CategoriesXMLParser();
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(categoriesParser);
					reader.parse(is);			
					Log.e("myApp", "Counter: "+myCategories.size());
				} 
				catch (Exception e) 
				{
					Log.e("myApp", "Exception parse xml :"+e);
				}
	            return "Executed";
	        }
	        catch (Exception e) {
	            Log.e("myApp", "loadNews Interrupted", e);
	            return "Interrupted";
	        }
	    }
	    
	    @Override
	    protected void onPreExecute() 
	    {
	    	// An exception while setting up or showing the dialog is swallowed, so it does not
	    	// stop the download.
	    	try
	    	{
		        progressDialog.setMessage("Loading...");
		        progressDialog.setIndeterminate(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setCancelable(true);
		        progressDialog.show();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// The result string is not checked, so the adapter is set and the dialog dismissed
	    	// after a failed download as well.
	    	adapter = new CategoriesAdapter(con);
			categoriesList.setAdapter(adapter);	
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
	    }		
	}	

}
