/*
 * Checks the rating prompt through real launches of MainActivity. launch() opens the screen and
 * returns the dialog that this launch showed, and answer() clicks one of its buttons and settles.
 * Each test starts from fresh preferences, so counting begins at one.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTest {
	MainActivity activity;

	/** Launches the app and answers the rate prompt that this launch showed, or null. */
	AlertDialog launch() throws Exception {
		// Dialogs from earlier launches stay in the shown list, so only those added after this
		// count are searched, and ProgressDialogs are passed over.
		int before = ShadowDialog.getShownDialogs().size();
		activity = open(MainActivity.class);
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			if (!(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static void answer(AlertDialog prompt, int button) throws Exception {
		prompt.getButton(button).performClick();
		Host.settle();
	}

	@Test
	public void askedFromTheSetLaunchUntilDeclined() throws Exception {
		// Launches 1 to 4 show nothing, launch 5 is put off with Later, launch 6 is declined, and
		// launch 7 shows nothing again.
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
			assertNull(launch());
		}
		answer(launch(), DialogInterface.BUTTON_NEUTRAL);
		answer(launch(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(launch());
	}

	@Test
	public void rateOpensTheStoreAndIsNotAskedAgain() throws Exception {
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
			launch();
		}
		AlertDialog prompt = launch();
		assertNotNull(prompt);
		answer(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.belrorix.snapnews", market.getDataString());
		assertNull(launch());
	}
}
