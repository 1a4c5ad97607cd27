/*
 * Drives the app from text steps. run() starts the backend and MainActivity, then performs a tap,
 * pull or back for each line read from standard input. After every step it calls settle(),
 * follow() and printScreen() in that order, so screens opened by the step exist before anything is
 * printed. AsyncTask work is diverted by start() into a shared queue and runs only inside
 * settle(). The top of the screens stack is the screen that steps act on and that gets printed.
 */
package com.belrorix.snapnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import newsbackend.NewsBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: runs the stand-in backend and MainActivity under Robolectric, the app's host,
 * and plays the device's part. After each step it waits until the screen's loads end and prints
 * the screen; it reads steps from standard input: tap TEXT (a button, a list row or a menu item),
 * pull, back, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
	/**
	 * Written as the device's ANDROID_ID by start(); tests compare it with the uid the backend
	 * registers for it.
	 */
	static final String DEVICE_ID = "snapnews-device-1";
	/**
	 * Filled by the AsyncTask executor that start() installs, and drained by settle() one task per
	 * round.
	 */
	private static final Queue<Runnable> queued = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * A single thread, so queued tasks never overlap each other and never run on the main looper's
	 * thread.
	 */
	private static final ExecutorService background = Executors.newSingleThreadExecutor();

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	private PrintStream out;
	/**
	 * How many toasts had been shown at the last print, so each new toast is printed once.
	 */
	private int toastsSeen;
	/** The options menu that a tap on a row opened, until the next step. */
	private Menu openMenu;

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(Host.class).wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the backend on a free port, points MainActivity.link at it, gives the device its
	 * ANDROID_ID, and holds AsyncTask work for settle() to run.
	 */
	static NewsBackend start() throws Exception {
		// Port 0 lets the backend take any free port; the data directory is resolved against the
		// working directory.
		NewsBackend backend = NewsBackend.start(0, new File("stubs/backend/data"));
		MainActivity.link = backend.link();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
			Settings.Secure.ANDROID_ID, DEVICE_ID);
		// Clearing drops tasks left from an earlier start(), so none of them runs against the new
		// backend.
		queued.clear();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		return backend;
	}

	/**
	 * Runs the main looper and the AsyncTask work that it starts, one task at a time and never
	 * beside the main looper, until nothing is left to run.
	 */
	static void settle() throws Exception {
		// Each round advances the main looper by 20 ms, then runs at most one queued task to
		// completion with get(), which also rethrows the task's failure. A task's onPostExecute
		// therefore runs in the next round's idleFor. The method returns once a round finds no
		// task and an idle looper. After 2000 rounds, about 40 seconds of looper time, it gives up
		// silently.
		for (int round = 0; round < 2000; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Runnable task = queued.poll();
			if (task != null) {
				background.submit(task).get();
			} else if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** Pulls the list down from its top and lets go, as a finger does to refresh it. */
	static void pull(PullToRefreshListView list) {
		// All events share one timestamp: the finger goes down at y=10, moves in 20 px steps from
		// y=10 to y=390, and lifts at y=400.
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void run() throws Exception {
		// What the app prints goes where a device's logcat would be; the screen goes to stdout.
		out = System.out;
		System.setOut(System.err);
		NewsBackend backend = start();
		try {
			screens.push(Robolectric.buildActivity(MainActivity.class).setup());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// The first step is the empty string, so the start screen is printed before any input
			// is read. The loop ends at the end of input or when the last screen has closed.
			for (String step = ""; step != null && !screens.isEmpty(); step = in.readLine()) {
				step = step.trim();
				if (!step.isEmpty()) {
					out.println("> " + step);
				}
				// A menu opened by the previous step's row tap is usable for this step only, so it
				// is taken and cleared before the step runs.
				Menu menu = openMenu;
				openMenu = null;
				if (step.equals("quit")) {
					break;
				} else if (step.startsWith("tap ")) {
					tap(step.substring(4).trim(), menu);
				} else if (step.equals("pull")) {
					PullToRefreshListView list = find(current().getWindow().getDecorView(), PullToRefreshListView.class);
					if (list == null) {
						out.println("(nothing to pull on this screen)");
					} else {
						pull(list);
					}
				} else if (step.equals("back")) {
					current().onBackPressed();
				} else if (!step.isEmpty()) {
					out.println("(steps: tap TEXT, pull, back, quit)");
				}
				settle();
				follow();
				printScreen();
			}
		} finally {
			backend.stop();
		}
	}

	private Activity current() {
		return screens.peek().get();
	}

	/**
	 * Titles in the menu from the previous step are tried first, then shown buttons, then the rows
	 * of the first ListView. Every match is exact, and row texts are trimmed before comparing.
	 */
	private void tap(String text, Menu menu) throws Exception {
		Activity activity = current();
		View root = activity.getWindow().getDecorView();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(text)) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
				return;
			}
		}
		for (Button button : all(root, Button.class)) {
			if (button.isShown() && button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		ListView list = find(root, ListView.class);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).stream().anyMatch(row -> row.trim().equals(text))) {
				// Children cover only the visible rows, so child 2 while position 5 is shown first
				// is adapter position 7.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				// Settling lets the click's handlers build the options menu; an empty menu is not
				// kept, so no Menu lines are printed for it.
				settle();
				Menu options = shadowOf(activity).getOptionsMenu();
				openMenu = options != null && options.size() > 0 ? options : null;
				return;
			}
		}
		out.println("(no button, row or menu item \"" + text + "\" on this screen)");
	}

	/** Opens the app's own screens that were started, and prints any other intent. */
	private void follow() throws Exception {
		// Finishing screens, such as one closed by back, are driven through pause, stop and
		// destroy before the new top is asked for the activities it started.
		while (!screens.isEmpty() && current().isFinishing()) {
			screens.pop().pause().stop().destroy();
		}
		Intent intent;
		while (!screens.isEmpty() && (intent = shadowOf(current()).getNextStartedActivity()) != null) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getPackageName().equals(current().getPackageName())) {
				// An intent within the app's package is opened as the activity class it names,
				// with the intent passed on, and settled so that its first load finishes.
				screens.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
				settle();
			} else {
				// For a chooser, the text is read from the wrapped intent in EXTRA_INTENT, while
				// the action and data are taken from the chooser itself.
				Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
					? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
				out.println("Started intent: action=" + intent.getAction()
					+ (intent.getData() != null ? " data=" + intent.getData() : "")
					+ (shown.getStringExtra(Intent.EXTRA_TEXT) != null ? " text=" + shown.getStringExtra(Intent.EXTRA_TEXT) : ""));
			}
		}
	}

	private void printScreen() {
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (screens.isEmpty()) {
			out.println("== the app has closed ==");
			return;
		}
		Activity activity = current();
		View root = activity.getWindow().getDecorView();
		out.println("== " + activity.getClass().getSimpleName() + " ==");
		for (Button button : all(root, Button.class)) {
			if (button.isShown()) {
				out.println("[" + button.getText() + "]");
			}
		}
		ListView list = find(root, ListView.class);
		if (list != null) {
			for (int i = 0; i < list.getChildCount(); i++) {
				List<String> row = texts(list.getChildAt(i));
				if (!row.isEmpty()) {
					out.println("  - " + String.join(" | ", row).replace('\n', ' '));
				}
			}
		}
		for (int i = 0; openMenu != null && i < openMenu.size(); i++) {
			out.println("Menu: " + openMenu.getItem(i).getTitle());
		}
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : all(view, TextView.class)) {
			if (text.isShown() && text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Collects in pre-order, a view before its children and children left to right, so a matching
	 * ViewGroup comes before any matches inside it.
	 */
	private static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
