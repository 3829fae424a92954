package org.solnorel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that SolnoRel's options menu opens; its values go to the app's default
 * SharedPreferences, which the tabs and SolnoRel read as myPreferences.
 */
public class Settings extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
