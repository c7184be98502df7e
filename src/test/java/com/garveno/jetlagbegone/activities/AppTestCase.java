/*
 * Base class for the Robolectric tests: before each test it routes AsyncTask work to a paused
 * executor and prepares the database; after each test it drops queued work and fails if a crash
 * was logged. The helpers store plans, set preferences, open a screen for a plan and drive
 * dialogs, and open calls runTasks so a screen's loading is done when it returns.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.DatabaseHelper;
import com.garveno.jetlagbegone.database.PlanStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up: the database as the splash screen prepares it, stored plans,
 * the app's background tasks run on demand, and no crash report left behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * AsyncTask work waits here until runTasks runs it, so each test decides when background
	 * results arrive.
	 */
	final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void prepareApp() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.prepareDatabase();
		helper.close();
	}

	@After
	public void noCrashReported() {
		ShadowPausedAsyncTask.reset();
		background.shutdownNow();
		// CrashHandler starts its log lines with "Crash - ", so an exception an activity caught
		// and reported still fails the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.startsWith("Crash - "));
		}
	}

	/** Runs the queued AsyncTasks, then what they post back to the main thread. */
	void runTasks() {
		// Alternates between the main looper and the background queue because a finished task
		// posts its result to the main thread, which may start another task; the loop ends after a
		// pass that runs no background work.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void setPreference(int keyId, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(keyId), value).commit();
	}

	long storePlan(String deptCity, String destCity, String deptDate, String arrvDate) throws Exception {
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		long id = store.insertPlan("Trip", deptCity, destCity, deptDate, arrvDate, "23:00", "07:00",
				deptDate.split(",")[0], 0, 0.0).getId();
		store.closeDatabase();
		return id;
	}

	<T extends Activity> T open(Class<T> activityClass, long planId) {
		// The id goes in as an int extra, the type the tests read back with getIntExtra.
		Intent intent = new Intent(context, activityClass)
				.putExtra(context.getString(R.string.db_plan_colname_planid), (int) planId);
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		runTasks();
		return activity;
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button and lets the dialog hand the click on. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String messageOf(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
