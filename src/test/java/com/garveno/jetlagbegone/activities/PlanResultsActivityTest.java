/*
 * Tests the screen that builds a plan's adjustment schedule: the intro text, the sorted rows,
 * storing the results once, rebuilding them after a new start date, deleting and editing from the
 * menu, adding calendar events, and how the dosage setting and the cities' time offsets change the
 * schedule. Each test stores a plan and opens the screen through AppTestCase.open, which runs the
 * background build before the intro and rows are read.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarProvider;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.PlanResult;
import com.garveno.jetlagbegone.database.PlanStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanResultsActivityTest extends AppTestCase {

	static final String TORONTO = "Toronto, Canada";
	static final String LONDON = "London, United Kingdom";

	static String intro(PlanResultsActivity activity) {
		return ((TextView) activity.findViewById(R.id.planResultsIntro)).getText().toString();
	}

	/**
	 * Each row becomes its label and description joined by " | ", the form that sortKey and the
	 * contains checks expect.
	 */
	static List<String> rows(PlanResultsActivity activity) {
		ListView list = activity.findViewById(R.id.resultsListView);
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.resultRowLabel)).getText() + " | "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.resultRowDescription)).getText());
		}
		return rows;
	}

	List<PlanResult> stored(long planId) throws Exception {
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		List<PlanResult> results = store.getPlanResults(planId);
		store.closeDatabase();
		return results;
	}

	/** Results sort by date, then by the time a step ends. */
	static String sortKey(String row) {
		String[] dateAndTime = row.split(" \\| ")[0].split(", ");
		String[] times = dateAndTime[1].split(" - ");
		return dateAndTime[0] + times[times.length - 1];
	}

	@Test
	public void firstViewBuildsStoresAndShowsTheSchedule() throws Exception {
		long planId = storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanResultsActivity activity = open(PlanResultsActivity.class, planId);

		// Toronto to London gives five days of moving sleep one hour earlier each day and 17 rows,
		// all of them also stored.
		assertTrue(intro(activity), intro(activity).startsWith("Days to adjust: 5.\nMove your sleep 1 hour earlier each day."));
		List<String> rows = rows(activity);
		assertEquals(17, rows.size());
		assertEquals(17, stored(planId).size());
		// The schedule holds the departure and arrival themselves beside the steps, with the
		// default 0.5 mg melatonin dose at 17:00.
		assertTrue(rows.contains("2027/01/10, 23:30 | Depart"));
		assertTrue(rows.contains("2027/01/11, 06:30 | Arrive"));
		assertTrue(rows.contains("2027/01/10, 17:00 | Take 0.5 mg of melatonin"));
		assertTrue(rows.contains("2027/01/11, 06:00 - 08:00 | Seek bright light"));
		assertTrue(rows.contains("2027/01/10, 19:00 - 22:00 | Avoid bright light"));
		// No row's key may sort before the previous row's.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i), sortKey(rows.get(i - 1)).compareTo(sortKey(rows.get(i))) <= 0);
		}

		// A second open shows the same rows and still leaves 17 stored, so opening again adds no
		// results.
		PlanResultsActivity again = open(PlanResultsActivity.class, planId);
		assertEquals(rows, rows(again));
		assertEquals(17, stored(planId).size());
	}

	@Test
	public void changingTheStartDateStoresItAndRebuildsTheSchedule() throws Exception {
		long planId = storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanResultsActivity activity = open(PlanResultsActivity.class, planId);

		// Picking a new start date stores it, and once runTasks has run the rebuild the schedule
		// starts from that date while still holding 17 results.
		activity.findViewById(R.id.planStartDate).performClick();
		AlertDialog dialog = latestDialog();
		((DatePicker) dialog.findViewById(R.id.date_datepicker)).updateDate(2027, Calendar.JANUARY, 7);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		runTasks();

		assertEquals("2027/01/07", ((TextView) activity.findViewById(R.id.planStartDate)).getText().toString());
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		assertEquals("2027/01/07", store.getPlan(planId).getStartDate());
		store.closeDatabase();
		assertEquals("2027/01/07, 17:00 | Take 0.5 mg of melatonin", rows(activity).get(0));
		assertEquals(17, stored(planId).size());

		// A plan whose stored start date is empty shows its departure date instead.
		long blank = storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30");
		store.openDatabase();
		store.updateStartDate(blank, "");
		store.closeDatabase();
		PlanResultsActivity fallback = open(PlanResultsActivity.class, blank);
		assertEquals("2027/01/10", ((TextView) fallback.findViewById(R.id.planStartDate)).getText().toString());
	}

	@Test
	public void menuDeletesThePlanAfterAskingAndOpensItsEditScreen() throws Exception {
		long planId = storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanResultsActivity activity = open(PlanResultsActivity.class, planId);

		// The edit item starts the edit screen with the plan id; remove deletes the plan and its
		// results only after the confirmation, then closes the screen.
		shadowOf(activity).clickMenuItem(R.id.action_plan_edit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditPlanActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(planId, edit.getIntExtra("planID", 0));

		shadowOf(activity).clickMenuItem(R.id.action_plan_remove);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		assertFalse(store.planExists(planId));
		store.closeDatabase();
		assertEquals(0, stored(planId).size());
	}

	@Test
	public void addToCalendarInsertsOneEventPerResultOnlyOnce() throws Exception {
		// Registers a calendar provider under the com.android.calendar authority so
		// CalendarContract queries and inserts reach it; with no calendar yet, the menu shows a
		// message instead of a list.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		long planId = storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanResultsActivity activity = open(PlanResultsActivity.class, planId);

		shadowOf(activity).clickMenuItem(R.id.action_plan_addtocalendar);
		assertEquals("No calendars found.", ((TextView) shadowOf(latestDialog()).getView()).getText().toString());

		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
		calendar.put(CalendarContract.Calendars.VISIBLE, 1);
		context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		// The calendar is listed as account name - display name. Choosing it twice still leaves 17
		// events titled from the plan name Trip, so the second run adds none.
		for (int run = 0; run < 2; run++) {
			shadowOf(activity).clickMenuItem(R.id.action_plan_addtocalendar);
			assertEquals("me@example.com - Personal", shadowOf(latestDialog()).getItems()[0].toString());
			shadowOf(latestDialog()).clickOnItem(0);
			runTasks();
			Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
					null, "title LIKE 'Trip - %'", null, null);
			assertEquals(17, events.getCount());
			events.close();
		}
	}

	@Test
	public void threeMilligramDoseIsTakenAtTheAdjustedBedtime() throws Exception {
		// With the dosage setting at 3, the melatonin row moves from 17:00 to 22:00 and names 3
		// mg, the row count stays 17, and the intro ends with the Zulu time choice.
		setPreference(R.string.pref_melatonin_dosage_key, "3");
		PlanResultsActivity activity = open(PlanResultsActivity.class,
				storePlan(TORONTO, LONDON, "2027/01/10, 23:30", "2027/01/11, 06:30"));
		assertTrue(intro(activity), intro(activity).endsWith("Times are in Zulu time."));
		assertTrue(rows(activity).contains("2027/01/10, 22:00 | Take 3 mg of melatonin"));
		assertEquals(17, rows(activity).size());
	}

	@Test
	public void offsetsGiveTheDaysAndDirectionOfTheShift() throws Exception {
		// Equal offsets give the no-jet-lag text and hide the start date field.
		PlanResultsActivity none = open(PlanResultsActivity.class,
				storePlan(TORONTO, "New York, United States", "2027/01/10, 09:00", "2027/01/10, 10:30"));
		assertEquals("There is no time difference on this trip: no jet lag to adjust for.", intro(none));
		assertEquals(View.GONE, none.findViewById(R.id.planStartDate).getVisibility());

		// Each further case checks the days and the direction and size of the daily shift in the
		// intro: a shift later, a shift earlier, a nine-day adjustment, and a departure city that
		// is not a real place but has a real country.
		PlanResultsActivity wrapped = open(PlanResultsActivity.class,
				storePlan(TORONTO, "Tokyo, Japan", "2027/01/10, 09:00", "2027/01/11, 13:00"));
		assertTrue(intro(wrapped), intro(wrapped).startsWith("Days to adjust: 5.\nMove your sleep 2 hours later"));

		PlanResultsActivity wrappedBehind = open(PlanResultsActivity.class, storePlan("Auckland, New Zealand",
				"Honolulu, United States", "2027/01/10, 09:00", "2027/01/10, 18:00"));
		assertTrue(intro(wrappedBehind), intro(wrappedBehind).startsWith("Days to adjust: 2.\nMove your sleep 1 hour earlier"));

		PlanResultsActivity nineDays = open(PlanResultsActivity.class,
				storePlan("Los Angeles, United States", "Paris, France", "2027/01/10, 09:00", "2027/01/11, 05:00"));
		assertTrue(intro(nineDays), intro(nineDays).startsWith("Days to adjust: 9.\nMove your sleep 2 hours later"));

		PlanResultsActivity unknownCity = open(PlanResultsActivity.class,
				storePlan("Atlantis, Japan", LONDON, "2027/01/10, 09:00", "2027/01/10, 21:00"));
		assertTrue(intro(unknownCity), intro(unknownCity).startsWith("Days to adjust: 4.\nMove your sleep 2 hours later"));
	}
}
