/*
 * Sets up the ad SDK, then shows PrefsFragment as the whole screen and hands it the ad object,
 * which stays null if SDK setup failed.
 */
package com.syviria.drawonsand;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class Prefs extends Activity {

	PrefsFragment prefsFragment;
	StartAppAd sAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

			sAd = new StartAppAd(this);
			sAd.loadAd();
		} catch (Exception e) {

		}

		prefsFragment = new PrefsFragment();
		prefsFragment.sAd = sAd;
		getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
	}
}
