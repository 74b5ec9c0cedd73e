package com.quarivik.CMRigMobileETH;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings over the default SharedPreferences: the main screen's layout, the currency and
 * where the prices come from.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
