/*
 * Checks MainActivity end to end against the backend. The tests cover its buttons and back key,
 * and registering a uid once per install. They also cover the main feed built from subscribed
 * channels, with paging and pull to refresh, and the row menu's view, share and subscriptions
 * items. The device zone is UTC for every test, so shown feed times are fixed offsets from Beirut
 * time.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * Captured when the test object is made, before deviceInUtc changes the zone, and restored
	 * after each test.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void deviceInUtc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	static MainActivity launch() throws Exception {
		return open(MainActivity.class);
	}

	@Test
	public void buttonsOpenTheirScreensAndBackCloses() throws Exception {
		MainActivity activity = launch();
		int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
		Class<?>[] screens = {ActivityMysubscriptions.class, ActivityCategories.class, ActivityGlobe.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Each click only records the intent; the screen itself is not opened here.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		activity.onBackPressed();
		assertEquals("Thanks for using Snap News!!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchRegistersAndALaterOneKeepsTheUid() throws Exception {
		MainActivity first = launch();
		String uid = PreferenceManager.getDefaultSharedPreferences(first).getString("uid", "");
		assertEquals(backend.uidFor(Host.DEVICE_ID), uid);
		assertNotNull(backend.tokenOf(uid));
		// A different device id on the next launch must not change the uid, because the stored one
		// is reused.
		Settings.Secure.putString(first.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
		launch();
		assertEquals(uid, PreferenceManager.getDefaultSharedPreferences(first).getString("uid", ""));
		assertEquals(uid, MainActivity.uid);
	}

	@Test
	public void mainFeedShowsSubscribedChannelsPagesAndRefreshes() throws Exception {
		MainActivity activity = launch();
		// Nothing is subscribed yet, so the first load is empty, and backend subscriptions show
		// only after a pull.
		assertEquals(0, MainActivity.myFeeds.size());
		backend.subscribe(MainActivity.uid, "1");
		backend.subscribe(MainActivity.uid, "3");
		Host.pull(MainActivity.feedsList);
		Host.settle();
		ListView list = MainActivity.feedsList.getRefreshableView();
		assertEquals(10, MainActivity.myFeeds.size());
		assertEquals(" Breaking leaders meet at the  UN summit", rowText(list, 0, R.id.txtNews));
		// 11:45 PM in Beirut (UTC+2, one hour less while Beirut keeps summer time)
		boolean summer = TimeZone.getTimeZone("Asia/Beirut").inDaylightTime(new java.util.Date());
		assertEquals(summer ? "08:45:00 PM" : "09:45:00 PM", rowText(list, 0, R.id.txtTime));
		assertNotNull(MainActivity.myFeeds.get(0).mediabmp);
		rowText(list, 9, R.id.txtNews);
		Host.settle();
		// Channels 1 and 3 hold 11 feeds, so the second page adds only one, with id 24.
		assertEquals(11, MainActivity.myFeeds.size());
		assertEquals("24", MainActivity.myFeeds.get(10).id);
		list.setSelection(0);
		Host.settle();
		// A pull from the top loads the first page again and resets page to 0.
		Host.pull(MainActivity.feedsList);
		Host.settle();
		assertEquals("1", MainActivity.myFeeds.get(0).id);
		assertEquals(0, MainActivity.page);
	}

	@Test
	public void aTappedFeedIsViewedOrSharedFromItsMenu() throws Exception {
		MainActivity activity = launch();
		backend.subscribe(MainActivity.uid, "4");
		Host.pull(MainActivity.feedsList);
		Host.settle();
		ListView list = MainActivity.feedsList.getRefreshableView();
		tapRowThenMenu(activity, list, 0, R.id.action_viewfull);
		// Feed 0 of channel 4 has no link, so View full only shows a toast and starts nothing.
		assertEquals("There Is No Link To Browse...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		tapRowThenMenu(activity, list, 1, R.id.action_viewfull);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/sports/11", view.getDataString());
		tapRowThenMenu(activity, list, 1, R.id.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the feed's title, two spaces, then its link.
		assertEquals("Rookie scores 40 in debut  http://news.example/sports/11",
			chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
		// The subscriptions item opens the same screen as the first button.
		tapRowThenMenu(activity, list, 1, R.id.action_mysubscriptions);
		assertEquals(ActivityMysubscriptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
