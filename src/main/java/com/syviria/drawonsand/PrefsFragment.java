/*
 * Loads the preference screen from XML and makes the "prfSendMail" entry show an ad when clicked.
 * Any error, including a null sAd, is swallowed, and the click is always reported as handled.
 */
package com.syviria.drawonsand;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.startapp.android.publish.StartAppAd;

public class PrefsFragment extends PreferenceFragment {

	StartAppAd sAd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		// OnPreferenceClickListener для пункта меню
		Preference prfSendMail = findPreference("prfSendMail");

		prfSendMail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					sAd.showAd();

				} catch (Exception e) {

				}
				return true;
			}
		});
	}
}
