/*
 * Lists the channels of the selected category and subscribes the user to a tapped one. onCreate
 * creates the progress dialog and starts loadChannelsAsync. That task downloads the category's
 * XML, has ChannelsXMLParser fill the static myChannels, and then gives the list a new
 * AllChannelsAdapter. A row tap hands myChannels.get(position) to SubscribeBackground, which posts
 * the subscription and shows a toast. The dialog, context and adapter are static and shared with
 * the inner tasks.
 */
package com.belrorix.snapnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Screen listing the channels of ActivityCategories.selectedCategory. Tapping a row subscribes the
 * user to that channel.
 */
public class ActivityChannels extends Activity {

	ListView channelsList;
	/**
	 * The application context, set in onCreate and used by the tasks for the toast and the
	 * adapter.
	 */
	static Context con;
	static AllChannelsAdapter adapter;
	private AdView adView;
	static ProgressDialog progressDialog;
	/**
	 * Filled by ChannelsXMLParser, read by AllChannelsAdapter. Row positions index straight into it.
	 */
	static ArrayList<Channel> myChannels = new ArrayList<Channel>();
	private EasyTracker easyTracker = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channels);
		easyTracker = EasyTracker.getInstance(this);
		EasyTracker.getInstance(this).activityStart(this);
		adView = (AdView) this.findViewById(R.id.myAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		con = getApplicationContext();
		// Must come before loader.execute(), since onPreExecute shows this dialog and
		// onPostExecute dismisses it.
		progressDialog = new ProgressDialog(this);

		channelsList = (ListView) findViewById(R.id.channelsList);
		channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				SubscribeBackground sb = new SubscribeBackground();
				sb.execute(myChannels.get(position));
			}
		});

		loadChannelsAsync loader = new loadChannelsAsync();
		loader.execute();
	}

	// Subscribes MainActivity.uid to the tapped channel, off the UI thread.
	class SubscribeBackground extends AsyncTask<Channel, Void, Channel> {
		@Override
		protected Channel doInBackground(Channel... channels) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sent as a URL-encoded form with two fields: uid from MainActivity and the tapped
			// channel's id.
			params.add(new BasicNameValuePair("uid", MainActivity.uid));
			params.add(new BasicNameValuePair("channel", channels[0].id));
			try {
				HttpPost httpPost = new HttpPost(MainActivity.link + "subscribe.php");
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
				Log.e("myApp", httpResponse + " UID: " + MainActivity.uid);
				// Consuming the entity reads the response to its end, which releases the
				// connection's stream.
				EntityUtils.consume(httpResponse.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// channels[0] is returned on every path, including after an IOException, so
			// onPostExecute always receives the tapped channel.
			return channels[0];
		}

		@Override
		protected void onPostExecute(Channel channel) {
			Toast.makeText(con, "Subscribed to " + channel.name, Toast.LENGTH_LONG).show();
		}
	}

	class loadChannelsAsync extends AsyncTask<String, Void, String> {
		/**
		 * Holds the body of a 200 response and stays empty on every other path.
		 */
		String responseString = "";

		// Download the category's channels XML in background and parse it with SAX.
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// selectedCategory is read at this point, when the task runs, and goes into the
				// query unchanged.
				HttpResponse response = httpclient.execute(new HttpGet(MainActivity.link + "getchannels.php?id=" + ActivityCategories.selectedCategory));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The whole body is buffered in memory, and toString() decodes it with the
					// platform's default charset.
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Any other status closes the body and throws, and the outer catch turns that
					// into "Interrupted" without parsing.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

				try {
					BufferedReader br = new BufferedReader(new StringReader(responseString));
					InputSource is = new InputSource(br);
					ChannelsXMLParser channelsParser = new ChannelsXMLParser();
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(channelsParser);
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
			// Exceptions while showing the dialog are ignored, so the download starts anyway.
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
			// Runs for both results, so the list gets a new adapter over myChannels and the dialog
			// closes even after a failed download.
			adapter = new AllChannelsAdapter(con);
			channelsList.setAdapter(adapter);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
