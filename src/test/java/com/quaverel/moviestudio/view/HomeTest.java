/*
 * Drives HomeActivity through Robolectric. The tests check that the launcher opens it inside
 * ApplicationController and that its buttons start the expected activities. They also check that
 * Back asks for a rating until one is given and then needs a second press to exit, and that the
 * banner and the ad follow the network and the foreground task. findButton walks the window's
 * views to find a control by its label.
 */
package com.quaverel.moviestudio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.quaverel.moviestudio.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private HomeActivity start() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The view under view that shows label, or null. */
	static View findButton(View view, String label) {
		// contentEquals compares the label with any CharSequence text, styled text included;
		// buttons are TextViews, so they match here too.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The search is depth-first, so the first match in child order is returned.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findButton(group.getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void theLauncherStartsHomeInTheApplication() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this checks that entry as
		// well as the class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		assertTrue(home.getApplication() instanceof ApplicationController);
		// isShown holds only when the view and all of its parents are visible.
		assertTrue(findButton(home.getWindow().getDecorView(), "Dashboard").isShown());
	}

	@Test
	public void dashboardMoreAppsRateAndShareStartTheirIntents() {
		HomeActivity home = start();
		JobsTest.click(home, "Dashboard");
		assertEquals(DashBoardActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		JobsTest.click(home, "More apps");
		// "More apps" and "Rate" open links held in string resources, compared here by their data
		// URIs.
		assertEquals(home.getString(R.string.url_moreapp), shadowOf(home).getNextStartedActivity().getDataString());
		JobsTest.click(home, "Rate");
		assertEquals(home.getString(R.string.url_myapp), shadowOf(home).getNextStartedActivity().getDataString());
		JobsTest.click(home, "Share");
		// Share starts a chooser, and the intent it wraps carries the app link at the end of its
		// text.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getString(R.string.url_myapp)));
	}

	@Test
	public void backAsksForARatingUntilRatedThenExitsOnTheSecondPress() {
		// Each round tries a different answer to the rating dialog, starting from a user who has
		// not rated.
		for (int choice : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			// a new user each round
			RuntimeEnvironment.getApplication().getSharedPreferences("moviestudio", 0).edit().clear().commit();
			HomeActivity home = start();
			home.onBackPressed();
			AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
			// For a user who has not rated, the first Back shows the dialog, and "Later" on it
			// ends the activity.
			assertEquals("Later", later.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work that the click posted, so the finishing becomes
			// visible.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.isFinishing());

			home = start();
			home.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// Either answer starts an activity, a link or a chooser, and counts as a rating,
			// because the next Back shows no dialog.
			dialog.getButton(choice).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent rated = shadowOf(home).getNextStartedActivity();
			assertTrue(rated.getDataString() != null || rated.hasExtra(Intent.EXTRA_INTENT));

			// The reset lets the next check see only a dialog that this press shows.
			ShadowAlertDialog.reset();
			home.onBackPressed();
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
			// Without a dialog, the first Back only shows this toast; the activity finishes on the
			// second press.
			assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			home.onBackPressed();
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void theBannerHidesWithoutANetworkAndAnAdShowsOnlyInFront() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the shadow's default network and no running tasks set, the banner shows and no ad
		// is logged.
		assertEquals(View.VISIBLE, start().findViewById(R.id.startAppBanner).getVisibility());
		assertFalse(ShadowLog.getLogsForTag("StartApp").stream().anyMatch(log -> log.msg.equals("showAd")));

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeActivity.class);
		// With Home on top of the task list isCurrentTaskInForground is true, and with no active
		// network isShowAd is false: the banner goes and the ad is shown.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(View.GONE, start().findViewById(R.id.startAppBanner).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("StartApp").stream().anyMatch(log -> log.msg.equals("showAd")));
	}
}
