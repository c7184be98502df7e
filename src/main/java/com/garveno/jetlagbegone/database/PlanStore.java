/*
 * Wraps an SQLite database of plans and their timed actions (plan_results rows linked to a plan by
 * a planID column), turning cursor rows into Plan and PlanResult objects. The constructor only
 * builds the helper, so openDatabase must run before any method that touches db, and closeDatabase
 * closes it through the helper. Insert and full-update methods write a ContentValues row, then
 * read it back by key so callers get the stored values. List methods walk the cursor from first
 * row to past-last.
 */
package com.garveno.jetlagbegone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanStore {

	/**
	 * Stays null until openDatabase assigns it.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper helper;

	/**
	 * The same column name is used in both tables, which lets deletePlanResults, hasPlanResults
	 * and getPlanResults filter results by plan id.
	 */
	private final String planIdColumn = "planID";
	private final String systemTableName = "system";
	private final String plansTable = "plans";
	private final String resultsTable = "plan_results";
	private final String resultIdColumn = "resultID";

	// planColumns[0] - planID
	// [1] - name
	// [2] - departureCity
	// [3] - destinationCity
	// [4] - departureDate
	// [5] - arrivalDate
	// [6] - usualSleepTime
	// [7] - usualWakeTime
	// [8] - startDate
	// [9] - numDaysToAdjust
	// [10] - hoursToAdjustSleep
	private String[] planColumns = { planIdColumn, "name", "departureCity",
			"destinationCity", "departureDate", "arrivalDate",
			"usualSleepTime", "usualWakeTime", "startDate", "numDaysToAdjust",
			"hoursToAdjustSleep" };

	private String[] settingsColumns = { "ID", "showWelcomeTutorial" };

	// [0] - resultID
	// [1] - planID
	// [2] - date
	// [3] - time
	// [4] - action
	// [5] - actionID
	private String[] resultColumns = { resultIdColumn, planIdColumn, "date",
			"time", "action", "actionID" };

	public PlanStore(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Reads the cursor's current row without moving it, looking each column up by name, so the
	 * query must project every name in planColumns or getColumnIndex finds no column.
	 */
	private Plan readPlan(Cursor cursor) {
		Plan plan = new Plan();
		plan.setId(cursor.getLong(cursor.getColumnIndex(planColumns[0])));
		plan.setName(cursor.getString(cursor.getColumnIndex(planColumns[1])));
		plan.setDepartureCity(cursor.getString(cursor
				.getColumnIndex(planColumns[2])));
		plan.setDestinationCity(cursor.getString(cursor
				.getColumnIndex(planColumns[3])));
		plan.setDepartureDate(cursor.getString(cursor
				.getColumnIndex(planColumns[4])));
		plan.setArrivalDate(cursor.getString(cursor
				.getColumnIndex(planColumns[5])));
		plan.setUsualSleepTime(cursor.getString(cursor
				.getColumnIndex(planColumns[6])));
		plan.setUsualWakeTime(cursor.getString(cursor
				.getColumnIndex(planColumns[7])));
		plan.setStartDate(cursor.getString(cursor
				.getColumnIndex(planColumns[8])));
		plan.setNumDaysToAdjust(cursor.getInt(cursor
				.getColumnIndex(planColumns[9])));
		plan.setHoursToAdjustSleep(cursor.getDouble(cursor
				.getColumnIndex(planColumns[10])));
		return plan;
	}

	/**
	 * Same pattern as readPlan, but over resultColumns; the cursor position is left unchanged.
	 */
	private PlanResult readPlanResult(Cursor cursor) {
		PlanResult result = new PlanResult();
		result.setResultId(cursor.getLong(cursor.getColumnIndex(resultColumns[0])));
		result.setPlanId(cursor.getLong(cursor.getColumnIndex(resultColumns[1])));
		result.setDate(cursor.getString(cursor
				.getColumnIndex(resultColumns[2])));
		result.setTime(cursor.getString(cursor
				.getColumnIndex(resultColumns[3])));
		result.setAction(cursor.getString(cursor
				.getColumnIndex(resultColumns[4])));
		result.setActionId(cursor.getInt(cursor
				.getColumnIndex(resultColumns[5])));
		return result;
	}

	/**
	 * Hands the SQL and its bound arguments straight to the open database; the caller owns the
	 * returned cursor and must close it.
	 */
	public Cursor rawQuery(String query, String[] whereArgs) {
		return db.rawQuery(query, whereArgs);
	}

	/**
	 * planID is not put into the values, so the database assigns it; the row id that insert
	 * returns is then used to re-read the row, e.g. 7 gives the filter "planID = 7". If insert
	 * fails it returns -1, no row matches, and null is returned.
	 */
	public Plan insertPlan(String name, String departureCity,
			String destinationCity, String departureDate, String arrivalDate,
			String usualSleepTime, String usualWakeTime, String startDate,
			int numDays, double hours) {

		Cursor cursor;
		Plan plan = null;

		ContentValues values = new ContentValues();
		values.put(planColumns[1], name);
		values.put(planColumns[2], departureCity);
		values.put(planColumns[3], destinationCity);
		values.put(planColumns[4], departureDate);
		values.put(planColumns[5], arrivalDate);
		values.put(planColumns[6], usualSleepTime);
		values.put(planColumns[7], usualWakeTime);
		values.put(planColumns[8], startDate);
		values.put(planColumns[9], numDays);
		values.put(planColumns[10], hours);
		long id = db.insert(plansTable, null, values);
		cursor = db.query(plansTable, planColumns, planIdColumn + " = " + id,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			plan = readPlan(cursor);
		}
		cursor.close();
		return plan;
	}

	/**
	 * Overwrites every column except planID, then re-reads the row; returns null when no plan has
	 * that id.
	 */
	public Plan updatePlan(long planId, String name, String departureCity,
			String destinationCity, String departureDate, String arrivalDate,
			String usualSleepTime, String usualWakeTime, String startDate,
			int numDays, double hours) {

		Cursor cursor;
		Plan plan = null;

		ContentValues values = new ContentValues();
		values.put(planColumns[1], name);
		values.put(planColumns[2], departureCity);
		values.put(planColumns[3], destinationCity);
		values.put(planColumns[4], departureDate);
		values.put(planColumns[5], arrivalDate);
		values.put(planColumns[6], usualSleepTime);
		values.put(planColumns[7], usualWakeTime);
		values.put(planColumns[8], startDate);
		values.put(planColumns[9], numDays);
		values.put(planColumns[10], hours);
		db.update(plansTable, values, planIdColumn + " = " + planId, null);
		cursor = db.query(plansTable, planColumns, planIdColumn + " = " + planId,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			plan = readPlan(cursor);
		}
		cursor.close();
		return plan;
	}

	/**
	 * resultID is left to the database, and the returned row id is used to read the new result
	 * back, as in insertPlan.
	 */
	public PlanResult insertPlanResult(long planId, String date, String time,
			String action, int actionId) {

		Cursor cursor;
		PlanResult result = null;

		ContentValues values = new ContentValues();
		values.put(resultColumns[1], planId);
		values.put(resultColumns[2], date);
		values.put(resultColumns[3], time);
		values.put(resultColumns[4], action);
		values.put(resultColumns[5], actionId);
		long id = db.insert(resultsTable, null, values);
		cursor = db.query(resultsTable, resultColumns, resultIdColumn + " = " + id,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = readPlanResult(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Must be called before any query or write method.
	 */
	public void openDatabase() throws IOException {
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Changes only numDaysToAdjust and hoursToAdjustSleep, with no read-back; an unknown id
	 * updates no rows.
	 */
	public void updateAdjustment(long planId, int days, double hours) {
		ContentValues values = new ContentValues();
		values.put(planColumns[9], days);
		values.put(planColumns[10], hours);
		db.update(plansTable, values, planIdColumn + " = " + planId, null);
	}

	/**
	 * Changes only startDate; nothing is returned or re-read.
	 */
	public void updateStartDate(long planId, String date) {
		ContentValues values = new ContentValues();
		values.put(planColumns[8], date);
		db.update(plansTable, values, planIdColumn + " = " + planId, null);
	}

	/**
	 * Only the plan's id is used, and only the plans row is removed; result rows with the same
	 * planID stay until deletePlanResults is called.
	 */
	public void deletePlan(Plan plan) {
		long planId = plan.getId();
		db.delete(plansTable, planIdColumn + " = " + planId, null);
	}

	/**
	 * moveToFirst succeeds only when at least one row matched, so exists becomes true exactly when
	 * a plan with this id is stored.
	 */
	public boolean planExists(long planId) {
		Cursor cursor;
		boolean exists = false;
		cursor = db.query(plansTable, planColumns, planIdColumn + " = " + planId,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				exists = true;
				cursor.close();
			} else {
				cursor.close();
				exists = false;
			}
		} else {
			cursor.close();
			exists = false;
		}
		return exists;
	}

	/**
	 * The db field still refers to the closed database afterwards, so openDatabase must run again
	 * before further use.
	 */
	public void closeDatabase() {
		helper.close();
	}

	public void deletePlanResults(Plan plan) {
		long planId = plan.getId();
		db.delete(resultsTable, planIdColumn + " = " + planId, null);
	}

	/**
	 * Reports false whenever the plan row is gone, even if result rows with that planID remain;
	 * otherwise true when at least one plan_results row matches.
	 */
	public boolean hasPlanResults(long planId) {
		Cursor cursor;
		boolean result = false;
		if (!this.planExists(planId)) {
			result = false;
		} else {
			cursor = db.query(resultsTable, resultColumns, planIdColumn + " = "
					+ planId, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					result = true;
					cursor.close();
				} else {
					cursor.close();
					result = false;
				}
			} else {
				cursor.close();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns null when no plan has this id.
	 */
	public Plan getPlan(long planId) {
		Cursor cursor;
		Plan plan = null;
		cursor = db.query(plansTable, planColumns, planIdColumn + " = " + planId,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				plan = readPlan(cursor);
				cursor.close();
			} else {
				cursor.close();
			}
		} else {
			cursor.close();
		}
		return plan;
	}

	/**
	 * Returns every plan in the order the query yields, since no ordering is given; an empty table
	 * gives an empty list.
	 */
	public List getAllPlans() {
		Cursor cursor;
		List<Plan> plans = new ArrayList<Plan>();
		cursor = db.query(plansTable, planColumns, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Plan plan = readPlan(cursor);
				plans.add(plan);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return plans;
	}

	/**
	 * Collects every result row for one plan, with no ordering clause; a plan with no results
	 * gives an empty list.
	 */
	public List getPlanResults(long planId) {
		Cursor cursor;
		List<PlanResult> planResults = new ArrayList<PlanResult>();
		cursor = db.query(resultsTable, resultColumns, planIdColumn + " = "
				+ planId, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				PlanResult pr = readPlanResult(cursor);
				planResults.add(pr);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return planResults;
	}
}
