/*
 * Shows the launcher screen with three buttons. One sends the user to apply the LWP wallpaper, one
 * shows an ad and preloads the next, and one exits. The ad SDK is set up in onCreate. If setup
 * fails the failure is swallowed and sAd may stay null, and the ad button then swallows the
 * resulting error too.
 */
package com.syviria.drawonsand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainAppActivity extends Activity {

	StartAppAd sAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);

		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

			sAd = new StartAppAd(this);
			sAd.loadAd();
		} catch (Exception e) {

		}

		Button btnSetup = findViewById(R.id.buttonSet);
		btnSetup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLWP();
			}

		});

		Button btnRate = findViewById(R.id.buttonRate);
		btnRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Shows an ad only if one has loaded, then starts loading the next one.
					if (sAd.isReady()) {
						sAd.showAd();
						sAd.loadAd();
					}
				} catch (Exception e) {
				}
			}
		});

		Button btnExit = findViewById(R.id.buttonExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}

		});

	}

	/**
	 * First opens the system preview for this wallpaper service directly. If that throws, it opens
	 * the generic live wallpaper chooser with a toast telling the user which entry to pick. If
	 * both fail, an error toast appears and the activity stays open.
	 */
	@SuppressLint("InlinedApi")
	public void setLWP() {

		try {// открываем предпросмотр именно этих живых обоев
			ComponentName componentName = new ComponentName(this, LWP.class);
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

			startActivity(intent);

			finish();
		} catch (Exception e) {
			try {
				final Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), getString(R.string.choose) + " " + getString(R.string.app_name) + " " + getString(R.string.fromlist),
						Toast.LENGTH_LONG).show();

				finish();
			} catch (Exception e2) {

				Toast.makeText(getApplicationContext(), getString(R.string.setup_err), Toast.LENGTH_LONG).show();

			}
		}

	}

}
