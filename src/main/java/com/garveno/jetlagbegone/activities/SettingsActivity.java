/*
 * Shows the app's preference screen, and the home button finishes it. Setting changes are logged
 * by a SettingsPreferenceChangeListener that is registered in onCreate and onResume and
 * unregistered in onPause. On each resume, every list preference's summary is set to its current
 * entry so the screen shows the chosen values.
 */
package com.garveno.jetlagbegone.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.util.AppLog;

import java.util.Map;

public class SettingsActivity extends PreferenceActivity {
  
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsPreferenceChangeListener(this);
  
  protected void logSettingChange(String item, CharSequence setting)  {
    // An empty setting logs only the key. For example, item "units" with setting "" logs "User
    // changed setting units.". The setting must not be null.
    if(!setting.equals(""))  {
      AppLog.log("Settings - User changed setting "+item+" to "+setting.toString()+".");
    }
    else  {
      AppLog.log("Settings - User changed setting "+item+".");
    }
  }
        
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //noinspection deprecation
    addPreferencesFromResource(R.layout.activity_settings);
    // Installs CrashHandler as the default handler for uncaught exceptions on every thread.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SettingsActivity.this));   
    // DISPLAY UP
    getActionBar().setDisplayHomeAsUpEnabled(true);
    //noinspection deprecation
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
  }
  
  
  /**
   * SET ACTIONBAR
   * Creates our dialog for this activity.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.settings, menu);
    return true;
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id)  {
      // HOME BUTTON
      case android.R.id.home:
        // The home button closes this screen, returning to whichever screen opened it.
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  

  @Override
  protected void onPause() {
    super.onPause();
    //noinspection deprecation
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
  }
  

  @Override
  protected void onResume() {
    super.onResume();
    Preference preference;
    
    //noinspection deprecation
    Map<String,?> entries = getPreferenceScreen().getSharedPreferences().getAll();
    // Only keys that have a stored value are visited. A key with no matching preference gives
    // null, which fails the instanceof check and is skipped.
    for (Map.Entry<String, ?> entry : entries.entrySet()) {
      //noinspection deprecation
      preference = findPreference(entry.getKey());
      if (preference instanceof ListPreference)  {
        ListPreference listPref = (ListPreference) preference;
        preference.setSummary(listPref.getEntry());
      }
    }
    //noinspection deprecation
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
  }
  
  
}
