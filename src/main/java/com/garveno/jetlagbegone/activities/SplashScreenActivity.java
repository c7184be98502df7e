/*
 * Shows the splash layout, prepares the app and then hands off to SplashScreenRedirect after a
 * delay. onCreate applies the saved language before inflating the layout and installs CrashHandler
 * as the default handler for uncaught exceptions. It then loads default preferences, logs the
 * version and prepares the database, all on the main thread, and finally posts the redirect.
 */
package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.DatabaseHelper;
import com.garveno.jetlagbegone.util.AppLog;

import java.util.Locale;

public class SplashScreenActivity extends Activity {
	
	// CLASS TIMING VALUE
  private int  splashDelayMillis;
	
  
  // CLASS INIT
  public SplashScreenActivity()  {
    // The splash stays visible for 1700 ms after initialisation finishes, because the delay is
    // counted from when the redirect is posted.
    this.splashDelayMillis = 1700;
  }
	  
	
	// LANGUAGE SETTING
  private void applyLanguage()  {
    String languageCode;
    Locale desiredLanguage;
    Configuration desiredConfiguration;
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
    // Falls back to "EN" when no language is saved; the new locale becomes the process default and
    // updates this activity's resources, so this must run before setContentView.
    languageCode = preferences.getString(getString(R.string.pref_language_key),"EN");
    desiredLanguage = new Locale(languageCode);
    Locale.setDefault(desiredLanguage);
    desiredConfiguration = new Configuration();
    desiredConfiguration.locale = desiredLanguage;
    getResources().updateConfiguration(desiredConfiguration, getResources().getDisplayMetrics());
  }
	
	
	/**
	 * Schedules the starting of the application.
	 */
  private void scheduleStart()  {
    Handler componentHandler = new Handler();
    // The Handler is created on the main thread, so the redirect runs on the main looper once the
    // delay has passed.
    componentHandler.postDelayed(new SplashScreenRedirect(SplashScreenActivity.this), splashDelayMillis);
  }
	
  
  /**
	 * Prepares the application to be used by the user now or later.
	 */
  @SuppressWarnings("deprecation")
  private void initialiseApp() {   
    String currentVersion;
    SharedPreferences preferences;
    try	{      
      preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
      // CLEAR ON AN EDITOR THAT IS NOT COMMITTED
      preferences.edit().clear();
      // APPLY DEFAULT SETTINGS FROM XML FILE
      PreferenceManager.setDefaultValues(SplashScreenActivity.this, R.layout.activity_settings, true);
      // Log app version info
      currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      AppLog.logAppInfo(currentVersion, preferences);
    }
    catch(PackageManager.NameNotFoundException nnfe)  {
      CrashHandler bugHandler = new CrashHandler(SplashScreenActivity.this);
      bugHandler.uncaughtException(Thread.currentThread(), nnfe);
    }
    AppLog.log("Splash - Initializing app.");
    AppLog.log("Splash - Setting up database...");
    DatabaseHelper db = new DatabaseHelper(SplashScreenActivity.this);
    db.prepareDatabase();
    db.close();
    AppLog.log("Splash - Database setup complete.");
  }
	
  
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // HIDE ACTION BAR FOR STARTUP IMAGE.
    this.getActionBar().hide();
    applyLanguage();
    setContentView(R.layout.activity_splash);
    // Set before initialiseApp so that uncaught exceptions from preference and database setup
    // reach the crash handler.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SplashScreenActivity.this));
    // PERFORM INITIALISATIONS
    initialiseApp();
    // PLAN PROGRAM START
    scheduleStart();
  }
}
