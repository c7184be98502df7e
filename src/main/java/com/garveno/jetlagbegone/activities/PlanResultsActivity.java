/*
 * Shows one stored travel plan's jet-lag adjustment schedule and lets the user pick a start date,
 * edit or delete the plan, and copy the schedule into a device calendar. On creation, loadPlan
 * reads the plan id from the intent and either shows results already stored for it, or parses the
 * plan's times, derives the day count and hourly sleep shift from two timezone-table lookups, and
 * starts a background task. buildSchedule turns the plan and the dose and time-zone preferences
 * into dated light and melatonin rows, which are sorted and saved; showResults reads them back
 * into three parallel lists for the list adapter. The calendar fields set by parseStoredDates are
 * shared by computeTimezoneShift, showIntro, showDatePicker and buildSchedule, so parseStoredDates
 * has to run first.
 */
package com.garveno.jetlagbegone.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.adapter.PlanResultsAdapter;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanResult;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.util.AppLog;
import com.garveno.jetlagbegone.util.DialogHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The map of action ids to drawable ids is a HashMap keyed by Integer, which this lint check would
 * otherwise flag.
 */
@SuppressLint("UseSparseArrays")
public class PlanResultsActivity extends Activity {
	/**
	 * Bound in showResults, once there are rows to show.
	 */
	private ListView resultsListView;

	PlanStore database;
	ProgressDialog progressDialog;
	/**
	 * Starts at -1 and stays there only if the activity has no intent; getIntExtra gives 0 when
	 * the extra is missing. computeTimezoneShift throws for any id of 0 or less.
	 */
	long planId = -1;
	Plan plan = new Plan();
	/**
	 * labels, descriptions and icons are parallel lists: index n of each describes the same row.
	 * showResults fills them together, and the adapter reads them by position.
	 */
	private List<String> labels = new ArrayList<String>();
	private List<String> descriptions = new ArrayList<String>();
	private List<Integer> icons = new ArrayList<Integer>();
	/**
	 * Maps each action id, as parsed from the string resources, to its drawable; filled by
	 * loadActionIcons.
	 */
	private Map<Integer, Integer> actionIcons = new HashMap<Integer, Integer>();
	private TextView introText;
	private TextView startDateLabel;
	EditText startDateField;
	/**
	 * Departure date and time. It anchors the date picker's range, and in local mode it is the
	 * lower bound for shifting times.
	 */
	Calendar baseCalendar = Calendar.getInstance();
	private Calendar arrivalCalendar = Calendar.getInstance();
	/**
	 * Parsed from a time-only string, so only HOUR_OF_DAY and MINUTE are read from these two.
	 */
	private Calendar sleepStartTime = Calendar.getInstance();
	private Calendar sleepEndTime = Calendar.getInstance();
	/**
	 * First day of the adjustment; day i of the schedule is this date plus i - 1 days.
	 */
	Calendar adjustedStart = Calendar.getInstance();
	/**
	 * Filled only by showResults. addToCalendar walks this list, so it exports nothing until
	 * showResults has loaded rows.
	 */
	private List<PlanResult> results = new ArrayList<PlanResult>();
	private View.OnClickListener dateClickListener = new PlanResultsClickListener(this);
	/**
	 * Kept so that loadPlan can cancel an earlier run before it starts a new one.
	 */
	AsyncTask<Void, Void, Void> scheduleTask;

	/**
	 * Unboxes the mapped drawable id. An action id with no entry gives null here and throws a
	 * NullPointerException.
	 */
	private int getActionIcon(int actionId) {
		return actionIcons.get(actionId);
	}

	/**
	 * Drops trailing zeros and then a bare trailing dot from the decimal text: 1.50 gives "1.5"
	 * and 2.0 gives "2". Text without a dot is returned unchanged.
	 */
	private String formatNumber(double value) {
		String stringValue = String.valueOf(value);
		return !(stringValue.indexOf(".") >= 0) ? stringValue : stringValue
				.replaceAll("0*$", "").replaceAll("\\.$", "");
	}

	public static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Reads the id, loads the plan, resets the hidden intro views and the lists, then picks
	 * between showing stored rows and computing new ones. It needs the layout set first, since it
	 * looks up views.
	 */
	private void loadPlan() {
		Intent intent = getIntent();
		if (intent != null) {
			// Read as an int under the plan-id column name; openEditPlan writes the extra the same
			// way.
			planId = intent.getIntExtra(getString(R.string.db_plan_colname_planid), 0);
		}

		try {
			database = new PlanStore(this);
			database.openDatabase();
		} catch (Exception e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
		
		// Runs even if opening the database failed above, since the catch only reports the error.
		plan = database.getPlan(planId);

		// A missing plan closes the activity without touching any view.
		if (plan == null) {
			AppLog.log("PlanResults - Attempted to view a plan that does not exist!");
			database.closeDatabase();
			finish();
		} else {
			// Checked before closing the store, because this decides which path runs below.
			boolean hasPlanResults = database.hasPlanResults(planId);
			database.closeDatabase();

			// The label, intro and date field stay hidden until showIntro decides whether a start
			// date applies.
			startDateLabel = (TextView) findViewById(R.id.planStartDateLabel);
			startDateLabel.setVisibility(View.GONE);
			introText = (TextView) findViewById(R.id.planResultsIntro);
			introText.setVisibility(View.GONE);
			startDateField = (EditText) findViewById(R.id.planStartDate);
			startDateField.setOnClickListener(dateClickListener);
			startDateField.setVisibility(View.GONE);

			actionIcons.clear();
			loadActionIcons();
			labels.clear();
			descriptions.clear();
			icons.clear();

			// Stored rows are shown directly. Otherwise the adjustment is computed first, so the
			// task starts with numDaysToAdjust and hoursToAdjustSleep already set on plan.
			if (hasPlanResults) {
				parseStoredDates();
				showResults();

			} else {

				parseStoredDates();

				computeTimezoneShift();

				// Cancelling with interruption allowed keeps two schedule tasks from running at
				// once.
				if (scheduleTask != null) {
					scheduleTask.cancel(true);
				}
				scheduleTask = new PlanResultsLoadTask(this).execute();
			}
		}

	}

	/**
	 * Persists the chosen start date string for the given plan. Any IOException goes to the crash
	 * handler instead of the caller.
	 */
	final void saveStartDate(long planIdIn, String startDate) {
		try {
			database = new PlanStore(this);
			database.openDatabase();

			database.updateStartDate(planIdIn, startDate);

			database.closeDatabase();
		} catch (IOException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Builds a date dialog for the clicked start-date field. The allowed range runs from
	 * numDaysToAdjust days before departure up to the departure itself.
	 */
	void showDatePicker(View view) {
		LayoutInflater layoutInflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewInflated = layoutInflater.inflate(
				R.layout.custom_dtpicker_date, ((ViewGroup) view.getParent()),
				false);
		builder.setView(viewInflated);
		Calendar calendarToUse = Calendar.getInstance();
		DatePicker datePicker = (DatePicker) viewInflated
				.findViewById(R.id.date_datepicker);

		String dateFormatToUse = getString(R.string.app_date_format);

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatToUse,
				Locale.CANADA);

		// Example: departure on the 10th with 3 days to adjust gives an earliest date of the 7th,
		// at the current hour and minute.
		Calendar minCalendar = (Calendar) baseCalendar.clone();
		minCalendar.add(Calendar.DAY_OF_MONTH, (plan.getNumDaysToAdjust() * -1));
		minCalendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY));
		minCalendar.set(Calendar.MINUTE, Calendar.getInstance().get(
				Calendar.MINUTE));
		// One second earlier, so the computed boundary instant itself falls inside the allowed
		// range.
		datePicker.setMinDate(minCalendar.getTimeInMillis() - 1000);
		datePicker.setMaxDate(baseCalendar.getTimeInMillis());

		String title = getString(R.string.dialog_choose_date);

		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.dialog_option_cancel),
				null);
		// The positive listener gets the formatter, the shared calendar and the field, so the
		// chosen date can be written back in the app's date format.
		builder.setPositiveButton(getString(R.string.dialog_option_select),
				new PlanResultsDateDialogListener(this, sdf, calendarToUse, view));

		// Stay zero when the field is empty. Otherwise they come from the field's text, parsed
		// with the same date format the dialog writes.
		int initYear = 0;
		int initMonth = 0;
		int initDay = 0;
		try {
			String date = ((EditText) view).getText().toString();
			if (!(date == null || date.isEmpty())) {
				initYear = toCalendar(sdf.parse(date)).get(Calendar.YEAR);
				initMonth = toCalendar(sdf.parse(date)).get(
						Calendar.MONTH);
				initDay = toCalendar(sdf.parse(date)).get(
						Calendar.DAY_OF_MONTH);
				calendarToUse.set(initYear, initMonth, initDay);
			}
		} catch (ParseException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
		// The change listener updates calendarToUse, which is the same object the positive-button
		// listener reads.
		datePicker.init(initYear, initMonth, initDay,
				new PlanResultsDateChangeListener(this, calendarToUse));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sorts in place with PlanDateComparator before saving, so rows are stored in that order.
	 */
	private void sortResults(List<PlanResult> resultsToSort) {
		Collections.sort(resultsToSort, new PlanDateComparator(this));
	}

	/**
	 * Appends one schedule row. For a light window that fits within one day, time holds "start -
	 * end" rather than a single time.
	 */
	private void addResult(List<PlanResult> resultsToAddTo, long planId,
			String date, String time, String action, int actionId) {
		PlanResult result = new PlanResult();
		result.setPlanId(planId);
		result.setDate(date);
		result.setTime(time);
		result.setAction(action);
		result.setActionId(actionId);
		resultsToAddTo.add(result);
	}

	/**
	 * Anchors the tutorial popup to the remove-plan action item.
	 */
	private void showTutorial() {
		DialogHelper.showTutorialPopup(this, null, R.id.action_plan_remove, "ACTIONITEM",
				getString(R.string.welcome_tutorial_planresults_title),
				getString(R.string.welcome_tutorial_planresults_message));
	}

	/**
	 * Passes the planId field as an int, matching loadPlan's getIntExtra; a long extra would not
	 * be found by getIntExtra.
	 */
	private void openEditPlan(Plan plan) {
		Intent intent = new Intent(this, EditPlanActivity.class);

		intent.putExtra(getString(R.string.db_plan_colname_planid), (int) planId);
		startActivity(intent);
	}

	/**
	 * Inserts every row through one open store. A failure stops the loop, so the rows after it are
	 * not saved.
	 */
	private void saveResults(List<PlanResult> resultsToSave) {
		try {
			database = new PlanStore(this);
			database.openDatabase();

			for (PlanResult result : resultsToSave) {
				database.insertPlanResult(result.getPlanId(), result.getDate(),
						result.getTime(), result.getAction(),
						result.getActionId());
			}

			database.closeDatabase();
		} catch (IOException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Fills the shared calendars from the plan's stored strings. Departure and arrival use "date,
	 * time", sleep and wake use time only, and the start date uses date only.
	 */
	private void parseStoredDates() {
		String dateFormat = getString(R.string.app_date_format);
		String timeFormat = getString(R.string.app_time_format);
		String dateTimeFormat = dateFormat + ", " + timeFormat;

		SimpleDateFormat sdfDateTime = new SimpleDateFormat(dateTimeFormat,
				Locale.CANADA);

		SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat,
				Locale.CANADA);
		SimpleDateFormat sdfTime = new SimpleDateFormat(timeFormat,
				Locale.CANADA);

		try {

			baseCalendar.setTime(sdfDateTime.parse(plan.getDepartureDate()));
			arrivalCalendar.setTime(sdfDateTime.parse(plan.getArrivalDate()));
			sleepStartTime.setTime(sdfTime.parse(plan.getUsualSleepTime()));
			sleepEndTime.setTime(sdfTime.parse(plan.getUsualWakeTime()));
			// An empty start date means the adjustment starts on the departure date.
			adjustedStart.setTime(TextUtils.isEmpty(plan.getStartDate()) ? baseCalendar.getTime()
					: sdfDate.parse(plan.getStartDate()));

		} catch (Exception e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Finds UTC offsets for the departure and destination places in the timezones table. From them
	 * it works out how many days to adjust and how many hours to move sleep each day, then stores
	 * both on the plan and in the database.
	 */
	private void computeTimezoneShift() {
		if (planId <= 0)
			throw new RuntimeException("INVALID PLAN ID " + planId + "!");

		if (plan == null)
			throw new RuntimeException("PLAN ID " + planId + " NOT FOUND!");

		try {

			database = new PlanStore(this);
			database.openDatabase();

			String departureCity = plan.getDepartureCity();
			String departureCountry = plan.getDepartureCity();
			String departureCityLike = "";
			String departureCountryLike = "";

			// The city filter is the text before the first comma, with spaces and apostrophes
			// removed; dropping apostrophes keeps the quoted SQL literal well formed.
			if (!(departureCity.isEmpty() || departureCity == null)) {
				departureCityLike = departureCity.split(",")[0]
						.replace(" ", "").replace("'", "");
			}

			// The country filter is the text after the first comma of the same string, and stays
			// empty when there is no comma.
			if (!(departureCountry.isEmpty() || departureCountry == null)
					&& departureCountry.contains(",")) {
				departureCountryLike = departureCountry.split(",")[1].replace(
						" ", "").replace("'", "");
			}

			// -999 marks "not found"; a real offset never has that value.
			double departureOffset = -999.0;

			// Both filters are substring LIKE matches. ORDER BY city with LIMIT 1 makes the pick
			// repeatable when several rows match.
			String query = "SELECT DISTINCT offset, city FROM timezones WHERE city LIKE '%"
					+ departureCityLike
					+ "%' AND country LIKE '%"
					+ departureCountryLike
					+ "%' ORDER BY city LIMIT 1;";

			Cursor cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				departureOffset = cursor.getDouble(0);
				cursor.close();
			} else {
				cursor.close();
				query = "SELECT DISTINCT offset, city FROM timezones WHERE country LIKE '%"
						+ departureCountryLike
						+ "%' ORDER BY city LIMIT 1;";
				cursor = database.rawQuery(query, null);
				if (cursor != null && cursor.moveToFirst()) {
					departureOffset = cursor.getDouble(0);
				}
				cursor.close();
			}

			String destinationCity = plan.getDestinationCity();
			String destinationCountry = plan.getDestinationCity();
			// These default to "Unknown" rather than empty, so a blank destination matches only
			// rows containing that text instead of every row.
			String destinationCityLike = "Unknown";
			String destinationCountryLike = "Unknown";

			if (!(destinationCity.isEmpty() || destinationCity == null)) {
				destinationCityLike = destinationCity
						.split(",")[0].replace(" ", "")
						.replace("'", "");
			}

			if (!(destinationCountry.isEmpty() || destinationCountry == null)
					&& destinationCountry.contains(",")) {
				destinationCountryLike = destinationCountry.split(",")[1]
						.replace(" ", "").replace("'", "");
			}

			double destinationOffset = -999.0;

			query = "SELECT DISTINCT offset, city FROM timezones WHERE city LIKE '%"
					+ destinationCityLike
					+ "%' AND country LIKE '%"
					+ destinationCountryLike
					+ "%' ORDER BY city LIMIT 1;";
			cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				destinationOffset = cursor.getDouble(0);
				cursor.close();
			} else {
				cursor.close();
				query = "SELECT DISTINCT offset, city FROM timezones WHERE country LIKE '%"
						+ destinationCountryLike
						+ "%' ORDER BY city LIMIT 1;";
				cursor = database.rawQuery(query, null);
				if (cursor != null && cursor.moveToFirst()) {
					destinationOffset = cursor.getDouble(0);
				}
				cursor.close();
			}

			// If either place was not found, the plan and stored adjustment are left as they were.
			if (destinationOffset == -999 || departureOffset == -999) {
				database.closeDatabase();
				return;
			}

			double difference = destinationOffset - departureOffset;
			// The earlier interval is negated, so moving sleep earlier is expressed as a negative
			// hour count.
			double sleepEarlierInterval = -1.0 * Double.parseDouble(getString(R.string.planresults_sleepearlier_interval));
			double sleepLaterInterval = Double.parseDouble(getString(R.string.planresults_sleeplater_interval));

			// Folds the difference into -12..12 hours. Example: destination +9 and departure -5
			// give 14, which becomes -10, a shift west of 10 hours.
			if (difference > 12)
				difference -= 24;
			else if (difference < -12)
				difference += 24;

			// A positive difference means the destination is ahead, so sleep moves earlier; zero
			// or negative moves it later.
			boolean earlier = (difference > 0);
			double hourToAdjust = earlier ? sleepEarlierInterval : sleepLaterInterval;

			// Both signs cancel inside abs, and the int cast drops any fraction. Example: a
			// difference of 7.5 with a 1-hour interval gives 7 days.
			int days = (int) Math.abs(difference / hourToAdjust);
			// Nine or more days of adjustment always shift sleep later
			if (days >= 9) {
				hourToAdjust = sleepLaterInterval;
			}
			plan.setNumDaysToAdjust(days);
			plan.setHoursToAdjustSleep(hourToAdjust);

			// No time difference means no schedule, so any stored rows are removed.
			if (difference == 0) {
				database.deletePlanResults(plan);
			}

			database.updateAdjustment(planId, days, hourToAdjust);

			database.closeDatabase();
		} catch (Exception e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Writes the intro text and shows the start-date field. It throws if numDaysToAdjust is still
	 * negative, and that RuntimeException is not caught by the ParseException handler.
	 */
	private void showIntro() {
		try {
			int days = plan.getNumDaysToAdjust();
			if (days < 0) {
				throw new RuntimeException("NUMDAYSTOADJUST NEVER SET!");
			}
			SimpleDateFormat sdfDate = new SimpleDateFormat(
					getString(R.string.app_date_format), Locale.CANADA);
			String introCaption = "";

			boolean noJetlag = false;
			// Zero days means there is no jet lag, and only the short no-jet-lag message is shown.
			switch (days) {
			case 0:
				noJetlag = true;
				break;
			default:
				noJetlag = false;
				break;
			}

			if (noJetlag) {
				introCaption = getString(R.string.planresults_intro_adjust_nojetlag);
			} else {

				// Number of days to adjust
				introCaption = getString(R.string.planresults_intro_adjust_prefix)
						+ String.valueOf(days) + ".";

				// How much it is changed
				String sleepHourStr = getString(R.string.planresults_intro_sleep_pattern_prefix);
				String sleepHourNum = "";
				// The size of the hourly change is shown without its sign; the sign only picks
				// "earlier" or "later" below.
				double sleepHourNumValue = Math.abs(plan
						.getHoursToAdjustSleep());

				sleepHourNum = formatNumber(sleepHourNumValue);
				sleepHourStr += sleepHourNum;

				// Exactly 1 takes the singular resource, and every other value the plural.
				if (sleepHourNumValue == 1.0) {
					sleepHourStr += getString(R.string.planresults_intro_sleep_pattern_hour);
				} else {
					sleepHourStr += getString(R.string.planresults_intro_sleep_pattern_hours);
				}

				// Going earlier or later (negative for earlier)
				double sleepDirection = plan.getHoursToAdjustSleep();
				if (sleepDirection < 0.0) {
					sleepHourStr += getString(R.string.planresults_intro_sleep_pattern_earlier);
				} else {
					sleepHourStr += getString(R.string.planresults_intro_sleep_pattern_later);
				}

				// What time zone the result is going to be in
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(this);

				// "1", and any value other than "2", is treated as Zulu; "2" is local.
				// buildSchedule and addToCalendar read this key the same way.
				String timezonePreference = preferences.getString(
						getString(R.string.pref_timezone_key), "1");

				String timezoneDescPrefix = getString(R.string.planresults_intro_timezone_prefix);
				String timezoneDescSuffix = getString(R.string.planresults_intro_timezone_suffix);
				String timezoneDesc = "";
				switch (timezonePreference) {
				// Zulu
				case "1":
					timezoneDesc = timezoneDescPrefix
							+ getString(R.string.pref_timezone_zulu);
					break;
				// Local
				case "2":
					timezoneDesc = timezoneDescPrefix
							+ getString(R.string.pref_timezone_local);
					break;
				default:
					timezoneDesc = timezoneDescPrefix
							+ getString(R.string.pref_timezone_zulu);
					break;
				}
				timezoneDesc += timezoneDescSuffix;

				// Add paragraph to intro
				String fullIntro = introCaption + "\n" + sleepHourStr;
				introCaption = fullIntro + "\n" + timezoneDesc;
			}

			introText.setText(introCaption);
			introText.setVisibility(View.VISIBLE);

			// A start date only matters when there are days to adjust.
			if (!noJetlag) {
				startDateLabel.setVisibility(View.VISIBLE);
				startDateField.setVisibility(View.VISIBLE);
			}

			String startDateStr = "";

			startDateStr = plan.getStartDate();

			// A stored date is parsed and reformatted with the same pattern, so the field shows it
			// in the app's date format.
			if (startDateStr == null || startDateStr.isEmpty()) {
				startDateField.setText(sdfDate.format(baseCalendar.getTime()));
			} else {
				startDateField.setText(sdfDate.format(sdfDate.parse(startDateStr)));
			}
			// Resets adjustedStart to a copy of the departure date-time.
			adjustedStart = (Calendar) baseCalendar.clone();
		} catch (ParseException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Shows the intro and the rows stored for the plan, then the tutorial popup. When the plan
	 * needs no adjustment, the stored rows are deleted after being read, so they are still listed
	 * this time.
	 */
	final void showResults() {
		try {
			showIntro();
			database = new PlanStore(this);
			database.openDatabase();
			results.clear();
			results = database.getPlanResults(plan.getId());

			if (plan.getNumDaysToAdjust() == 0) {
				database.deletePlanResults(plan);
			}

			database.closeDatabase();
			// With no rows, the list, its adapter and the tutorial are left untouched.
			if (results == null || results.isEmpty()) {
				return;
			}
			labels.clear();
			descriptions.clear();
			icons.clear();

			String resultDate = "";
			String resultTime = "";
			String resultAction = "";
			int resultActionId = 0;

			if (results != null) {
				for (PlanResult result : results) {

					resultDate = result.getDate();
					resultTime = result.getTime();
					resultAction = result.getAction();
					resultActionId = result.getActionId();

					resultDate = resultDate.trim();
					resultTime = resultTime.trim();
					resultAction = resultAction.trim();

					// The label is "date, time"; the action text becomes the description and the
					// action id picks the icon.
					resultDate += ", " + resultTime;

					labels.add(resultDate);
					descriptions.add(resultAction);
					icons.add(getActionIcon(resultActionId));
				}
			}

			PlanResultsAdapter resultsAdapter = new PlanResultsAdapter(this,
					labels, descriptions, icons);

			resultsListView = (ListView) findViewById(R.id.resultsListView);
			resultsListView.setAdapter(resultsAdapter);
			showTutorial();
			AppLog.log("PlanResults - Showed results for plan with ID "
					+ String.valueOf(planId) + ".");
		} catch (IOException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}
	}

	/**
	 * Replaces the plan's stored rows with a fresh schedule and saves it. Each adjustment day gets
	 * a light-seeking window, a light-avoiding window and, unless the dose preference is 0mg, one
	 * melatonin time, all placed relative to that day's shifted bedtime.
	 */
	final void buildSchedule() {
		String timeFormat = getString(R.string.app_time_format);
		String dateFormat = getString(R.string.app_date_format);

		SimpleDateFormat sdfTime = new SimpleDateFormat(timeFormat,
				Locale.CANADA);
		SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat,
				Locale.CANADA);
		SimpleDateFormat sdfDateTime = new SimpleDateFormat(dateFormat + ", "
				+ timeFormat, Locale.CANADA);

		String strActionSeekLightStart = getString(R.string.planresults_actiondesc_seeklight_start);
		String strActionSeekLightEnd = getString(R.string.planresults_actiondesc_seeklight_end);
		String strActionAvoidLightStart = getString(R.string.planresults_actiondesc_avoidlight_start);
		String strActionAvoidLightEnd = getString(R.string.planresults_actiondesc_avoidlight_end);
		String strActionTakeMelatonin05 = getString(R.string.planresults_actiondesc_melatonin_halfmg);
		String strActionTakeMelatonin3 = getString(R.string.planresults_actiondesc_melatonin_3mg);
		String strActionDepart = getString(R.string.planresults_actiondesc_depart);
		String strActionArriveZulu = getString(R.string.planresults_actiondesc_arrive_zulu);
		String strActionArriveLocal = getString(R.string.planresults_actiondesc_arrive_local);

		int actionIdSeekLightStart = Integer
				.parseInt(getString(R.string.planresults_actionid_seeklight_start));
		int actionIdSeekLightEnd = Integer
				.parseInt(getString(R.string.planresults_actionid_seeklight_end));
		int actionIdAvoidLightStart = Integer
				.parseInt(getString(R.string.planresults_actionid_avoidlight_start));
		int actionIdAvoidLightEnd = Integer
				.parseInt(getString(R.string.planresults_actionid_avoidlight_end));
		int actionIdTakeMelatonin = Integer
				.parseInt(getString(R.string.planresults_actionid_melatonin));
		int actionIdDepart = Integer
				.parseInt(getString(R.string.planresults_actionid_depart));
		int actionIdArrive = Integer
				.parseInt(getString(R.string.planresults_actionid_arrive));

		double seekLightDuration = Double.parseDouble(getString(R.string.planresults_seeklight_duration));
		double avoidLightDuration = Double.parseDouble(getString(R.string.planresults_avoidlight_duration));
		// All offsets and durations are hours in resource strings; each is converted to whole
		// minutes by multiplying by 60 and truncating.
		double takeHalf = Double.parseDouble(getString(R.string.planresults_takemelatonin_05mg_value_earlier));
		double takeHalfBehind = Double.parseDouble(getString(R.string.planresults_takemelatonin_05mg_value_later));
		double takeThree = Double.parseDouble(getString(R.string.planresults_takemelatonin_3mg_value_earlier));
		double takeThreeBehind = Double.parseDouble(getString(R.string.planresults_takemelatonin_3mg_value_later));
		double sleepEarlierLightSeek = Double.parseDouble(getString(R.string.planresults_seeklight_value_earlier));
		double sleepLaterLightSeek = Double.parseDouble(getString(R.string.planresults_seeklight_value_later));
		double sleepEarlierLightAvoid = Double.parseDouble(getString(R.string.planresults_avoidlight_value_earlier));
		double sleepLaterLightAvoid = Double.parseDouble(getString(R.string.planresults_avoidlight_value_later));

		double sleepEarlierInterval = -1.0 * Double.parseDouble(getString(R.string.planresults_sleepearlier_interval));
		double sleepLaterInterval = Double.parseDouble(getString(R.string.planresults_sleeplater_interval));

		List<PlanResult> resultsToSave = new ArrayList<PlanResult>();

		try {
			resultsToSave.clear();
			database = new PlanStore(this);
			database.openDatabase();

			// Old rows are deleted before anything is built. If the sign check below returns
			// early, the plan is left with no rows.
			if (database.hasPlanResults(planId))
				database.deletePlanResults(plan);
			database.closeDatabase();
		} catch (IOException e) {
			new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
		}

		int daysToAdjust = plan.getNumDaysToAdjust();
		double hourToAdjust = plan.getHoursToAdjustSleep();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		String melatoninDosePreference = preferences.getString(
				getString(R.string.pref_melatonin_dosage_key), "2");

		boolean noDose = false;
		boolean takeThreeDose = false;
		boolean takeHalfDose = false;

		// "1" means no melatonin and "3" the 3mg dose; "2" and any unknown value give the 0.5mg
		// dose.
		switch (melatoninDosePreference) {
		// 0mg
		case "1":
			noDose = true;
			takeThreeDose = false;
			takeHalfDose = false;
			break;
		// 0.5mg
		case "2":
			noDose = false;
			takeThreeDose = false;
			takeHalfDose = true;
			break;
		// 3mg
		case "3":
			noDose = false;
			takeThreeDose = true;
			takeHalfDose = false;
			break;
		default:
			noDose = false;
			takeThreeDose = false;
			takeHalfDose = true;
			break;
		}

		String timezonePreference = preferences
				.getString(getString(R.string.pref_timezone_key), "1");

		boolean useZulu = false;
		boolean useLocal = false;

		switch (timezonePreference) {
		case "1":
			useZulu = true;
			useLocal = false;
			break;
		case "2":
			useZulu = false;
			useLocal = true;
			break;
		default:
			useZulu = true;
			useLocal = false;
			break;
		}

		// Advancing sleep uses the "earlier" values, delaying it the "later" ones
		double lightSeekOffset;
		double lightAvoidOffset;
		double halfDoseOffset;
		double threeDoseOffset;
		double sleepInterval;

		// A zero shift produces nothing and returns before the sort and save.
		if (hourToAdjust < 0.0) {
			lightSeekOffset = sleepEarlierLightSeek;
			lightAvoidOffset = sleepEarlierLightAvoid;
			halfDoseOffset = takeHalf;
			threeDoseOffset = takeThree;
			sleepInterval = sleepEarlierInterval;
		} else if (hourToAdjust > 0.0) {
			lightSeekOffset = sleepLaterLightSeek;
			lightAvoidOffset = sleepLaterLightAvoid;
			halfDoseOffset = takeHalfBehind;
			threeDoseOffset = takeThreeBehind;
			sleepInterval = sleepLaterInterval;
		} else {
			return;
		}

		if (useZulu) {

			Calendar dep = (Calendar) baseCalendar.clone();
			Calendar arr = (Calendar) arrivalCalendar.clone();
			Calendar sleepAdjusted = null;

			// Departure and arrival are always the first two rows, at their stored times.
			addResult(resultsToSave, planId,
					sdfDate.format(dep.getTime()),
					sdfTime.format(dep.getTime()), strActionDepart,
					actionIdDepart);
			addResult(resultsToSave, planId,
					sdfDate.format(arr.getTime()),
					sdfTime.format(arr.getTime()), strActionArriveZulu,
					actionIdArrive);

			// Day i bedtime is adjustedStart plus i - 1 days, at the usual sleep time, moved by i
			// intervals. Example: usual 23:00 and an interval of -1 hour gives 22:00 on day 1 and
			// 21:00 on day 2.
			for (int i = 1; i <= daysToAdjust; i++) {

				sleepAdjusted = (Calendar) adjustedStart.clone();
				sleepAdjusted.add(Calendar.DATE, i - 1);
				sleepAdjusted.set(Calendar.HOUR_OF_DAY,
						sleepStartTime.get(Calendar.HOUR_OF_DAY));
				sleepAdjusted.set(Calendar.MINUTE,
						sleepStartTime.get(Calendar.MINUTE));
				sleepAdjusted
						.add(Calendar.MINUTE, (int) (60.0 * sleepInterval * i));

				Log.v("ADJ",
						"ZULU adjustedsleeptime" + i + " = "
								+ sdfDateTime.format(sleepAdjusted.getTime()));

				// The window starts at bedtime plus the offset and lasts seekLightDuration hours.
				Calendar seekLightStart = (Calendar) sleepAdjusted.clone();
				seekLightStart.add(Calendar.MINUTE,
						(int) (60.0 * lightSeekOffset));
				Calendar seekLightEnd = (Calendar) seekLightStart.clone();
				seekLightEnd.add(Calendar.MINUTE,
						(int) (60.0 * seekLightDuration));

				// A window within one calendar date becomes one row with "start - end". One that
				// crosses midnight becomes separate start and end rows, each with its own date.
				if (sdfDate.format(seekLightStart.getTime()).equals(
						sdfDate.format(seekLightEnd.getTime()))) {

					// addToCalendar splits on '-' to recover this end time, so the date and time
					// formats must not contain '-'.
					String time = sdfTime.format(seekLightStart.getTime())
							+ " - "
							+ sdfTime.format(seekLightEnd.getTime());
					addResult(resultsToSave, planId,
							sdfDate.format(seekLightStart.getTime()), time,
							strActionSeekLightStart, actionIdSeekLightStart);
				} else {
					addResult(resultsToSave, planId, sdfDate
							.format(seekLightStart.getTime()), sdfTime
							.format(seekLightStart.getTime()),
							strActionSeekLightStart, actionIdSeekLightStart);
					addResult(resultsToSave, planId, sdfDate
							.format(seekLightEnd.getTime()), sdfTime
							.format(seekLightEnd.getTime()),
							strActionSeekLightEnd, actionIdSeekLightEnd);
				}

				Calendar avoidLightStart = (Calendar) sleepAdjusted.clone();
				avoidLightStart.add(Calendar.MINUTE,
						(int) (60.0 * lightAvoidOffset));
				Calendar avoidLightEnd = (Calendar) avoidLightStart.clone();
				avoidLightEnd.add(Calendar.MINUTE,
						(int) (60.0 * (avoidLightDuration)));

				if (sdfDate.format(avoidLightStart.getTime()).equals(
						sdfDate.format(avoidLightEnd.getTime()))) {

					String time = sdfTime.format(avoidLightStart.getTime())
							+ " - "
							+ sdfTime.format(avoidLightEnd.getTime());

					addResult(resultsToSave, planId,
							sdfDate.format(avoidLightStart.getTime()), time,
							strActionAvoidLightStart,
							actionIdAvoidLightStart);
				} else {
					addResult(resultsToSave, planId, sdfDate
							.format(avoidLightStart.getTime()), sdfTime
							.format(avoidLightStart.getTime()),
							strActionAvoidLightStart,
							actionIdAvoidLightStart);
					addResult(resultsToSave, planId, sdfDate
							.format(avoidLightEnd.getTime()), sdfTime
							.format(avoidLightEnd.getTime()),
							strActionAvoidLightEnd, actionIdAvoidLightEnd);
				}

				// The dose time is bedtime plus the offset for the chosen dose; only one dose row
				// is added per day.
				Calendar melatoninTime = (Calendar) sleepAdjusted.clone();

				if (!noDose) {
					if (takeHalfDose) {
						melatoninTime.add(Calendar.MINUTE,
								(int) (60.0 * halfDoseOffset));
						addResult(resultsToSave, planId,
								sdfDate.format(melatoninTime.getTime()),
								sdfTime.format(melatoninTime.getTime()),
								strActionTakeMelatonin05,
								actionIdTakeMelatonin);
					} else if (takeThreeDose) {
						melatoninTime.add(Calendar.MINUTE,
								(int) (60.0 * threeDoseOffset));
						addResult(resultsToSave, planId,
								sdfDate.format(melatoninTime.getTime()),
								sdfTime.format(melatoninTime.getTime()),
								strActionTakeMelatonin3,
								actionIdTakeMelatonin);
					}
				}

			}
		} else if (useLocal) {
			// Total hours the schedule moves over the whole adjustment. Example: 3 days at 1 hour
			// each gives 3.
			double hoursToRemoveAfterArrival = 0;

			hoursToRemoveAfterArrival = plan.getNumDaysToAdjust()
					* (Math.abs(sleepInterval));

			Calendar arr = (Calendar) arrivalCalendar.clone();
			// In local mode the arrival label ends with the arrival time itself.
			String arrivalTitle = strActionArriveLocal
					+ sdfTime.format(arr.getTime()) + ".";
			Calendar dep = (Calendar) baseCalendar.clone();
			Calendar sleepAdjusted = null;

			addResult(resultsToSave, planId,
					sdfDate.format(dep.getTime()),
					sdfTime.format(dep.getTime()), strActionDepart,
					actionIdDepart);
			addResult(resultsToSave, planId, sdfDate.format(arr.getTime()),
					sdfTime.format(arr.getTime()), arrivalTitle,
					actionIdArrive);

			for (int i = 1; i <= daysToAdjust; i++) {

				sleepAdjusted = (Calendar) adjustedStart.clone();
				sleepAdjusted.add(Calendar.DATE, i - 1);
				sleepAdjusted.set(Calendar.HOUR_OF_DAY,
						sleepStartTime.get(Calendar.HOUR_OF_DAY));
				sleepAdjusted.set(Calendar.MINUTE,
						sleepStartTime.get(Calendar.MINUTE));
				sleepAdjusted
						.add(Calendar.MINUTE, (int) (60.0 * sleepInterval * i));

				Calendar seekLightStart = (Calendar) sleepAdjusted.clone();
				seekLightStart.add(Calendar.MINUTE,
						(int) (60.0 * lightSeekOffset));
				Calendar seekLightEnd = (Calendar) seekLightStart.clone();
				seekLightEnd.add(Calendar.MINUTE,
						(int) (60.0 * seekLightDuration));

				// A time after departure and at or after arrival is pushed later by
				// hoursToRemoveAfterArrival. Example: with a 3-hour total, 15:00 on a day after
				// arrival becomes 18:00.
				if (seekLightStart.compareTo(baseCalendar) > 0
						&& seekLightStart.compareTo(arrivalCalendar) >= 0) {
					seekLightStart.add(Calendar.MINUTE,
							(int) (60.0 * hoursToRemoveAfterArrival));
				}

				if (seekLightEnd.compareTo(baseCalendar) > 0
						&& seekLightEnd.compareTo(arrivalCalendar) >= 0) {
					seekLightEnd.add(Calendar.MINUTE,
							(int) (60.0 * hoursToRemoveAfterArrival));
				}

				// The same-date test runs after the shift, so a shift can split a window into
				// separate start and end rows.
				if (sdfDate.format(seekLightStart.getTime()).equals(
						sdfDate.format(seekLightEnd.getTime()))) {

					String time = sdfTime.format(seekLightStart.getTime())
							+ " - "
							+ sdfTime.format(seekLightEnd.getTime());
					addResult(resultsToSave, planId,
							sdfDate.format(seekLightStart.getTime()), time,
							strActionSeekLightStart, actionIdSeekLightStart);
				} else {
					addResult(resultsToSave, planId, sdfDate
							.format(seekLightStart.getTime()), sdfTime
							.format(seekLightStart.getTime()),
							strActionSeekLightStart, actionIdSeekLightStart);
					addResult(resultsToSave, planId, sdfDate
							.format(seekLightEnd.getTime()), sdfTime
							.format(seekLightEnd.getTime()),
							strActionSeekLightEnd, actionIdSeekLightEnd);
				}

				Calendar avoidLightStart = (Calendar) sleepAdjusted.clone();
				avoidLightStart.add(Calendar.MINUTE,
						(int) (60.0 * lightAvoidOffset));
				Calendar avoidLightEnd = (Calendar) avoidLightStart.clone();
				avoidLightEnd.add(Calendar.MINUTE,
						(int) (60.0 * (avoidLightDuration)));

				if (avoidLightStart.compareTo(baseCalendar) > 0
						&& avoidLightStart.compareTo(arrivalCalendar) >= 0) {
					avoidLightStart.add(Calendar.MINUTE,
							(int) (60.0 * hoursToRemoveAfterArrival));
				}

				if (avoidLightEnd.compareTo(baseCalendar) > 0
						&& avoidLightEnd.compareTo(arrivalCalendar) >= 0) {
					avoidLightEnd.add(Calendar.MINUTE,
							(int) (60.0 * hoursToRemoveAfterArrival));
				}
				if (sdfDate.format(avoidLightStart.getTime()).equals(
						sdfDate.format(avoidLightEnd.getTime()))) {

					String time = sdfTime.format(avoidLightStart.getTime())
							+ " - "
							+ sdfTime.format(avoidLightEnd.getTime());
					addResult(resultsToSave, planId,
							sdfDate.format(avoidLightStart.getTime()), time,
							strActionAvoidLightStart,
							actionIdAvoidLightStart);
				} else {
					addResult(resultsToSave, planId, sdfDate
							.format(avoidLightStart.getTime()), sdfTime
							.format(avoidLightStart.getTime()),
							strActionAvoidLightStart,
							actionIdAvoidLightStart);
					addResult(resultsToSave, planId, sdfDate
							.format(avoidLightEnd.getTime()), sdfTime
							.format(avoidLightEnd.getTime()),
							strActionAvoidLightEnd, actionIdAvoidLightEnd);
				}

				Calendar melatoninTime = (Calendar) sleepAdjusted.clone();

				if (!noDose) {
					if (takeHalfDose) {
						melatoninTime.add(Calendar.MINUTE,
								(int) (60.0 * halfDoseOffset));

						// Melatonin times get the same post-arrival shift as the light windows.
						if (melatoninTime.compareTo(baseCalendar) > 0
								&& melatoninTime
										.compareTo(arrivalCalendar) >= 0) {
							melatoninTime.add(Calendar.MINUTE,
									(int) (60.0 * hoursToRemoveAfterArrival));
						}

						addResult(resultsToSave, planId,
								sdfDate.format(melatoninTime.getTime()),
								sdfTime.format(melatoninTime.getTime()),
								strActionTakeMelatonin05,
								actionIdTakeMelatonin);
					} else if (takeThreeDose) {
						melatoninTime.add(Calendar.MINUTE,
								(int) (60.0 * threeDoseOffset));

						if (melatoninTime.compareTo(baseCalendar) > 0
								&& melatoninTime
										.compareTo(arrivalCalendar) >= 0) {
							melatoninTime.add(Calendar.MINUTE,
									(int) (60.0 * hoursToRemoveAfterArrival));
						}

						addResult(resultsToSave, planId,
								sdfDate.format(melatoninTime.getTime()),
								sdfTime.format(melatoninTime.getTime()),
								strActionTakeMelatonin3,
								actionIdTakeMelatonin);
					}
				}
			}

		}

		// Rows are sorted before saving, so the stored order does not depend on the order they
		// were built.
		sortResults(resultsToSave);
		saveResults(resultsToSave);
	}

	/**
	 * Pairs the drawables with action ids by array index; both arrays must keep the same order and
	 * length. If two resources give the same id, the later pair wins.
	 */
	private void loadActionIcons() {
		int[] icons = new int[]{R.drawable.ic_launcher,
				R.drawable.ic_result_seeklight_start,
				R.drawable.ic_result_seeklight_end,
				R.drawable.ic_result_avoidlight_start,
				R.drawable.ic_result_avoidlight_end,
				R.drawable.ic_result_melatonin, R.drawable.ic_result_depart,
				R.drawable.ic_result_arrive};

		int[] actionIds = new int[]{
				Integer.parseInt(getString(R.string.planresults_actionid_null)),
				Integer
						.parseInt(getString(R.string.planresults_actionid_seeklight_start)),
				Integer
						.parseInt(getString(R.string.planresults_actionid_seeklight_end)),
				Integer
						.parseInt(getString(R.string.planresults_actionid_avoidlight_start)),
				Integer
						.parseInt(getString(R.string.planresults_actionid_avoidlight_end)),
				Integer
						.parseInt(getString(R.string.planresults_actionid_melatonin)),
				Integer.parseInt(getString(R.string.planresults_actionid_depart)),
				Integer.parseInt(getString(R.string.planresults_actionid_arrive))};

		if (actionIcons == null)
			return;
		actionIcons.clear();
		for (int i = 0; i < icons.length; i++) {
			actionIcons.put(actionIds[i], icons[i]);
		}

	}

	/**
	 * Lists the visible device calendars in id order and shows them as a dialog. Without any, it
	 * shows a message with only a cancel button.
	 */
	private void showCalendarPicker() {
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		String[] projection = new String[]{CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};

		String selection = "visible = 1";
		String sortOrder = "_id ASC";

		ContentResolver contentResolver = getContentResolver();
		long calId = 0;
		String calName;
		Cursor cur = contentResolver.query(uri, projection, selection, null,
				sortOrder);
		List<String> calNames = new ArrayList<String>();
		List<Long> calIds = new ArrayList<Long>();
		if (cur != null && cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				calId = cur.getLong(0);
				String accountName = cur.getString(1).trim();
				calName = cur.getString(2).trim();

				// When the calendar name matches its account name, the account is shown once
				// instead of "account - account".
				if (accountName.equals(calName)) {
					calNames.add(accountName);
				} else {
					calNames.add(accountName + " - " + calName);
				}
				// calNames and calIds stay index-aligned, so the listener can map a tapped
				// position back to its calendar id.
				calIds.add(calId);
				cur.moveToNext();
			}
		}
		cur.close();

		if (calIds.isEmpty()) {
			TextView textView = new TextView(this);
			textView.setText(getString(R.string.dialog_no_calendars_found));
			textView.setPadding(10, 10, 10, 10);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18.0f);

			String title = getString(R.string.planresults_chooseacalendar_title);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setView(textView);
			builder.setCancelable(false);
			builder.setNegativeButton(getString(R.string.dialog_option_cancel),
					null);

			builder.create().show();
		} else {
			String title = getString(R.string.planresults_chooseacalendar_title);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setItems(calNames.toArray(new CharSequence[calNames.size()]),
					new PlanResultsItemClickListener(this, calIds));
			builder.setNegativeButton(getString(R.string.dialog_option_cancel),
					null);

			builder.create().show();
		}
	}

	/**
	 * Inserts one event per loaded row into the given calendar. A row that already has an event
	 * with the same start and end times and a title starting with the plan name is skipped; when
	 * there are several such events, only the first is kept.
	 */
	public void addToCalendar(long calId) {

		String title;
		String description;
		long startMillis;
		long endMillis;

		ContentResolver contentResolver = getContentResolver();

		for (PlanResult result : results) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			String timezonePreference = preferences.getString(
					getString(R.string.pref_timezone_key), "1");
			TimeZone tz;
			// Zulu, the default, stores UTC as the event zone; local stores the device's default
			// zone.
			switch (timezonePreference) {
			case "1":
				tz = TimeZone.getTimeZone("UTC");
				break;
			case "2":
				tz = TimeZone.getDefault();
				break;
			default:
				tz = TimeZone.getTimeZone("UTC");
				break;
			}
			ContentValues values = new ContentValues();
			title = plan.getName() + " - " + result.getAction();
			description = "";
			values.put(CalendarContract.Events.TITLE, title);
			values.put(CalendarContract.Events.DESCRIPTION, description);
			values.put(CalendarContract.Events.HAS_ALARM, 1);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
			values.put(CalendarContract.Events.CALENDAR_ID, calId);

			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			try {
				String dateFormat = getString(R.string.app_date_format);
				String timeFormat = getString(R.string.app_time_format);
				String dateTimeFormat = dateFormat + ", " + timeFormat;
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(
						dateTimeFormat, Locale.CANADA);

				String eventDateTime = result.getDate() + ", "
						+ result.getTime();

				// A row without '-' becomes an event with no length. Otherwise "date, 21:00 -
				// 23:00" splits into a start of "date, 21:00" and an end of "date, 23:00", built
				// from the start's date.
				if (!eventDateTime.contains("-")) {
					startTime.setTime(sdfDateTime.parse(eventDateTime));
					endTime = (Calendar) startTime.clone();
				} else {
					String[] pieces = eventDateTime.split("-");

					String beginDateTime = pieces[0].trim();
					String endDate = beginDateTime.split(",")[0].trim();
					String endTimeStr = pieces[1].trim();
					endDate += ", " + endTimeStr;
					startTime.setTime(sdfDateTime.parse(beginDateTime));
					endTime.setTime(sdfDateTime.parse(endDate));
				}
			} catch (Exception e) {
				new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
			}

			startMillis = startTime.getTimeInMillis();
			endMillis = endTime.getTimeInMillis();

			values.put(CalendarContract.Events.DTSTART, startMillis);
			values.put(CalendarContract.Events.DTEND, endMillis);

			Cursor cursor = null;

			Uri uri = CalendarContract.Events.CONTENT_URI;
			String[] projection = new String[]{CalendarContract.Events._ID,
					CalendarContract.Events.DTSTART,
					CalendarContract.Events.DTEND};

			// The title is matched with LIKE on the plan name followed by %, so any event of this
			// plan with the same start and end counts as a match.
			String selection = CalendarContract.Events.CALENDAR_ID + " = "
					+ calId + " AND " + CalendarContract.Events.TITLE
					+ " LIKE ? AND "
					+ CalendarContract.Events.DTSTART + " = " + startMillis
					+ " AND " + CalendarContract.Events.DTEND + " = "
					+ endMillis;

			cursor = getContentResolver().query(uri, projection, selection,
					new String[]{plan.getName() + "%"}, null);

			if (cursor != null && cursor.moveToFirst()) {
				// Exactly one match means the event already exists, so nothing is inserted.
				if (cursor.getCount() == 1) {
					cursor.close();
					continue;
				} else if (cursor.getCount() > 1) {
					// Steps past the first match and deletes every later one, so exactly one copy
					// remains.
					cursor.moveToNext();

					while (!cursor.isAfterLast()) {
						long eventIdToDelete = cursor.getLong(0);
						getContentResolver().delete(
								CalendarContract.Events.CONTENT_URI,
								CalendarContract.Events._ID + " = "
										+ eventIdToDelete, null);
						cursor.moveToNext();
					}

					cursor.close();
					continue;
				}
			}

			cursor.close();
			contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
			AppLog.log("PlanResults - Added plan results for plan ID "
					+ String.valueOf(planId) + " to calendar.");
		}
	}

	/**
	 * Asks before deleting. The yes button hands the plan to PlanResultsDeleteClickListener; no
	 * simply closes the dialog.
	 */
	public void confirmDelete(Plan plan) {
		
		String title = getString(R.string.planresults_confirm_plan_delete_title);
		String message = getString(R.string.planresults_confirm_plan_delete_msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.dialog_option_no), null);
		builder.setPositiveButton(getString(R.string.dialog_option_yes),
				new PlanResultsDeleteClickListener(this, plan));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_results);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Sets a process-wide default handler, so uncaught exceptions on any thread go to
		// CrashHandler from now on.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PlanResultsActivity.this));

		// Runs after setContentView, because loadPlan looks up views in this layout.
		loadPlan();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.plan_results, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// For the action bar's MenuBuilder, calls the hidden setOptionalIconsVisible through
		// reflection, so overflow items show their icons. If the method does not exist, menus
		// simply keep their default look.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {

				} catch (Exception e) {
					new CrashHandler(this).uncaughtException(Thread.currentThread(), e);
				}
			}
		}

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent for later getIntent calls. loadPlan is private and called only
		// from onCreate, so this alone does not reload the plan.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity; the other items open settings or about, or act on the current
		// plan.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		case R.id.action_settings: {
			Intent preferencesIntent = new Intent(this, SettingsActivity.class);
			startActivity(preferencesIntent);
			return true;
		}
		case R.id.action_about: {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			return true;
		}
		case R.id.action_plan_remove: {
			confirmDelete(plan);
			return true;
		}
		case R.id.action_plan_edit: {
			openEditPlan(plan);
			return true;

		}
		case R.id.action_plan_addtocalendar: {
			showCalendarPicker();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
