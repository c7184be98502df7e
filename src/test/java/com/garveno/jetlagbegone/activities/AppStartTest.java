/*
 * Drives the app from its launcher entry to the plan list, and checks the language preference, the
 * crash handler and the database upgrade, each on the database that AppTestCase prepares. The
 * splash and plan-list screens are built one after the other, the second from the intent the first
 * started, so each test follows the path a user's start takes.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppStartTest extends AppTestCase {

	/** The README's start command runs this test: the launcher activity, as a user starts the app. */
	@Test
	public void launcherOpensThePlanList() throws Exception {
		// Deleting the database first makes starting the app create it again, so the size check
		// below shows that setup produced a file of at least 50 KiB.
		context.deleteDatabase("psm.db");
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is read from the manifest's launch intent rather than named, and asSubclass
		// throws if the launcher is not a SplashScreenActivity.
		Class<? extends SplashScreenActivity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(SplashScreenActivity.class);
		SplashScreenActivity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		assertTrue(context.getDatabasePath("psm.db").length() >= 50 * 1024);

		// Advancing the main looper's clock 1.7 seconds runs any delayed work of the splash
		// screen; after it the splash must have started the plan list and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PlanListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		PlanListActivity planList = Robolectric.buildActivity(PlanListActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, planList.findViewById(R.id.noPlans).getVisibility());
		System.out.println("Started " + launcher.getSimpleName() + "; now showing " + planList.getTitle());
	}

	@Test
	public void frenchLanguagePreferenceShowsThePlanListInFrench() {
		// Stored before any screen is built; the plan list's title and empty text are then
		// expected in French.
		setPreference(R.string.pref_language_key, "FR");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		PlanListActivity planList = Robolectric.buildActivity(PlanListActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		assertEquals("Mes plans", planList.getTitle().toString());
		assertEquals("Aucun plan pour l'instant. Choisissez Nouveau plan dans le menu pour en créer un.",
				((TextView) planList.findViewById(R.id.noPlans)).getText().toString());
	}

	@Test
	public void crashHandlerLogsTheExceptionWithItsStackTrace() {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// A default handler that only collects what reaches it shows whether a CrashHandler passes
		// an exception on.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			// Setting up the splash screen installs a CrashHandler as the default, which keeps the
			// collecting handler as the one to pass to. A CrashHandler called directly is not the
			// default, so it only logs and nothing is collected.
			new CrashHandler(splash).uncaughtException(Thread.currentThread(), new IllegalStateException("caught"));
			assertEquals(0, handedOn.size());

			IllegalStateException uncaught = new IllegalStateException("broken");
			// The installed default logs the exception and then passes it on; the stack trace
			// names this class because the exception was created here.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
			String logged = ShadowLog.getLogsForTag("JetLagBeGone").get(ShadowLog.getLogsForTag("JetLagBeGone").size() - 1).msg;
			assertTrue(logged, logged.contains("IllegalStateException: broken")
					&& logged.contains("at " + AppStartTest.class.getName()));
			assertEquals(Collections.singletonList(uncaught), handedOn);
		} finally {
			// The log must be cleared because AppTestCase's after-test check fails on any message
			// starting with "Crash - ", which this test writes on purpose.
			Thread.setDefaultUncaughtExceptionHandler(null);
			ShadowLog.clear();
		}
	}

	@Test
	public void versionOneDatabaseIsUpgraded() {
		File path = context.getDatabasePath("psm.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Rewrites two names to the spellings the upgrade must replace and marks the file as
		// version 1, so preparing it again has to run the upgrade; the doubled quote stores a
		// single apostrophe.
		db.execSQL("UPDATE timezones SET country = 'Korea, South' WHERE country = 'SouthKorea'");
		db.execSQL("UPDATE countries SET name = 'Coted''Ivoire' WHERE name = 'CotedIvoire'");
		db.setVersion(1);
		db.close();

		new DatabaseHelper(context).prepareDatabase();

		db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.getVersion());
		// One row of three counts: names still in the rewritten form (expected none), timezones
		// with the upgraded country name (some), and the upgraded country (exactly one).
		Cursor cursor = db.rawQuery("SELECT (SELECT COUNT(*) FROM timezones WHERE country = 'Korea, South'),"
				+ " (SELECT COUNT(*) FROM timezones WHERE country = 'SouthKorea'),"
				+ " (SELECT COUNT(*) FROM countries WHERE name = 'CotedIvoire')", null);
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(0));
		assertTrue(cursor.getInt(1) > 0);
		assertEquals(1, cursor.getInt(2));
		cursor.close();
		db.close();
	}
}
