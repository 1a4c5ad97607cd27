/*
 * Checks ActivityGlobe's all-channels feed against the backend's data. The tests cover paging as
 * the list is scrolled, a fresh start on reopening, and list changes made only on the UI thread.
 * They also cover feed times converted from Beirut time into the device zone by both feed
 * adapters.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class GlobeTest extends AppTest {

	@Test
	public void allChannelsFeedsPageByPageAndATappedFeedOpens() throws Exception {
		ActivityGlobe activity = open(ActivityGlobe.class);
		ListView list = ActivityGlobe.feedsList.getRefreshableView();
		assertEquals(10, ActivityGlobe.myFeeds.size());
		assertEquals(" NBA: overtime thriller in Boston", rowText(list, 4, R.id.txtNews));
		// Scrolling to feed 9, the last of the first page, starts the next page; the data gives 20
		// feeds and then 24, the last page holding 4.
		rowText(list, 9, R.id.txtNews);
		Host.settle();
		assertEquals(20, ActivityGlobe.myFeeds.size());
		rowText(list, 19, R.id.txtNews);
		Host.settle();
		assertEquals(24, ActivityGlobe.myFeeds.size());
		tapRowThenMenu(activity, list, 2, R.id.action_viewfull);
		assertEquals("http://news.example/tech/3", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aReopenedGlobeStartsAgainFromTheFirstPage() throws Exception {
		open(ActivityGlobe.class);
		rowText(ActivityGlobe.feedsList.getRefreshableView(), 9, R.id.txtNews);
		Host.settle();
		open(ActivityGlobe.class);
		// The static myFeeds is back to the first page's 10 feeds, not the 20 of the earlier
		// screen.
		assertEquals(10, ActivityGlobe.myFeeds.size());
		assertEquals(" Breaking leaders meet at the  UN summit", rowText(ActivityGlobe.feedsList.getRefreshableView(), 0, R.id.txtNews));
	}

	@Test
	public void aLaterPageChangesTheShownListOnlyOnTheUiThread() throws Exception {
		open(ActivityGlobe.class);
		ListView list = ActivityGlobe.feedsList.getRefreshableView();
		List<Runnable> held = new ArrayList<Runnable>();
		// Later AsyncTasks go to held instead of the queue, so the page load that position 10,
		// feed 9, starts can run on a thread of the test's own.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		Thread worker = new Thread(held.get(0));
		worker.start();
		worker.join();
		// The background work has finished, but the adapter still counts 10 until the main looper
		// runs the task's result.
		assertEquals(10, ActivityGlobe.adapter.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, ActivityGlobe.adapter.getCount());
	}

	@Test
	public void feedTimesShowInTheDeviceZoneWithTodaysOffsets() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		SimpleDateFormat beirut = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa");
		beirut.setTimeZone(TimeZone.getTimeZone("Asia/Beirut"));
		// The first 11 characters are today's date in Beirut plus the space, so 3 PM today in
		// Beirut is parsed and then formatted in each device zone.
		String today = beirut.format(new Date()).substring(0, 11);
		try {
			// One device zone keeps summer time in December, the other has Beirut's standard offset all year.
			for (String device : new String[] {"Australia/Sydney", "Africa/Johannesburg"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(device));
				String shown = new SimpleDateFormat("hh:mm:ss aaa").format(beirut.parse(today + "03:00:00 PM"));
				assertEquals(device, shown, new AllFeedsAdapter(RuntimeEnvironment.getApplication()).convertTime("03:00:00 PM"));
				assertEquals(device, shown, new FeedsAdapter(RuntimeEnvironment.getApplication()).convertTime("03:00:00 PM"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
