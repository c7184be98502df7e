/*
 * Reacts to each changed setting. A list preference gets its summary set to the entry now
 * selected. Every change is passed to the activity's log with that entry or an empty value. A
 * change to the language key starts the app's launch activity and then ends the process, so the
 * whole app restarts in the new language.
 */
package com.garveno.jetlagbegone.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import com.garveno.jetlagbegone.R;

/**
 * Updates list preference summaries on change and restarts the application
 * when the language setting changes.
 *
 */
class SettingsPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final SettingsActivity activity;

    SettingsPreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = this.activity.findPreference(key);
        CharSequence value = "";

        // A key with no matching preference, or one that is not a list, leaves value empty and the
        // summary untouched.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            value = listPref.getEntry();
            pref.setSummary(value);
        }

        this.activity.logSettingChange(key, value);

        // Force a complete restart when the language changes.
        String prefLanguage = this.activity.getString(R.string.pref_language_key);
        if (key.equals(prefLanguage)) {
            Context context = this.activity.getBaseContext();
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivityForResult(i, 1);
            System.exit(1); // destroy application
        }
    }
}
