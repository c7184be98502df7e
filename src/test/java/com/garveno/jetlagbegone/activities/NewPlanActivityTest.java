package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.PlanStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewPlanActivityTest extends AppTestCase {

	/**
	 * FIELDS and NAMES pair by index, so the message for FIELDS[i] must name NAMES[i]. Keep both
	 * in the same order and length.
	 */
	static final int[] FIELDS = { R.id.planNameLine, R.id.departureCity, R.id.destinationCity,
			R.id.departureDate, R.id.arrivalDate, R.id.usualSleepTime, R.id.usualWakeTime };
	static final String[] NAMES = { "Plan name", "Departure city", "Destination city", "Departure date",
			"Arrival date", "Usual sleep time", "Usual wake time" };

	NewPlanActivity openWithExample() {
		NewPlanActivity activity = Robolectric.buildActivity(NewPlanActivity.class).setup().get();
		// The example menu item fills every field with a complete Toronto to London plan.
		shadowOf(activity).clickMenuItem(R.id.action_plan_tryexample);
		return activity;
	}

	static void setText(NewPlanActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void savingTheExampleStoresItAndOpensItsResults() throws Exception {
		NewPlanActivity activity = openWithExample();
		setText(activity, R.id.planNameLine, "Toronto to London (v1.0)");
		activity.findViewById(R.id.btnCreatePlan).performClick();

		// Saving opens the results screen with the new plan's id under "planID" and finishes this
		// screen.
		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlanResultsActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		assertEquals("Toronto to London (v1.0)", store.getPlan(results.getIntExtra("planID", 0)).getName());
		assertEquals("London, United Kingdom", store.getPlan(results.getIntExtra("planID", 0)).getDestinationCity());
		store.closeDatabase();
	}

	@Test
	public void typingACityListsAirportsAndChoosingOneFillsCityAndCountry() {
		NewPlanActivity activity = Robolectric.buildActivity(NewPlanActivity.class).setup().get();
		AutoCompleteTextView departure = activity.findViewById(R.id.departureCity);
		departure.setText("Toront");
		runTasks();
		// The list is searched for the entry because "Toront" may match several airports in any
		// order.
		int toronto = -1;
		for (int i = 0; i < departure.getAdapter().getCount(); i++) {
			if (departure.getAdapter().getItem(i).equals("YYZ - Toronto, Canada")) {
				toronto = i;
			}
		}
		assertTrue(toronto >= 0);
		departure.showDropDown();
		runTasks();
		departure.setListSelection(toronto);
		departure.performCompletion();
		// The airport code prefix is dropped and only city and country remain.
		assertEquals("Toronto, Canada", departure.getText().toString());
	}

	@Test
	public void eachMissingFieldIsNamed() {
		for (int i = 0; i < FIELDS.length; i++) {
			// A fresh activity on each pass leaves exactly one field empty, so the message names
			// that field.
			NewPlanActivity activity = openWithExample();
			setText(activity, FIELDS[i], "");
			activity.findViewById(R.id.btnCreatePlan).performClick();
			assertEquals(NAMES[i] + " is missing. Please fix it and try again.", messageOf(latestDialog()));
		}
	}

	@Test
	public void pickersSetDatesAndTimesAndArrivalMustFollowDeparture() {
		NewPlanActivity activity = openWithExample();
		String departure = ((TextView) activity.findViewById(R.id.departureDate)).getText().toString();

		activity.findViewById(R.id.arrivalDate).performClick();
		AlertDialog dialog = latestDialog();
		DatePicker date = dialog.findViewById(R.id.datetime_datepicker);
		// Arrival moves one day back and to 23 h. The assertion below requires the result to equal
		// the departure text exactly.
		date.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth() - 1);
		((TimePicker) dialog.findViewById(R.id.datetime_timepicker)).setHour(23);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(departure, ((TextView) activity.findViewById(R.id.arrivalDate)).getText().toString());

		activity.findViewById(R.id.usualSleepTime).performClick();
		dialog = latestDialog();
		((TimePicker) dialog.findViewById(R.id.time_timepicker)).setHour(21);
		((TimePicker) dialog.findViewById(R.id.time_timepicker)).setMinute(45);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("21:45", ((TextView) activity.findViewById(R.id.usualSleepTime)).getText().toString());

		// Equal arrival and departure times are refused, so arrival must be strictly later.
		activity.findViewById(R.id.btnCreatePlan).performClick();
		assertEquals("The arrival date must be after the departure date. Please fix it and try again.",
				messageOf(latestDialog()));
	}

	@Test
	public void savingADuplicateOffersToOpenTheExistingPlan() throws Exception {
		NewPlanActivity first = openWithExample();
		setText(first, R.id.planNameLine, "Mom's trip");
		first.findViewById(R.id.btnCreatePlan).performClick();
		// The duplicate dialog's positive button must reopen this same id.
		int existing = shadowOf(first).getNextStartedActivity().getIntExtra("planID", 0);

		NewPlanActivity second = openWithExample();
		setText(second, R.id.planNameLine, "Mom's trip");
		// Same details and same name as the stored plan count as a duplicate.
		second.findViewById(R.id.btnCreatePlan).performClick();
		assertEquals("A plan with these details already exists. Open it?", messageOf(latestDialog()));
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(existing, shadowOf(second).getNextStartedActivity().getIntExtra("planID", 0));
		assertTrue(second.isFinishing());
	}

	@Test
	public void backWithEntriesAsksBeforeDiscarding() {
		NewPlanActivity empty = Robolectric.buildActivity(NewPlanActivity.class).setup().get();
		// With nothing entered, back finishes without asking.
		empty.onBackPressed();
		assertTrue(empty.isFinishing());

		NewPlanActivity typed = Robolectric.buildActivity(NewPlanActivity.class).setup().get();
		setText(typed, R.id.planNameLine, "Holiday");
		// Up behaves like back and asks first once a field holds text.
		shadowOf(typed).clickMenuItem(android.R.id.home);
		assertFalse(typed.isFinishing());
		assertEquals("Plan not saved", shadowOf(latestDialog()).getTitle().toString());
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(typed.isFinishing());
	}
}
