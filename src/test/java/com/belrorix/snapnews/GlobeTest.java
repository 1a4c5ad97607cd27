package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class GlobeTest extends AppTest {

	@Test
	public void allChannelsFeedsPageByPageAndATappedFeedOpens() throws Exception {
		ActivityGlobe activity = open(ActivityGlobe.class);
		ListView list = ActivityGlobe.feedsList.getRefreshableView();
		assertEquals(10, ActivityGlobe.myFeeds.size());
		assertEquals(" NBA: overtime thriller in Boston", rowText(list, 4, R.id.txtNews));
		rowText(list, 9, R.id.txtNews);
		Host.settle();
		assertEquals(20, ActivityGlobe.myFeeds.size());
		rowText(list, 19, R.id.txtNews);
		Host.settle();
		assertEquals(24, ActivityGlobe.myFeeds.size());
		tapRowThenMenu(activity, list, 2, R.id.action_viewfull);
		assertEquals("http://news.example/tech/3", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
