/*
 * Base for the screen tests. Each test gets its own backend from Host.start(), which also resets
 * the held AsyncTask queue. open() starts a screen and settles it, so its first loads are done.
 * The row helpers take a feed index and convert it to a list position, because position 0 is the
 * pull header.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import newsbackend.NewsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a new stand-in backend, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	NewsBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Host.start();
	}

	@After
	public void stopBackend() {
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
			// Every visible child is read through its txtNews view, so every row must have one.
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtNews)).getText().toString());
		}
		return rows;
	}

	/** Scrolls to the row of the feed at this index (the pull header is position 0) and returns it. */
	static View row(ListView list, int feed) throws Exception {
		list.setSelection(feed + 1);
		Host.settle();
		// Child indexes count from the first visible position: for feed 9 at position 10, with
		// position 4 shown first, child 6 is returned.
		return list.getChildAt(feed + 1 - list.getFirstVisiblePosition());
	}

	static String rowText(ListView list, int feed, int view) throws Exception {
		return ((TextView) row(list, feed).findViewById(view)).getText().toString();
	}

	/** Taps the row of the feed at this index, then the menu item that the tap opened. */
	static void tapRowThenMenu(Activity activity, ListView list, int feed, int item) throws Exception {
		// Position and id are both feed + 1; the assertion fails if the menu did not handle the
		// item.
		list.performItemClick(row(list, feed), feed + 1, feed + 1);
		Host.settle();
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0));
		Host.settle();
	}
}
