package com.IXVIVAN;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The player's settings, from res/xml/settings.xml, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
	/**
	 * addPreferencesFromResource is deprecated in PreferenceActivity, and the annotation silences
	 * that warning.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
