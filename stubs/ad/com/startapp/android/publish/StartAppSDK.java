/*
 * Stand-in for the ad SDK's StartAppSDK: there is no ad network here to register with, so init
 * does nothing, and StartAppAd works without it.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String applicationId, boolean returnAds) {
	}
}
