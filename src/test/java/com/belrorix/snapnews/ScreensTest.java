package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import newsbackend.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Discover (categories, a category's channels) and My subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	NewsBackend backend;

	@Before
	public void start() throws Exception {
		backend = Host.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Host.settle();
		return activity;
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtNews)).getText().toString());
		}
		return rows;
	}

	@Test
	public void categoriesListedAndATapOpensItsChannels() throws Exception {
		ActivityCategories activity = open(ActivityCategories.class);
		assertEquals(List.of("World", "Sports", "Technology"), rows(activity.categoriesList));
		activity.categoriesList.performItemClick(activity.categoriesList.getChildAt(1), 1, 1);
		assertEquals("2", ActivityCategories.selectedCategory);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityChannels.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void channelsOfTheCategoryAndATapSubscribes() throws Exception {
		MainActivity.uid = backend.uidFor("device-a");
		ActivityCategories.selectedCategory = "2";
		ActivityChannels activity = open(ActivityChannels.class);
		assertEquals(List.of("Match Day", "Courtside"), rows(activity.channelsList));
		activity.channelsList.performItemClick(activity.channelsList.getChildAt(1), 1, 1);
		Host.settle();
		assertEquals(Set.of("4"), backend.subscriptionsOf(MainActivity.uid));
		assertEquals("Subscribed to Courtside", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mySubscriptionsWithTheirPushState() throws Exception {
		MainActivity.uid = backend.uidFor("device-a");
		backend.subscribe(MainActivity.uid, "3");
		ActivityMysubscriptions activity = open(ActivityMysubscriptions.class);
		assertEquals(List.of("Match Day\nPush Notifications: ON"), rows(activity.mysubscriptionsList));
		MainActivity.uid = backend.uidFor("device-b");
		activity = open(ActivityMysubscriptions.class);
		assertEquals(0, activity.mysubscriptionsList.getCount());
	}
}
