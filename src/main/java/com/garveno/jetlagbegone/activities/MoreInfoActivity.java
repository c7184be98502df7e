/*
 * Shows the more-info layout with the crash handler installed and an up arrow that closes the
 * screen.
 */
package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;

/**
 * Explains how the app's plans work.
 */
public class MoreInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_info);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity, returning to the screen beneath it; other items get the
		// default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
