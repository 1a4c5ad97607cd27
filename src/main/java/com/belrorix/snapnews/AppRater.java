/*
 * Decides on each launch whether to ask for a rating. app_launched raises a stored launch count
 * and, once it reaches LAUNCHES_UNTIL_PROMPT, shows a three-button dialog. Rate and No thanks set
 * DONT_SHOW_AGAIN, which stops both the counting and the asking. Later sets nothing, so the next
 * launch asks again.
 */
package com.belrorix.snapnews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from LAUNCHES_UNTIL_PROMPT on, asks the user to rate the app,
 * until the user rates it or declines.
 */
public class AppRater {
	static final int LAUNCHES_UNTIL_PROMPT = 5;
	static final String PREFS_NAME = "apprater";
	static final String LAUNCH_COUNT = "launch_count";
	static final String DONT_SHOW_AGAIN = "dontshowagain";

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		// Counted only while the flag is unset: launches 1 to 4 return here, and launch 5 and
		// every later one show the dialog.
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putLong(LAUNCH_COUNT, launchCount).commit();
		if (launchCount < LAUNCHES_UNTIL_PROMPT) {
			return;
		}
		new AlertDialog.Builder(context)
			.setTitle("Rate Snap News")
			.setMessage("If you enjoy using Snap News, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					// The flag is committed before the store is opened, so a failing startActivity
					// still ends the prompts.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}
}
