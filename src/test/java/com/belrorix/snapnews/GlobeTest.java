package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import newsbackend.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobeTest {
	NewsBackend backend;

	@Before
	public void start() throws Exception {
		backend = Host.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void allChannelsFeedsPageByPageAndATappedFeedOpens() throws Exception {
		ActivityGlobe activity = ScreensTest.open(ActivityGlobe.class);
		ListView list = ActivityGlobe.feedsList.getRefreshableView();
		assertEquals(10, ActivityGlobe.myFeeds.size());
		assertEquals(" NBA: overtime thriller in Boston", MainActivityTest.rowText(list, 4, R.id.txtNews));
		MainActivityTest.rowText(list, 9, R.id.txtNews);
		Host.settle();
		assertEquals(20, ActivityGlobe.myFeeds.size());
		MainActivityTest.rowText(list, 19, R.id.txtNews);
		Host.settle();
		assertEquals(24, ActivityGlobe.myFeeds.size());
		MainActivityTest.tapRowThenMenu(activity, list, 2, R.id.action_viewfull);
		assertEquals("http://news.example/tech/3", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
