/*
 * Shows the app name and installed version, opens the more-info screen from its button, and closes
 * on the up arrow. The crash handler is installed before the version lookup, and a failed lookup
 * goes to a fresh handler.
 */
package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;

/**
 * Shows the app's name and version, and opens the more info screen.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The default handler is process-wide, so this replaces any handler set by another screen.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.app_name) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package record is reported to the crash handler directly instead of being
			// rethrown.
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
		findViewById(R.id.btnMoreInfo).setOnClickListener(new AboutMoreInfoClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
