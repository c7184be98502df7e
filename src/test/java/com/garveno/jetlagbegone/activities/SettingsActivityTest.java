/*
 * Tests the settings and about screens: list preferences show their chosen entries as summaries,
 * and the plan results follow the time zone and dosage choices. The about screen shows the app
 * name and version and opens the more-info screen.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SettingsActivityTest extends AppTestCase {

	/** Stores a choice as the list's dialog does, and returns the summary shown for it. */
	String choose(SettingsActivity settings, int keyId, String value) {
		ListPreference preference = (ListPreference) settings.findPreference(context.getString(keyId));
		// setValue stores the value without the list's dialog; idling the main looper runs any
		// work the change posted before the summary is read.
		preference.setValue(value);
		shadowOf(Looper.getMainLooper()).idle();
		return preference.getSummary().toString();
	}

	@Test
	public void chosenEntriesShowAsSummariesAndTheResultsUseThem() throws Exception {
		// The splash screen is set up first, so settings start from what a normal app start leaves
		// in place.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Zulu", settings.findPreference(context.getString(R.string.pref_timezone_key)).getSummary());
		assertEquals("0.5 mg", settings.findPreference(context.getString(R.string.pref_melatonin_dosage_key)).getSummary());

		// Stored value 2 shows as Local and 1 as None; the results then state local time, show the
		// arrival as a local time and have no melatonin row.
		assertEquals("Local", choose(settings, R.string.pref_timezone_key, "2"));
		assertEquals("None", choose(settings, R.string.pref_melatonin_dosage_key, "1"));

		PlanResultsActivity results = open(PlanResultsActivity.class,
				storePlan("Toronto, Canada", "London, United Kingdom", "2027/01/10, 18:30", "2027/01/11, 06:30"));
		String intro = ((TextView) results.findViewById(R.id.planResultsIntro)).getText().toString();
		assertTrue(intro, intro.endsWith("Times are in Local time."));
		List<String> rows = PlanResultsActivityTest.rows(results);
		assertTrue(rows.contains("2027/01/11, 06:30 | Arrive at local time 06:30."));
		assertTrue(rows.contains("2027/01/11, 23:00 | Avoid bright light"));
		assertFalse(rows.toString().contains("melatonin"));
	}

	@Test
	public void aboutShowsTheVersionAndOpensMoreInfo() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Jet Lag Be Gone 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
		about.findViewById(R.id.btnMoreInfo).performClick();
		assertEquals(MoreInfoActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		// Building the more-info screen only checks that it starts without a logged crash, which
		// AppTestCase's after-test check would catch.
		Robolectric.buildActivity(MoreInfoActivity.class).setup();
	}
}
