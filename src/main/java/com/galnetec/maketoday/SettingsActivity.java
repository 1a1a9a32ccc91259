package com.galnetec.maketoday;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The reminder settings that MakeTodayJobService and NotificationPublisher read from the default
 * SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
