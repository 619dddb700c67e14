/*
 * Starts the app's launcher activity under Robolectric and checks its three buttons. Set opens the
 * live wallpaper preview for LWP or falls back to the chooser or an error; rate shows an ad; exit
 * finishes. Results are read from Robolectric's record of started intents and toasts, and from
 * isFinishing.
 */
package com.syviria.drawonsand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {

	/** Starts the activity that the manifest names as launcher, as the launcher would. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest's launcher entry rather than being named here, and
		// setup takes it through create, start and resume.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static MainAppActivity start() throws ClassNotFoundException {
		// Throws ClassCastException if the launcher activity is not MainAppActivity.
		return (MainAppActivity) launch();
	}

	@Test
	public void startScreenShowsThreeLabelledButtons() throws Exception {
		MainAppActivity activity = start();
		// ids and words are paired by index.
		int[] ids = { R.id.buttonSet, R.id.buttonRate, R.id.buttonExit };
		int[] words = { R.string.set, R.string.rate, R.string.exit };
		for (int i = 0; i < ids.length; i++) {
			Button button = activity.findViewById(ids[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(activity.getString(words[i]), button.getText().toString());
		}
	}

	@Test
	public void setButtonOpensThisWallpapersPreviewAndFinishes() throws Exception {
		MainAppActivity activity = start();
		activity.findViewById(R.id.buttonSet).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
		// The extra must name this app's LWP service, not just any live wallpaper.
		ComponentName named = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(new ComponentName(activity, LWP.class), named);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setButtonFallsBackToTheChooserThenToAnError() throws Exception {
		MainAppActivity activity = start();
		// With this on, starting an activity that nothing resolves fails, which sends setLWP down
		// its fallback paths.
		shadowOf(activity.getApplication()).checkActivities(true);

		// Nothing handles either intent: the error toast, and the screen stays.
		activity.setLWP();
		assertEquals(activity.getString(R.string.setup_err), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Only the general chooser is there: it opens, with a toast naming the app.
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "Chooser";
		// Only the chooser intent resolves; the preview intent still fails, so the second setLWP
		// reaches the chooser branch.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
		activity.setLWP();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// The toast is choose, app_name and fromlist joined by single spaces.
		assertEquals(activity.getString(R.string.choose) + " " + activity.getString(R.string.app_name) + " "
				+ activity.getString(R.string.fromlist), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateButtonShowsAReadyAdAndLoadsTheNext() throws Exception {
		MainAppActivity activity = start();
		activity.findViewById(R.id.buttonRate).performClick();
		assertEquals(StartAppAd.PLACEHOLDER, ShadowToast.getTextOfLatestToast());
		// showAd clears readiness, so a ready ad here means the click loaded a new one after
		// showing.
		assertTrue(activity.sAd.isReady());

		// Clears recorded toasts, so the null check below sees only the second click.
		ShadowToast.reset();
		// A new ad that was never loaded is not ready, so the click must show no toast.
		activity.sAd = new StartAppAd(activity);
		activity.findViewById(R.id.buttonRate).performClick();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void exitButtonClosesTheStartScreen() throws Exception {
		MainAppActivity activity = start();
		activity.findViewById(R.id.buttonExit).performClick();
		assertTrue(activity.isFinishing());
	}
}
