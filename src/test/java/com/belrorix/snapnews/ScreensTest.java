/*
 * Robolectric tests that open each list screen against the running backend and check the rows it
 * shows and what a tap on a row does. One test checks the category a tap stores and the screen it
 * starts. Another checks the subscription a tap records and the toast it shows. The last checks
 * the subscriptions listed for a device, with their push state.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Discover (categories, a category's channels) and My subscriptions. */
public class ScreensTest extends AppTest {

	@Test
	public void categoriesListedAndATapOpensItsChannels() throws Exception {
		ActivityCategories activity = open(ActivityCategories.class);
		assertEquals(List.of("World", "Sports", "Technology"), rows(activity.categoriesList));
		// Position 1 is the second row, Sports, so the assertion below expects its id "2" to be
		// stored in the static field that ActivityChannels reads.
		activity.categoriesList.performItemClick(activity.categoriesList.getChildAt(1), 1, 1);
		assertEquals("2", ActivityCategories.selectedCategory);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityChannels.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void channelsOfTheCategoryAndATapSubscribes() throws Exception {
		// The uid and the selected category are static fields, so each test sets the ones its
		// screen reads before calling open.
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
		// subscribe stores push as "1", which the screen is expected to render as "Push
		// Notifications: ON" under the channel's name.
		backend.subscribe(MainActivity.uid, "3");
		ActivityMysubscriptions activity = open(ActivityMysubscriptions.class);
		assertEquals(List.of("Match Day\nPush Notifications: ON"), rows(activity.mysubscriptionsList));
		// uidFor gives device-b its own new uid with no subscriptions, so reopening the screen
		// must show an empty list.
		MainActivity.uid = backend.uidFor("device-b");
		activity = open(ActivityMysubscriptions.class);
		assertEquals(0, activity.mysubscriptionsList.getCount());
	}
}
