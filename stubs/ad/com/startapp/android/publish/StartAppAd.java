/*
 * Stand-in for the ad SDK's StartAppAd: there is no ad network here. loadAd() makes an ad ready
 * at once, and showAd() shows a ready ad as a toast that says it is an ad.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.widget.Toast;

public class StartAppAd {

	public static final String PLACEHOLDER = "Ad (placeholder)";

	private final Context context;
	private boolean ready;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public void loadAd() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (ready) {
			Toast.makeText(context, PLACEHOLDER, Toast.LENGTH_SHORT).show();
			ready = false;
		}
	}
}
