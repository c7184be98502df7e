package com.garveno.jetlagbegone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Dialogs shared by the screens: alerts, the one-time tutorials and the ad check.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	/**
	 * Shows the tutorial for a target the first time it is asked for; later calls show nothing.
	 */
	public static void showTutorialPopup(Activity activity, View view, int targetId,
			String targetType, String title, String message) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String key = "tutorial_" + targetType + "_" + activity.getResources().getResourceEntryName(targetId);
		if (preferences.getBoolean(key, false)) {
			return;
		}
		preferences.edit().putBoolean(key, true).apply();
		showAlert(activity, title, message);
	}

	/**
	 * The app has no purchase or upgrade, so the ad slot is always loaded.
	 */
	public static boolean shouldShowAds(Context context) {
		return true;
	}
}
