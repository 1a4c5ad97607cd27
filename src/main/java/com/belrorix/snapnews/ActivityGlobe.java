package com.belrorix.snapnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

/**
 * Feed screen with pull-to-refresh and paging. Tapping a feed opens the options menu so it can be
 * viewed in full or shared.
 */
public class ActivityGlobe extends Activity {
	/**
	 * fetchFeeds and loadFeeds are static and reach the list, page and flags through these static
	 * fields. Those fields belong to the most recently created instance.
	 */
	static PullToRefreshListView feedsList;
	static Context con;
	static AllFeedsAdapter adapter;
	private AdView adView;
	static ProgressDialog progressDialog;  
	
	static ArrayList<Feeds> myFeeds = new ArrayList<Feeds>();  	
	/**
	 * Zero-based page number, sent as ?page=. At 0 the list gets a new adapter; above 0 the
	 * current adapter is notified.
	 */
	static int page = 0;
	/**
	 * AllFeedsAdapter sets this flag before it requests the next page, and onPostExecute clears
	 * it unless the page was empty. This keeps scroll-triggered page loads to one at a time.
	 */
	static boolean loading = false;
	private EasyTracker easyTracker = null;
	static String selectedSource;
	static Feeds selectedFeed;	

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_globe);
		easyTracker = EasyTracker.getInstance(this);
		EasyTracker.getInstance(this).activityStart(this);
		adView = (AdView) this.findViewById(R.id.myAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		con = getApplicationContext();
		progressDialog = new ProgressDialog(this);

		feedsList = (PullToRefreshListView) findViewById(R.id.allfeedsList);

		feedsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A refresh starts over with a new list and page 0, so onPostExecute attaches a
				// fresh adapter instead of appending.
				myFeeds = new ArrayList<Feeds>();
				page = 0;
				loading = false;
				fetchFeeds();
			}
		});

		feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) 
			{
				// The pull-to-refresh list counts its header as position 0, so position 1 is
				// myFeeds.get(0).
				selectedFeed = myFeeds.get(position - 1);
				selectedSource = selectedFeed.source;
                openOptionsMenu();
			}
		});
		
		// A new screen starts over as a refresh does, since the feeds and page are static and would
		// otherwise carry on from an earlier screen.
		myFeeds = new ArrayList<Feeds>();
		page = 0;
		loading = false;
		fetchFeeds();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The menu is cleared before inflating, so items are not added again each time the menu
		// opens.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.viewmenu, menu); 
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) 
		{
			case R.id.action_viewfull:
				viewFull();
				return true;
			case R.id.action_share:
				shareFeed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	void viewFull() 
	{
		// An empty link shows a toast instead of opening a browser.
		if(!selectedFeed.link.equals(""))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("" + selectedFeed.link));
			startActivity(browserIntent);
		}
		else
		{
			Toast.makeText(getBaseContext(), "There Is No Link To Browse...",Toast.LENGTH_LONG).show();
		}	
	}

	void shareFeed() 
	{
		Intent shareIntent = new Intent();
		// The shared text is the feed text, two spaces, then the link.
		String currentTrackMessage = selectedFeed.text+"  "+selectedFeed.link;
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackMessage); 
		startActivity(Intent.createChooser(shareIntent, "Share The News!"));
	}

	/**
	 * Each call starts a new task. Only the loading flag holds back repeated scroll-triggered
	 * calls.
	 */
	public static void fetchFeeds() {
		loadFeeds loader = new loadFeeds();
		loader.execute();
	}

	static class loadFeeds extends AsyncTask<String, Void, String> {
		String responseString = "";
		int feedsBefore = myFeeds.size();
		// The parser fills this list off the UI thread; onPostExecute adds it to myFeeds, which the
		// list shows, just before the notify.
		ArrayList<Feeds> parsed = new ArrayList<Feeds>();

		// Download the current page of feeds in background and parse it with SAX.
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// page is read here on the worker thread, when the request is built.
				HttpResponse response = httpclient
						.execute(new HttpGet(MainActivity.link
								+ "getfeeds.php?page=" + String.valueOf(page)));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

				try {
					BufferedReader br = new BufferedReader(new StringReader(
							responseString));
					InputSource is = new InputSource(br);
					AllFeedsXMLParser allFeedsParser = new AllFeedsXMLParser();
					allFeedsParser.feeds = parsed;
					SAXParserFactory parserFactory = SAXParserFactory
							.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(allFeedsParser);
					reader.parse(is);
					Log.e("myApp", "Counter: " + parsed.size());
				} catch (Exception e) {
					Log.e("myApp", "Exception parse xml :" + e);
				}
				return "Executed";
			} catch (Exception e) {
				Log.e("myApp", "loadNews Interrupted", e);
				return "Interrupted";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the pull-to-refresh indicator whether or not the load succeeded.
			feedsList.onRefreshComplete();
			myFeeds.addAll(parsed);
			// Later pages are added to the same myFeeds list the adapter reads, so a notify is
			// enough.
			if(page==0)
			{
				adapter = new AllFeedsAdapter(con);
				feedsList.setAdapter(adapter);
			}    	
			else
			{
				adapter.notifyDataSetChanged();
			}    			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared last, so the adapter can request the following page. A page that brought no
			// feeds is the end: the flag stays set, so no further page is asked for until a refresh.
			loading = myFeeds.size() == feedsBefore;
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				// A touch outside does not close the dialog, but Back still can because it is
				// cancelable.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}
	}
}
