/*
 * Tests the screen that edits a stored plan: it loads the plan's fields, saves changes and refuses
 * incomplete, impossible or duplicate plans. Each test stores the same example plan with one
 * stored result, opens the screen through AppTestCase.open, then edits fields or clicks the save
 * button and checks the toast, dialog or database.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class EditPlanActivityTest extends AppTestCase {

	static String text(EditPlanActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The stored result lets a test check that saving clears the plan's old results.
	 */
	long storeExample() throws Exception {
		long planId = storePlan("Toronto, Canada", "London, United Kingdom", "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		store.insertPlanResult(planId, "2027/01/10", "17:00", "Take 0.5 mg of melatonin", 5);
		store.closeDatabase();
		return planId;
	}

	@Test
	public void showsTheStoredPlanAndSavesAChangedName() throws Exception {
		long planId = storeExample();
		EditPlanActivity activity = open(EditPlanActivity.class, planId);
		assertEquals("Trip", text(activity, R.id.planNameLineEdit));
		assertEquals("Toronto, Canada", text(activity, R.id.departureCityEdit));
		assertEquals("London, United Kingdom", text(activity, R.id.destinationCityEdit));
		assertEquals("2027/01/10, 23:30", text(activity, R.id.departureDateEdit));
		assertEquals("2027/01/11, 06:30", text(activity, R.id.arrivalDateEdit));
		assertEquals("23:00", text(activity, R.id.usualSleepTimeEdit));
		assertEquals("07:00", text(activity, R.id.usualWakeTimeEdit));

		((TextView) activity.findViewById(R.id.planNameLineEdit)).setText("Mom's London trip.");
		activity.findViewById(R.id.btnEditPlan).performClick();

		assertEquals("Plan saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		Plan plan = store.getPlan(planId);
		// Besides the new name, the save keeps the start date as the departure's date part and
		// leaves no stored results.
		assertEquals("Mom's London trip.", plan.getName());
		assertEquals("2027/01/10", plan.getStartDate());
		assertFalse(store.hasPlanResults(planId));
		store.closeDatabase();

		// A second copy of the example renamed to the saved name matches the first plan in every
		// field, so saving it asks to open the existing plan instead.
		EditPlanActivity other = open(EditPlanActivity.class, storeExample());
		((TextView) other.findViewById(R.id.planNameLineEdit)).setText("Mom's London trip.");
		other.findViewById(R.id.btnEditPlan).performClick();
		assertEquals("A plan with these details already exists. Open it?", messageOf(latestDialog()));
	}

	@Test
	public void autocompleteAndPickersChangeTheFields() throws Exception {
		EditPlanActivity activity = open(EditPlanActivity.class, storeExample());
		AutoCompleteTextView destination = activity.findViewById(R.id.destinationCityEdit);
		// The text change starts an autocomplete task that runTasks completes; the list item
		// carries the airport code, while choosing it leaves only city and country in the field.
		destination.setText("Auckland");
		runTasks();
		assertEquals("AKL - Auckland, New Zealand", destination.getAdapter().getItem(0));
		destination.showDropDown();
		runTasks();
		destination.setListSelection(0);
		destination.performCompletion();
		assertEquals("Auckland, New Zealand", destination.getText().toString());

		// Only the date changes: picking 2027/01/12 keeps the field's 23:30 time.
		activity.findViewById(R.id.departureDateEdit).performClick();
		AlertDialog dialog = latestDialog();
		((DatePicker) dialog.findViewById(R.id.datetime_datepicker)).updateDate(2027, Calendar.JANUARY, 12);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2027/01/12, 23:30", text(activity, R.id.departureDateEdit));

		// Setting the hour to 6 on the 07:00 wake time gives 06:00.
		activity.findViewById(R.id.usualWakeTimeEdit).performClick();
		dialog = latestDialog();
		((TimePicker) dialog.findViewById(R.id.time_timepicker)).setHour(6);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("06:00", text(activity, R.id.usualWakeTimeEdit));

		// Departure is now 2027/01/12, 23:30 and arrival still 2027/01/11, 06:30, so the save is
		// refused.
		activity.findViewById(R.id.btnEditPlan).performClick();
		assertEquals("The arrival date must be after the departure date. Please fix it and try again.",
				messageOf(latestDialog()));
	}

	@Test
	public void missingFieldIsNamedAndBackWithChangesAsksFirst() throws Exception {
		// An emptied destination is named in the error.
		EditPlanActivity activity = open(EditPlanActivity.class, storeExample());
		((TextView) activity.findViewById(R.id.destinationCityEdit)).setText("");
		activity.findViewById(R.id.btnEditPlan).performClick();
		assertEquals("Destination city is missing. Please fix it and try again.", messageOf(latestDialog()));

		// With unsaved changes, back asks first and only the positive button finishes; an
		// unchanged plan closes from the home button without asking.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals("Plan not saved", shadowOf(latestDialog()).getTitle().toString());
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		EditPlanActivity unchanged = open(EditPlanActivity.class, storeExample());
		shadowOf(unchanged).clickMenuItem(android.R.id.home);
		assertTrue(unchanged.isFinishing());
	}
}
