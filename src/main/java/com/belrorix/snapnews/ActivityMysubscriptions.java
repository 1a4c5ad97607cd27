/*
 * Shows the channels the user is subscribed to. onCreate creates the progress dialog and starts
 * loadMyChannelsAsync. That task fetches the list for MainActivity.uid, lets MyChannelsXMLParser
 * fill the static myChannels, and then sets a new ChannelsAdapter on the list. No item click
 * listener is set on the list here.
 */
package com.belrorix.snapnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Screen listing the channels the user follows, each with its push notification state.
 */
public class ActivityMysubscriptions extends Activity {

	ListView mysubscriptionsList;
	/**
	 * The application context, set in onCreate and handed to ChannelsAdapter when the load ends.
	 */
	static Context con;
	static ChannelsAdapter adapter;
	private AdView adView;
	static ProgressDialog progressDialog;
	/**
	 * Filled by MyChannelsXMLParser, read by ChannelsAdapter.
	 */
	static ArrayList<Channel> myChannels = new ArrayList<Channel>();
	private EasyTracker easyTracker = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubscriptions);
		easyTracker = EasyTracker.getInstance(this);
		EasyTracker.getInstance(this).activityStart(this);
		adView = (AdView) this.findViewById(R.id.myAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		con = getApplicationContext();
		// Created before loader.execute(), since onPreExecute shows this dialog and onPostExecute
		// dismisses it.
		progressDialog = new ProgressDialog(this);

		mysubscriptionsList = (ListView) findViewById(R.id.mysubscriptionsList);

		loadMyChannelsAsync loader = new loadMyChannelsAsync();
		loader.execute();
	}

	class loadMyChannelsAsync extends AsyncTask<String, Void, String> {
		/**
		 * Stays empty unless a 200 response was read.
		 */
		String responseString = "";

		// Download the user's channels XML in background and parse it with SAX.
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The uid is whatever MainActivity.uid holds when the task runs, and it goes into
				// the query unchanged.
				HttpResponse response = httpclient.execute(new HttpGet(MainActivity.link + "getsubchannels.php?id=" + MainActivity.uid));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Buffers the whole body and decodes it with the platform's default charset.
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// A non-200 status closes the body and throws, ending in "Interrupted" without
					// a parse.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

				try {
					BufferedReader br = new BufferedReader(new StringReader(responseString));
					InputSource is = new InputSource(br);
					MyChannelsXMLParser myChannelsParser = new MyChannelsXMLParser();
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(myChannelsParser);
					reader.parse(is);
					Log.e("myApp", "Counter: " + myChannels.size());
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
		protected void onPreExecute() {
			// Any failure to show the dialog is swallowed, so the load still proceeds.
			try {
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Called for both results, so the list always gets an adapter and the dialog closes.
			adapter = new ChannelsAdapter(con);
			mysubscriptionsList.setAdapter(adapter);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
