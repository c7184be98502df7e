/*
 * Sends info-level lines under one fixed tag, including a dump of the app version and every stored
 * preference.
 */
package com.garveno.jetlagbegone.util;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Writes the app's log lines under one tag.
 */
public final class AppLog {

	private static final String TAG = "JetLagBeGone";

	private AppLog() {
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void logAppInfo(String version, SharedPreferences preferences) {
		log("App - Version " + version + ".");
		// Logs one line per preference, so an empty store logs only the version line.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			log("App - Setting " + entry.getKey() + " is " + entry.getValue() + ".");
		}
	}
}
