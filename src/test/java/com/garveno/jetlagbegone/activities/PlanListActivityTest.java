/*
 * Tests the screen listing stored plans: its rows, deleting a plan after a long press, opening
 * screens from a tap or the menu, and the empty state with its one-time tutorial. Plans are stored
 * through AppTestCase.storePlan before the activity is built, and populateItems makes the ListView
 * create its rows so their text views can be read.
 */
package com.garveno.jetlagbegone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.PlanStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlanListActivityTest extends AppTestCase {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsStoredPlansAndDeletesOneAfterAsking() throws Exception {
		long toronto = storePlan("Toronto, Canada", "London, United Kingdom", "2027/01/10, 23:30", "2027/01/11, 06:30");
		storePlan("Tokyo, Japan", "Sydney, Australia", "2027/02/01, 10:00", "2027/02/01, 21:00");
		PlanStore store = new PlanStore(context);
		store.openDatabase();
		// Giving one plan a stored result lets the test check that deleting the plan deletes its
		// results too.
		store.insertPlanResult(toronto, "2027/01/10", "17:00", "Take 0.5 mg of melatonin", 5);
		store.closeDatabase();

		PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class).setup().get();
		// shouldShowAds always returns true, so the ad view is present, and the list must still
		// get a height beside it.
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.noPlans).getVisibility());
		ListView list = activity.findViewById(R.id.planListView);
		assertTrue("the ad slot leaves room for the list", list.getHeight() > 0);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Trip", text(row, R.id.planRowName));
		// Rows show each country as a two-letter code: Toronto, Canada becomes Toronto, CA.
		assertEquals("Depart: Toronto, CA - 2027/01/10, 23:30", text(row, R.id.planRowDeparture));
		assertEquals("Arrive: London, GB - 2027/01/11, 06:30", text(row, R.id.planRowArrival));
		assertEquals("Sleep: 23:00 - 07:00", text(row, R.id.planRowSleep));
		assertEquals("Depart: Tokyo, JP - 2027/02/01, 10:00", text(list.getChildAt(1), R.id.planRowDeparture));

		// The long press opens a list dialog; item 2 leads to a confirmation whose positive button
		// deletes the plan.
		row.performLongClick();
		shadowOf(latestDialog()).clickOnItem(2);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

		// The adapter loses the row without the screen being rebuilt.
		assertEquals(1, list.getAdapter().getCount());
		store.openDatabase();
		assertFalse(store.planExists(toronto));
		assertEquals(0, store.getPlanResults(toronto).size());
		store.closeDatabase();
	}

	@Test
	public void tapOrMenuOpensTheNextScreen() throws Exception {
		long planId = storePlan("Toronto, Canada", "London, United Kingdom", "2027/01/10, 23:30", "2027/01/11, 06:30");
		PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.planListView);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// getNextStartedActivity takes each started intent in turn, so each menu check reads the
		// intent its own click started.
		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlanResultsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(planId, results.getIntExtra("planID", 0));

		shadowOf(activity).clickMenuItem(R.id.action_plan_new);
		assertEquals(NewPlanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoPlansShowsTheNoPlansTextAndTheTutorialOnlyOnce() {
		PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noPlans).getVisibility());
		// The first build with no plans shows the Welcome tutorial; DialogHelper records it in
		// shared preferences, so a second build shows no new dialog and the latest dialog is still
		// the same object.
		AlertDialog tutorial = latestDialog();
		assertEquals("Welcome", shadowOf(tutorial).getTitle().toString());

		Robolectric.buildActivity(PlanListActivity.class).setup();
		assertSame(tutorial, latestDialog());
	}
}
