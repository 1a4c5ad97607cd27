/*
 * Shows the user's subscribed news in a pull-to-refresh list, with an ad banner, analytics and
 * buttons to other screens. onCreate first makes sure a server uid exists, either from preferences
 * or by posting the device's ANDROID_ID through RegisterUniqueBackground. It then registers a push
 * token through RegisterBackground and starts loadFeeds. loadFeeds downloads one page of feeds as
 * XML, parses it off the UI thread and appends the items to the static myFeeds list that the
 * adapter shows. Tapping an item opens a menu to view the story in a browser or share it. The feed
 * list, page, uid and widgets are static and shared with the nested tasks, so onCreate and a
 * refresh reset them before loading.
 */
package com.belrorix.snapnews;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainActivity extends Activity {
	
		private AdView adView;
		public static final String EXTRA_MESSAGE = "message";
	    public static final String PROPERTY_REG_ID = "registration_id";
	    static final String TAG = "GCMDemo";
	    /**
	     * Set by a list tap and read by viewFull and shareFeed; it stays null until the first tap.
	     */
	    Feeds selectedFeed;
	    private int viewBottomMargin;
	    private int viewTopMargin;
	    private int viewLeftMargin;
	    private int viewRightMargin;
	    private int lastMarginLeft;
	    private int lastMarginRight;
	    /**
	     * Application context, kept static so the static loadFeeds task and the registration tasks
	     * can use it without an activity reference.
	     */
	    static Context con;
	    static ArrayList<Feeds> myFeeds=new ArrayList<Feeds>(); 
		/**
		 * Base that every endpoint name below, and the channel image paths in MyChannelsXMLParser,
		 * are appended to.
		 */
		static String link="http://news-backend.example/allnews/";
		static PullToRefreshListView feedsList;
		static FeedsAdapter adapter;
		static View topLevelLayout;
		static String uid,unique_id;
		 static String SENDER_ID = "YOUR_GCM_SENDER_ID" ;
		static GoogleCloudMessaging gcm;
		static ProgressDialog progressDialog;
		static String regid;
		/**
		 * Page number sent to getsubfeeds.php; at 0, loadFeeds builds a new adapter instead of
		 * notifying the existing one.
		 */
		static int page=0;
		static int listheight=0;
		/**
		 * Set by loadFeeds to true when a page added no feeds; onCreate and a refresh clear it.
		 */
		static boolean loading=false;
		private EasyTracker easyTracker = null;
		/**
		 * Holds 1 between a list tap and the next menu preparation, which resets it to 0.
		 */
		int shareflag=0;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);		
			easyTracker = EasyTracker.getInstance(this);
			// Paired with activityStop in onBackPressed.
			EasyTracker.getInstance(this).activityStart(this); 						
			adView = (AdView) this.findViewById(R.id.myAdView);

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
						
			AppRater.app_launched(this);
			 // Must be set before any task starts, because the tasks read con.
			 con = getApplicationContext();
			 progressDialog = new ProgressDialog(MainActivity.this);
			
			//Adding buttons
			Button btnMychannels = (Button) findViewById(R.id.button1);
			Button btnDiscover = (Button) findViewById(R.id.button2);
			Button btnGlobe = (Button) findViewById(R.id.button3);
			// Capture button click
			btnMychannels.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMySubscriptions();
			}
			});
			btnDiscover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCategories();
			}
			});		
			btnGlobe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openGlobe();
			}
			});
			// The ANDROID_ID is what RegisterUniqueBackground sends to obtain a server uid.
			unique_id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID); 
			Log.e("MainActivity", "Unique ID: "+unique_id); 			  
		    NotificationManager mNotificationManager=(NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Opening the main screen clears every notification this app has posted.
	        mNotificationManager.cancelAll();  		
	        gcm = GoogleCloudMessaging.getInstance(this);
			// An empty string means this device never received a uid.
			uid =PreferenceManager.getDefaultSharedPreferences(this).getString("uid", ""); 
			// a new screen starts over as a refresh does: the feeds and page are static
			myFeeds=new ArrayList<Feeds>();
			page=0;
			loading=false;
			if(uid.equals(""))
			{
				//User did not register, so register
				RegisterUniqueBackground rub = new RegisterUniqueBackground();
				   // Its onPostExecute saves the uid and only then starts RegisterBackground and
				   // fetchFeeds, so neither runs before the uid exists.
				   rub.execute();
			}
			else
			{
				//user registered
				Log.e("MainActivity", "SAVED UID: "+uid);
				RegisterBackground rb = new RegisterBackground();
			       rb.execute(); //reregister with new uid
			       // fetchFeeds runs before feedsList is looked up below. This works because
			       // loadFeeds.onPostExecute is posted to the UI thread and so runs only after
			       // onCreate returns.
			       fetchFeeds();							
			}				
			//Listening on the feeds in your channels
			 feedsList = (PullToRefreshListView) findViewById(R.id.feedsList);			 
			 feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				   @Override
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // the pull-to-refresh header takes the first list position
					 selectedFeed=myFeeds.get(position-1);
					 shareflag=1;
					 // The flag makes onPrepareOptionsMenu inflate the feed menu for this one
					 // opening.
					 MainActivity.this.openOptionsMenu();
				   }

			 });
			 feedsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Emptying the list and resetting page to 0 makes loadFeeds install a fresh
					// adapter instead of appending.
					myFeeds=new ArrayList<Feeds>();
					page=0;
					loading=false;
					listheight=0;
					fetchFeeds();
				}
			 });
			
		}
		@Override
		public void onBackPressed() {
			 EasyTracker.getInstance(this).activityStop(this);
			// The list is static and outlives the activity, so it is emptied here; a later launch
			// in the same process then starts from nothing.
			myFeeds=new ArrayList<Feeds>();
			page=0;
			Toast.makeText(con,"Thanks for using Snap News!!",Toast.LENGTH_LONG).show();			
			finish();
		  }	
	 public static void fetchFeeds(){
			// A new task is needed on every call, because an AsyncTask instance can run only once.
			// Its feedsBefore field is captured here on the calling thread.
			loadFeeds loader=new loadFeeds();
			loader.execute();	
		}
		
		
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			menu.clear();
			// Returning false keeps the menu from showing, which is what happens when no feed was
			// just tapped.
			boolean result = false;
			MenuInflater inflater = getMenuInflater();
			// the menu is only shown after a feed was selected
			if(shareflag==0){
				shareflag=0;
			}
			else{
				inflater.inflate(R.menu.viewmenu, menu);
				// Reset so that a later menu press without a new tap shows nothing.
				shareflag=0;
			  	result = super.onPrepareOptionsMenu(menu);
			  	
			}		    
		    return result;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle item selection
			boolean eventHandled = false;
			 int itemId = item.getItemId();
		    
		    // Ids are tested in order, and any id not matched is passed to the superclass.
		    if (itemId == R.id.action_mysubscriptions) {
		        	openMySubscriptions();
		            eventHandled=true;
		    }
		    else
		    	if (itemId == R.id.action_browse) {
		    		openCategories();
		        	eventHandled=true;
		    	}
		    else
			    if (itemId == R.id.action_viewfull) {
			        	viewFull();
			        	eventHandled=true;
			    }
			    else
				   if (itemId == R.id.action_share) {
				        	shareFeed();
				        	eventHandled=true;
				   }
			    else
		            eventHandled = super.onOptionsItemSelected(item);     
		    return eventHandled;
		}
		
		
		void viewFull(){
			// selectedFeed must already be set by a tap; an empty link shows a toast instead of
			// opening a browser.
			if (!selectedFeed.link.equals("")){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""+selectedFeed.link));
						startActivity(browserIntent);
			}
			else{
						Toast.makeText(getBaseContext(),"There Is No Link To Browse...",Toast.LENGTH_LONG).show();
			}
		}	
	
		void shareFeed(){
				    // The shared text is the feed text, two spaces, then its link.
				    String currentTrackMessage = "" + selectedFeed.text +"  "+ selectedFeed.link;
				    Intent shareIntent = new Intent();
				    shareIntent.setAction(Intent.ACTION_SEND);
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackMessage);
				    startActivity(Intent.createChooser(shareIntent, "Share The News!"));
		}	
		void openMySubscriptions() {
	    	Intent i = new Intent(this, ActivityMysubscriptions.class);
    	  	startActivity(i);
	  	}
		
		void openCategories() {
	    	Intent i = new Intent(this, ActivityCategories.class);
			startActivity(i);	  	
		}
		
		void openGlobe() {
	    	Intent i = new Intent(this, ActivityGlobe.class);
			startActivity(i);  	
		}
		
		/*
		 * Registers the application with GCM servers asynchronously and
		 * sends the registration ID to the backend.
		 */
		    class RegisterBackground extends AsyncTask<String, String, String> { //uid, registration id
		        @Override
		        protected String doInBackground(String... params) {
		            String msg = "";
		            try {
		                if (gcm == null) {
		                    gcm = GoogleCloudMessaging.getInstance(con);
		                }
		                // register blocks on the network, which is why it runs here off the UI
		                // thread. An IOException skips the backend call and becomes the message
		                // logged in onPostExecute.
		                regid = gcm.register( SENDER_ID);
		                msg = "Dvice registered, registration ID=" + regid;
		                Log.d( "111",msg);

		                // Reached only after register succeeded, so regid holds a real token here.
		                sendRegistrationIdToBackend(regid);
		            } catch (IOException ex) {
		                msg = "Error :" + ex.getMessage();
		            }
		            return msg;
		        }

		        @Override
		        protected void onPostExecute(String msg) {
		            Log.e("myApp",""+msg);
		        }	        
		        /*
		         * Sends the registration ID to the server over HTTP -> uid, registration ID
		         */
		         private void sendRegistrationIdToBackend(String regid) {
		        	 // Posts the token, a platform field and the server uid, so this must run
		        	 // after uid has been loaded or fetched.
		        	 String url=link+"registertoken.php";		        	 
		        	 List<NameValuePair> params = new ArrayList<NameValuePair>();
	
		        	 params.add(new BasicNameValuePair("token", regid));
		        	 params.add(new BasicNameValuePair("platform", "1"));
		        	 params.add(new BasicNameValuePair("uid", uid));

		        	 DefaultHttpClient httpClient = new DefaultHttpClient();
		     	     HttpPost httpPost = new HttpPost(url);
		     	     try {
		     	    	  httpPost.setEntity(new UrlEncodedFormEntity(params));
					 } catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					 }
		     	    try {
					   HttpResponse httpResponse = httpClient.execute(httpPost);
					   Log.e("myApp",httpResponse +"UID: "+uid);
					   // The response body is not used; consuming it releases the connection.
					   EntityUtils.consume(httpResponse.getEntity());
				    } catch (ClientProtocolException e) {
					   e.printStackTrace();
				    } catch (IOException e) {
					   e.printStackTrace();
				    }
		     	    // Runs even after a failed request, because every exception above is caught.
		     	    httpClient.getConnectionManager().shutdown();
		         }
		                
		       	
		        // Returns a readable name of the device.
		        public String getDeviceName() {
		            String manufacturer = Build.MANUFACTURER;
		            String model = Build.MODEL; 
		            // For example, manufacturer "abc" with model "abc X1" gives "Abc X1", and
		            // model "X1" gives "Abc X1".
		            if (model.startsWith(manufacturer)) {
		                return capitalize(model);
		            } else {
		                return capitalize(manufacturer) + " " + model;
		            }
		        }		            
		        private String capitalize(String s) {
		            // Null or empty input gives "".
		            if (s == null || s.length() == 0) {
		                return "";
		            }
		            char first = s.charAt(0);
		            // Only the first character is changed, so "abc" becomes "Abc" and "Abc" is
		            // returned as it is.
		            if (Character.isUpperCase(first)) {
		                return s;
		            } else {
		                return Character.toUpperCase(first) + s.substring(1);
		            }
		        }
		    }	
		
		    // Registers the device's unique id and receives the uid from the server.
		    class RegisterUniqueBackground extends AsyncTask<String, String, String> {
			     @Override
		        protected String doInBackground(String... params) {
		            String msg = "";
		            try {
		               // Any exception becomes the message; uid then keeps whatever value it had.
		               sendRegistrationIdToBackend(unique_id);
		            } catch (Exception ex) {
		                msg = "Error :" + ex.getMessage();
		            }
		            return msg;
		        }

		        @Override
		        protected void onPostExecute(String msg) {
		        	// Saves uid as it stands after the request. If it is still "", the next
		        	// onCreate takes the unregistered branch again.
		        	SharedPreferences.Editor ed1=PreferenceManager.getDefaultSharedPreferences(con).edit(); 
					ed1.putString("uid", uid);
					ed1.commit();	
					 
					RegisterBackground rb = new RegisterBackground();
				       // RegisterBackground reads the static uid, so it starts only after the uid
				       // is set.
				       rb.execute(); //reregister with new uid
				        
				     MainActivity.fetchFeeds();									
		            Log.e("myApp",""+msg);
		        }	        
		        /*
		         * Sends the unique id to the server over HTTP and stores the returned uid.
		         */
		         private void sendRegistrationIdToBackend(String regid) {
		        	 String url=link+"register.php";
		        	 List<NameValuePair> params = new ArrayList<NameValuePair>();	
		        	 params.add(new BasicNameValuePair("uniqueid", regid));
		        	 DefaultHttpClient httpClient = new DefaultHttpClient();
		     	     HttpPost httpPost = new HttpPost(url);
		     	     try {
		     	    	  httpPost.setEntity(new UrlEncodedFormEntity(params));
					 } catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					 }
		     	    try {
					   HttpResponse httpResponse = httpClient.execute(httpPost);
					   HttpEntity entity = httpResponse.getEntity();
					    if (entity != null) {
					    	// The whole response body, untrimmed, becomes the uid.
					    	uid = EntityUtils.toString(entity);
					    }
					   Log.e("MainActivity","UID: "+uid);
				    } catch (ClientProtocolException e) {
					   e.printStackTrace();
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		         }
		 	 }
	  /**
	   * Static, so it reaches only the activity's static fields.
	   */
	  static class loadFeeds extends AsyncTask<String, Void, String> {	
		  String responseString="";
		  /**
		   * Captured when the task is constructed; onPostExecute compares it with the new size to
		   * detect an empty page.
		   */
		  int feedsBefore=myFeeds.size();
		  // filled by the parser off the UI thread, added to myFeeds in onPostExecute
		  ArrayList<Feeds> parsed=new ArrayList<Feeds>();
		  @Override										       
		  protected void onPreExecute() {				
		    // Any failure to show the dialog is ignored and the load continues.
		    try{
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(false);				
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();				
			}
		  catch(Exception e){
		  }			    
		  }
		  @Override									  
		  protected String doInBackground(String... params) {																				    
		    try { 
		      HttpClient httpclient = new DefaultHttpClient();
		      // For example, page 0 and uid "42" request getsubfeeds.php?page=0&id=42 under link.
		      HttpResponse response = httpclient.execute(new HttpGet(link+"getsubfeeds.php?page="+String.valueOf(page)+"&id="+uid));
			  StatusLine statusLine = response.getStatusLine();
			  if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			     ByteArrayOutputStream out = new ByteArrayOutputStream();
			     response.getEntity().writeTo(out);
			     out.close();
				 responseString = out.toString();
				 try{
					  BufferedReader br = new BufferedReader(new StringReader(responseString));
					  InputSource is = new InputSource(br);
					  FeedsXMLParser feedsParser = new FeedsXMLParser();
					  // The parser writes into parsed, a list only this task touches until
					  // onPostExecute.
					  feedsParser.feeds = parsed;
					  SAXParserFactory spf = SAXParserFactory.newInstance();
					  SAXParser sp = spf.newSAXParser();
					  XMLReader xr = sp.getXMLReader();
					  xr.setContentHandler(feedsParser);
					  xr.parse(is);
					  Log.e("myApp","Counter: "+parsed.size());
					  
				  }catch(Exception e){					  //taking the xml into our java classes
					  // A parse error is only logged; the task still returns "Executed".
					  Log.e("myApp", "Exception parse xml :"+e);
				  }
			       
			  }
			  else{
			    //Closes the connection.
				response.getEntity().getContent().close();
			    // Caught just below, so a non-200 status returns "Interrupted" and onPostExecute
			    // still runs with nothing parsed.
			    throw new IOException(statusLine.getReasonPhrase());
			  }				  
		    } catch (Exception e) {
				  Log.e("myApp", "loadNews Interrupted", e);
				  return "Interrupted";
		    }
		    return "Executed";
		  }
				  
		  @Override								  
		  protected void onPostExecute(String result) {
		     // Ends the pull-to-refresh animation whether or not the load succeeded.
		     feedsList.onRefreshComplete();
		     // For example, with feedsBefore 20 and 10 parsed, the size becomes 30 and loading
		     // stays false; with 0 parsed, it stays 20 and loading becomes true.
		     myFeeds.addAll(parsed);
		     if(page==0){
		    	adapter = new FeedsAdapter(con);			    	
			    feedsList.setAdapter(adapter);
		     }
		     else{
		    	adapter.notifyDataSetChanged();
		     }
		     // Checked because onPreExecute may have failed to show the dialog.
		     if (progressDialog.isShowing())
		    	 progressDialog.dismiss();
		     // a page that brought no feeds is the end: no further page until a refresh
		     loading=myFeeds.size()==feedsBefore;
		  }
		}	
}
