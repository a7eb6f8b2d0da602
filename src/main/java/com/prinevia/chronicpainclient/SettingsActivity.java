/*
 * Shows the preferences inflated from the preferences XML, which PreferenceActivity stores in the
 * default shared preferences.
 */
package com.prinevia.chronicpainclient;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: language and text size.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
