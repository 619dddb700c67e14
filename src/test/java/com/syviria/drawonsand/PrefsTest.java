/*
 * Opens the wallpaper's settings screen the way a picker finds it: through the service's wallpaper
 * meta-data. It checks that the first preference is the send-mail entry and that clicking it shows
 * the ad toast.
 */
package com.syviria.drawonsand;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import com.startapp.android.publish.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	/** Opens the settings activity that the wallpaper's xml names, as the wallpaper picker would. */
	static Activity openSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// Takes the first service in this package that handles the wallpaper action. GET_META_DATA
		// is needed because WallpaperInfo reads the settings activity name from that meta-data.
		ResolveInfo service = context.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
		String settings = new WallpaperInfo(context, service).getSettingsActivity();
		return Robolectric.buildActivity(Class.forName(settings).asSubclass(Activity.class)).setup().get();
	}

	@Test
	public void settingsShowSendMailAndItsClickShowsTheAd() throws Exception {
		Activity activity = openSettings();
		// Runs pending main-thread work so the preference list is filled before it is read.
		ShadowLooper.idleMainLooper();
		ListView list = activity.findViewById(android.R.id.list);
		Preference item = (Preference) list.getAdapter().getItem(0);
		assertEquals("prfSendMail", item.getKey());
		assertEquals(activity.getString(R.string.send_mail), item.getTitle().toString());

		// Position 0 is the send-mail item checked above.
		list.performItemClick(null, 0, 0);
		assertEquals(StartAppAd.PLACEHOLDER, ShadowToast.getTextOfLatestToast());
	}
}
