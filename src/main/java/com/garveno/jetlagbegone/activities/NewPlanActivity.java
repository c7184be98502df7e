package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.util.AppLog;
import com.garveno.jetlagbegone.util.DialogHelper;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.views.FloatingHintAutoCompleteTextView;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple class that controls the functioning of the activity/view behind the "Create New Plan" screen
 * A unique feature of this screen is the presence of input fields with autocompletion (location search
 * control)
 *
 */
public class NewPlanActivity extends Activity {

	/**
	 * An AsyncTask to perform asynchronous loading of data. Unused in this class
	 */
	AsyncTask loadTask;

	/**
	 * An autocompletion textview that contains the name of the departure location for a new flight
	 */
	FloatingHintAutoCompleteTextView departureCity;

	/**
	 * An autocompletion textview that contains the name of the arrival location for a new flight
	 */
	FloatingHintAutoCompleteTextView destinationCity;

	/**
	 * An autocompletion textview that contains the name of the plan. Only used in current class
	 */
	private FloatingHintAutoCompleteTextView planName;

	/**
	 * An autocompletion textview that contains the name of the departure date. Viewable by only the helper classes
	 */
	FloatingHintAutoCompleteTextView departureDate;

	/**
	 * An autocompletion textview that contains the user's usual day-time wake time. Viewable by only
	 * the helper classes
	 */
	FloatingHintAutoCompleteTextView wakeTime;

	/**
	 * An autocompletion textview that contains the name of the arrival date. Viewable by only the helper classes
	 */
	FloatingHintAutoCompleteTextView arrivalDate;

	/**
	 * An autocompletion textview that contains the user's usual day-time sleep time. Viewable by only
	 * the helper classes
	 */
	FloatingHintAutoCompleteTextView sleepTime;

	/**
	 * A button whose event listener the {@link #createPlanListener}
	 */
	private Button createPlanButton;

	/**
	 * A Calendar object that holds the departure date and time of a plan. Usable by only the helper classes
	 */
	Calendar departureCalendar = Calendar.getInstance();

	/**
	 * A Calendar object that holds the arrival date and time of a plan. Usable by only the helper classes
	 */
	Calendar arrivalCalendar = Calendar.getInstance();

	/**
	 * A Calendar object that holds the usual day-time sleep time of a plan. Usable by only the helper classes
	 */
	Calendar sleepCalendar = Calendar.getInstance();

	/**
	 * A Calendar object that holds the usual day-time wake time of a plan. Usable by only the helper classes
	 */
	Calendar wakeCalendar = Calendar.getInstance();

	/**
	 * A Map object that is used to store location names (from the autocompletion list) and their database
	 * entries, which may be different since some locations have the same name in the database
	 */
	Map<String, String> suggestionMap = new HashMap<String, String>();

	/**
	 * A plan object that is populated using data gathered from the other fields in this view
	 */
	private Plan plan = new Plan();

	/**
	 * The planId of the newly created plan. During object creation, it is initialized to -1, and is updated
	 * upon successful creation of this new plan
	 */
	private long planId = -1;

    /**
	 * A plan store instance that is used to manage plan data in the sqlite database
	 */
	private PlanStore db;

	/**
	 * OnClickListener which helper class {@link NewPlanSaveClickListener} implements for the
	 * {@link #createPlanButton}
	 */
	private View.OnClickListener createPlanListener = new NewPlanSaveClickListener (this);

	/**
	 * OnItemClickListener which helper class {@link NewPlanDeptItemClickListener} implements for the
	 * {@link #departureCity}
	 */
	private AdapterView.OnItemClickListener departureSuggestionListener = new NewPlanDeptItemClickListener(this);

	/**
	 * OnItemClickListener which helper class {@link NewPlanDestItemClickListener} implements for the
	 * {@link #destinationCity}
	 */
	private AdapterView.OnItemClickListener destinationSuggestionListener = new NewPlanDestItemClickListener(this);

	/**
	 * TextWatcher which helper class {@link DepartureTextWatcher} implements for the
	 * {@link #departureCity}
	 */
	private TextWatcher departureWatcher = new DepartureTextWatcher(this);

	/**
	 * TextWatcher which helper class {@link DestinationTextWatcher} implements for the
	 * {@link #destinationCity}
	 */
	private TextWatcher destinationWatcher = new DestinationTextWatcher(this);

	/**
	 * Click listener which helper class {@link NewPlanDateClickListener} implements for the
	 * departure date and arrival date fields in the view
	 */
	private View.OnClickListener dateClickListener = new NewPlanDateClickListener(this);

	/**
	 * Click listener which helper class {@link NewPlanTimeClickListener} implements for the
	 * usual sleep time and usual wake time fields
	 */
	private View.OnClickListener timeClickListener = new NewPlanTimeClickListener(this);

	/**
	 * Method that displays an alert for the user suggestng how to load sample data
	 */
	private void showTryExampleHint () {
		String title 		= getString(R.string.welcome_tutorial_newplan_title);
		String message 		= getString(R.string.welcome_tutorial_newplan_message);
		DialogHelper.showTutorialPopup(this, null, R.id.action_plan_tryexample, "ACTIONITEM", title, message);
	}

	/**
	 * Method that controls the keyboard popup behaviour depending on the preference
	 */
	private void applyKeyboardMode () {
		String key 	= getString(R.string.pref_keyboard_popup_key);
		boolean value = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false); // Defaults to hidden

		// Only a false preference changes the window; when it is true, the current soft input mode
		// is left as it is.
		if (!value) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * Method that sets up views/input controls upon loading the activity
	 */
	private void initViews() {
		// Drops suggestions kept from any earlier initialization of this activity.
		suggestionMap.clear(); // Reset the lookup of autocompletion entries

		applyKeyboardMode(); // Hide keyboard unless preference says otherwise

		// Set up plan name field
		planName = (FloatingHintAutoCompleteTextView) findViewById(R.id.planNameLine);

		// Set up departure location field
		departureCity = (FloatingHintAutoCompleteTextView) findViewById(R.id.departureCity);
		departureCity.setThreshold(1); // Only trigger autocomplete suggestion list after 1 (one) character is input
		departureCity.addTextChangedListener(departureWatcher);
		departureCity.setOnItemClickListener(departureSuggestionListener);

		// Set up destination location field
		destinationCity = (FloatingHintAutoCompleteTextView) findViewById(R.id.destinationCity);
		destinationCity.setThreshold(1); // Only trigger autocomplete suggestion list after 1 (one) character is input
		destinationCity.addTextChangedListener(destinationWatcher);
		destinationCity.setOnItemClickListener(destinationSuggestionListener);

		// Set up departure date field; clicking the field triggers a date/time picker dialog
		departureDate = (FloatingHintAutoCompleteTextView) findViewById(R.id.departureDate);
		departureDate.setOnClickListener(dateClickListener);

		// Set up arrival date field; clicking the field triggers a date/time picker dialog
		arrivalDate = (FloatingHintAutoCompleteTextView) findViewById(R.id.arrivalDate);
		// Both date fields share one listener, and both time fields below share another.
		arrivalDate.setOnClickListener(dateClickListener);

		// Set up sleep time field; clicking the field triggers a time picker dialog
		sleepTime = (FloatingHintAutoCompleteTextView) findViewById(R.id.usualSleepTime);
		sleepTime.setOnClickListener(timeClickListener);

		// Set up wake time field; clicking the field triggers a time picker dialog
		wakeTime = (FloatingHintAutoCompleteTextView) findViewById(R.id.usualWakeTime);
		wakeTime.setOnClickListener(timeClickListener);

		// Set up save plan button
		createPlanButton = (Button) findViewById(R.id.btnCreatePlan);
		createPlanButton.setOnClickListener(createPlanListener);

		AppLog.log("NewPlan - Opened window to create new plan.");
	}

	/**
	 * Method that overrides default back button (and navigation up) behaviour to a custom action
	 */
	@Override
	public void onBackPressed() {
		handleExit();
	}

	/**
	 * Method that handles user-triggered transition away from the new plan view. Checks to see if any data
	 * has been input, and if so, throws an alert to warn the user that a plan is unsaved. If not, returns
	 * to the previous activity
	 */
	private void handleExit () {
		// isBlank does not trim, so a field holding only spaces counts as entered data and
		// triggers the unsaved-plan prompt.
		if (isBlank(planName.getText().toString())
				&& isBlank(departureCity.getText().toString())
				&& isBlank(destinationCity.getText().toString())
				&& isBlank(departureDate.getText().toString())
				&& isBlank(arrivalDate.getText().toString())
				&& isBlank(sleepTime.getText().toString())
				&& isBlank(wakeTime.getText().toString()))  {
			finish ();
		} else {
			String title 	= getString(R.string.error_plan_not_saved_title);
			String message 	= getString(R.string.error_plan_not_saved_msg);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle	(title);
			builder.setMessage	(message);

			builder.setCancelable(false); // Prevent user from clicking outside dialog to dismiss it

			// "No" click just dismisses the dialog
			builder.setNegativeButton(R.string.dialog_option_no, null);

			// "Yes" click is handled by the helper listener
			builder.setPositiveButton(getString(R.string.dialog_option_yes), new NewPlanCancelClickListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Method that populates the view's input controls with example data. Users trigger this feature from the app
	 * bar (overflow menu). The data used for this feature is found in string resources
	 */
	private void fillExamplePlan () {
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to this window can supply the token; planName is used.
		imm.hideSoftInputFromWindow(planName.getWindowToken(), 0);

		// Fetch the user's timezone preference
		SharedPreferences prefs 	= PreferenceManager.getDefaultSharedPreferences(this);
		String key 					= getString(R.string.pref_timezone_key);
		// Stored as a string. "1" selects the zulu example times and "2" the local ones. Any other
		// value leaves both flags false, so departure and arrival keep the current hour and
		// minute.
		String value 				= prefs.getString(key, "1");	// Defaults to 1 if key is missing

		boolean isZulu 				= false;
		boolean isLocal 			= false;

		switch (value) {
		case "1": 	isZulu = true;
		break;
		case "2": 	isLocal = true;
		break;
		}

		// Fill in fields with example data, fetched from resources
		planName.setText(getString(R.string.planexample_planname));
		departureCity.setText(getString(R.string.planexample_deptcity));
		destinationCity.setText(getString(R.string.planexample_destcity));

		// Set a somewhat common date and time format to use in this screen
		String dateFormat 	= getString(R.string.app_date_format);		// Date-only format
		String timeFormat 	= getString(R.string.app_time_format);		// Time-only format
		SimpleDateFormat sdf_dateandtime = new SimpleDateFormat(dateFormat + ", " + timeFormat, java.util.Locale.CANADA);
		SimpleDateFormat sdf_timeonly = new SimpleDateFormat(timeFormat, java.util.Locale.CANADA);

		String zuluDeptHours 	= getString(R.string.planexample_zulu_deptdate_hour);
		String zuluDeptMinutes 	= getString(R.string.planexample_zulu_deptdate_minute);
		String zuluArrHours 	= getString(R.string.planexample_zulu_arrvdate_hour);
		String zuluArrMinutes 	= getString(R.string.planexample_zulu_arrvdate_minute);

		String localDeptHours 	= getString(R.string.planexample_local_deptdate_hour);
		String localDeptMinutes = getString(R.string.planexample_local_deptdate_minute);
		String localArrHours 	= getString(R.string.planexample_local_arrvdate_hour);
		String localArrMinutes 	= getString(R.string.planexample_local_arrvdate_minute);

		String time_sleepHours 	= getString(R.string.planexample_sleeptime_hour);
		String time_sleepMins 	= getString(R.string.planexample_sleeptime_minute);
		String time_wakeHours 	= getString(R.string.planexample_waketime_hour);
		String time_wakeMins 	= getString(R.string.planexample_waketime_minute);

		// All eight departure and arrival values are parsed whichever branch uses them. parseInt
		// throws NumberFormatException if a resource is not a plain integer.
		int time_zuluDeptHours 		= Integer.parseInt(zuluDeptHours);
		int time_zuluDeptMins 		= Integer.parseInt(zuluDeptMinutes);
		int time_zuluArrHours 		= Integer.parseInt(zuluArrHours);
		int time_zuluArrMinutes 	= Integer.parseInt(zuluArrMinutes);

		int time_localDeptHours 	= Integer.parseInt(localDeptHours);
		int time_localDeptMinutes 	= Integer.parseInt(localDeptMinutes);
		int time_localArrHours 		= Integer.parseInt(localArrHours);
		int time_localArrMinutes 	= Integer.parseInt(localArrMinutes);

		int time_sleepHour 	= Integer.parseInt(time_sleepHours);
		int time_sleepMin 	= Integer.parseInt(time_sleepMins);
		int time_wakeHour 	= Integer.parseInt(time_wakeHours);
		int time_wakeMin 	= Integer.parseInt(time_wakeMins);

		// Reset calendar objects
		departureCalendar 	= Calendar.getInstance();
		arrivalCalendar 	= Calendar.getInstance();
		sleepCalendar 		= Calendar.getInstance();
		wakeCalendar 		= Calendar.getInstance();

		// Do some more date/time calculations to provide auto-filled values for date and time input fields
		departureCalendar.add(Calendar.DATE, 7);
		arrivalCalendar.add(Calendar.DATE, 8);

		if (isZulu) {
			departureCalendar.set(Calendar.HOUR_OF_DAY, time_zuluDeptHours);
			departureCalendar.set(Calendar.MINUTE, time_zuluDeptMins);
			arrivalCalendar.set(Calendar.HOUR_OF_DAY, time_zuluArrHours);
			arrivalCalendar.set(Calendar.MINUTE, time_zuluArrMinutes);
		} else if (isLocal) {
			departureCalendar.set(Calendar.HOUR_OF_DAY, time_localDeptHours);
			departureCalendar.set(Calendar.MINUTE, time_localDeptMinutes);
			arrivalCalendar.set(Calendar.HOUR_OF_DAY, time_localArrHours);
			arrivalCalendar.set(Calendar.MINUTE, time_localArrMinutes);
		}

		// Set values for sleep and wake times
		sleepCalendar.set(Calendar.HOUR_OF_DAY, time_sleepHour);
		sleepCalendar.set(Calendar.MINUTE, time_sleepMin);
		wakeCalendar.set(Calendar.HOUR_OF_DAY, time_wakeHour);
		wakeCalendar.set(Calendar.MINUTE, time_wakeMin);

		String strDepartureDate 	= sdf_dateandtime.format(departureCalendar.getTime());
		String strArrivalDate 		= sdf_dateandtime.format(arrivalCalendar.getTime());
		String sleepDate 			= sdf_timeonly.format(sleepCalendar.getTime());
		String wakeDate 			= sdf_timeonly.format(wakeCalendar.getTime());

		// Populate date/time fields
		departureDate.setText(strDepartureDate);
		arrivalDate.setText(strArrivalDate);
		sleepTime.setText(sleepDate);
		wakeTime.setText(wakeDate);

		AppLog.log("NewPlan - Populated example plan.");
	}

	/**
	 * Performs a database search for airports matching a user-provided search term (either airport,
	 * city, or country) that populates the auto-completion list.
	 *
	 * @param searchTerm Name of airport, city or country
	 *
	 * @return List of airports cities, and countries from the sqlite "airports" database table
	 * matching the search term
	 */
	public List searchAirports(String searchTerm) {
		List airportList = null;

		// Returns null, not an empty list, when the term is null, empty or contains a comma, so
		// callers must handle a null result.
		if (searchTerm != null && !searchTerm.isEmpty() && !searchTerm.contains(",")) {
			// The contains condition applies in the case that the text set programmatically from clicking on an
			// autocompletion list item (concatenated text of city and country),
			// in which case a search is not necessary / or will bring back 0 results

			airportList = new ArrayList();

			String tableName 				= getString(R.string.db_airports_tablename);
			String cityColName 				= getString(R.string.db_airports_colname_city);
			String countryColName			= getString(R.string.db_airports_colname_country);
			String airportCodeColName 		= getString(R.string.db_airports_colname_airportcode);

			// Spaces become "_", which in a SQL LIKE pattern matches any single character, so "New
			// York" is searched as "%New_York%" and also matches "New-York". The trim runs after
			// the replace, so leading or trailing spaces have already become wildcards and are not
			// removed.
			searchTerm = searchTerm.replace(" ", "_").trim();

			// DISTINCT over city, country and code, with at most 10 rows, so the list never shows
			// more than ten suggestions. Rows with a NULL in any of the three columns are left
			// out, which is why the getString calls below get non-null values.
			StringBuilder query = new StringBuilder()
			.append("SELECT DISTINCT " + cityColName + ", " + countryColName + ", " + airportCodeColName)
			.append(" FROM " + tableName + " WHERE (" + cityColName + " LIKE ?")
			.append(" OR " + countryColName + " LIKE ?) AND " + cityColName + " NOT NULL AND " + countryColName + " NOT NULL AND " + airportCodeColName + " NOT NULL")
			.append(" LIMIT 10;");
			// Both placeholders get the same pattern, so the term may appear anywhere in the city
			// or the country. The search text is bound as an argument, and only the table and
			// column names from resources go into the SQL text.
			String[] queryArgs = { "%" + searchTerm + "%", "%" + searchTerm + "%" };

			try {
				db = new PlanStore(this);
				db.openDatabase();
			} catch (Exception ex) {
				CrashHandler exceptionHandler = new CrashHandler(this);
				exceptionHandler.uncaughtException(Thread.currentThread(), ex);
			}

			Cursor c = db.rawQuery(query.toString(), queryArgs);

			if (c != null && c.moveToFirst()) {
				do {
					String airportCode 	= c.getString(c.getColumnIndex(airportCodeColName)).trim();
					String airport 		= "";
					String city 		= c.getString(c.getColumnIndex(cityColName)).trim();
					String country 		= c.getString(c.getColumnIndex(countryColName)).trim();

					// A code that is empty after trim shows as "??? - City, Country" instead of a
					// bare " - City, Country".
					if (airportCode.equals("")) {
						airport = "??? - ";
					} else {
						airport = airportCode + " - ";
					}
					airport += city + ", " + country;

					// The key is the display text and the value drops the code. Example: code
					// "ABC", city "Town", country "Land" gives key "ABC - Town, Land" and value
					// "Town, Land". Only initViews clears the map, so entries from earlier
					// searches stay, and a repeated row overwrites its own key with the same
					// value.
					suggestionMap.put(airport, city + ", " + country); // There is the possibility of multiple airports being listed (Ex. in cases where there is more than one valid airport location code for one city listed in the database)
					airportList.add(airport); // this variable is what appears to the user
				} while (c.moveToNext());
			}
			c.close();
			db.closeDatabase();
		}

		return airportList;
	}

	/**
	 * Save inputs from user and creates a new plan object in the database.
	 * By default, calls the {@link PlanResultsActivity} activity upon successful plan creation
	 */
	public void savePlan () {
		Cursor c = null;

		String pPlanName 		= planName.getText().toString().trim();
		String pDeptCity 		= departureCity.getText().toString().trim();
		String pDestCity 		= destinationCity.getText().toString().trim();
		String pDeptDate 		= departureDate.getText().toString().trim();
		String pArrvDate 		= arrivalDate.getText().toString().trim();
		String pSleepTime 		= sleepTime.getText().toString().trim();
		String pWakeTime		= wakeTime.getText().toString().trim();

		// The checks run in a fixed order and stop at the first failure, so each tap shows at most
		// one alert. The date-order check comes before the sleep and wake blank checks. Fields are
		// trimmed first, so a field holding only spaces counts as missing.
		String error_title		= getString(R.string.error_missing_value_title);
		String error_msg 		= getString(R.string.error_missing_value_suffix);
		String error_fix_msg 	= getString(R.string.error_please_fix_msg);

		// ---------- Check if user-supplied inputs are valid / don't contain errors ---------- //

		// Check if plan name is blank, if so alert the user to fix the error
		if (isBlank(pPlanName)) {
			String fieldName = getString(R.string.plan_name);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check if departure city is blank, if so alert the user to fix the error
		else if (isBlank(pDeptCity)) {
			String fieldName = getString(R.string.departure_city);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check if destination city is blank, if so alert the user to fix the error
		else if (isBlank(pDestCity)) {
			String fieldName = getString(R.string.destination_city);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check if departure date is blank, if so alert the user to fix the error
		else if (isBlank(pDeptDate)) {
			String fieldName = getString(R.string.departure_date);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check if arrival date is blank, if so alert the user to fix the error
		else if (isBlank(pArrvDate)) {
			String fieldName = getString(R.string.arrival_date);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check for arrival date logic error (Ex. arrives before departing), if so alert the user to fix the error
		else if (arrivalCalendar.compareTo(departureCalendar) <= 0) {
			// If arrival date is earlier than departure date, alert the user to fix the error
			String title 	= getString(R.string.error_date_logic_title);
			// Reached when arrival is at or before departure, so equal instants are also rejected.
			// The test compares the calendar fields, not the field text, so it uses whatever last
			// set departureCalendar and arrivalCalendar.
			String message 	= getString(R.string.error_date_logic_msg);
			DialogHelper.showAlert(NewPlanActivity.this, title, (message + error_fix_msg));
		}

			// Check if sleep time is blank, if so alert the user to fix the error
		else if (isBlank(pSleepTime)) {
			String fieldName = getString(R.string.usual_sleep_time);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

			// Check if wake time is blank, if so alert the user to fix the error
		else if (isBlank(pWakeTime)) {
			String fieldName = getString(R.string.usual_wake_time);
			DialogHelper.showAlert(NewPlanActivity.this, error_title, (fieldName + error_msg + error_fix_msg));
		}

		// If user input passes both missing value and illogical data checks, then attempt to check for duplicate
		// plan instance in the database
		else {
			try {
				String tableName	= getString(R.string.db_plan_tablename);
				String col_id 		= getString(R.string.db_plan_colname_planid);
				String col_name 	= getString(R.string.db_plan_colname_planname);
				String col_deptcity = getString(R.string.db_plan_colname_deptcity);
				String col_destcity = getString(R.string.db_plan_colname_destcity);
				String col_deptdate = getString(R.string.db_plan_colname_deptdate);
				String col_arrvdate = getString(R.string.db_plan_colname_arrvdate);
				String col_sleeptime = getString(R.string.db_plan_colname_sleeptime);
				String col_waketime = getString(R.string.db_plan_colname_waketime);

				// Create a most probably search query to avoid saving duplicate plan instances based on these fields
				String sql = "SELECT " + col_id + " FROM " + tableName + " WHERE " + col_name + " = ? AND " + col_deptcity + " = ?"
						+ " AND " + col_destcity + " = ? AND " + col_deptdate + " = ? AND " + col_arrvdate + " = ? AND "
						+ col_sleeptime + " = ? AND " + col_waketime + " = ?;";
				// The seven values line up with the placeholders in column order and are compared
				// exactly against the trimmed field text.
				String[] sqlArgs = { pPlanName, pDeptCity, pDestCity,
						pDeptDate, pArrvDate, pSleepTime, pWakeTime };

				db = new PlanStore(this);
				db.openDatabase();

				c = db.rawQuery(sql, sqlArgs);

				if (c != null && c.moveToFirst()) {
					// If an existing plan is found in the database, output a warning and prompt user to cancel or
					// proceed with the save
					int planID 		= c.getInt(0);

					String title 	= getString(R.string.error_duplicate_plan_title);
					String message 	= getString(R.string.error_duplicate_plan_msg);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle	(title);
					builder.setMessage	(message);

					builder.setCancelable(false); // Prevent user from clicking outside dialog to dismiss

					// "No" click just dismisses the dialog
					builder.setNegativeButton(R.string.dialog_option_no, null);

					// "Yes" click is handled by the helper listener, which receives the existing plan's ID
					builder.setPositiveButton(getString(R.string.dialog_option_yes),
							new NewPlanDuplicateClickListener(this, planID));

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// If no plan is found, proceed to add a new entry to the database
					String departDate = pDeptDate.split(",")[0].trim();

					plan = db.insertPlan (pPlanName, pDeptCity, pDestCity, pDeptDate, pArrvDate, pSleepTime, pWakeTime, departDate, 0, 0.0);
					db.closeDatabase();

					planId = plan.getId();

					/*
					 * Open the new activity that shows details and schedule for the newly created plan with intent data
					 * Pass the plan ID so the next window can do something with it
					 */
					Intent intent = new Intent(NewPlanActivity.this, PlanResultsActivity.class);
					// The extra key is the plan-id column name, and the long id is narrowed to
					// int, so an id above 2147483647 would wrap.
					intent.putExtra(getString(R.string.db_plan_colname_planid), (int)planId);
					startActivity(intent);
					AppLog.log("NewPlan - Successfully added plan with ID " + String.valueOf(planId) + ".");

					// The form is closed after starting the results screen, so going back from
					// results does not return here.
					finish(); // Close current window
				}
			} catch (Exception ex) {
				// Create a crash report
				CrashHandler exceptionHandler = new CrashHandler(this);
				// Query or insert failures go to the crash handler instead of propagating, and no
				// alert is shown.
				exceptionHandler.uncaughtException(Thread.currentThread(), ex);
			} finally {
				// Runs on every path, including the duplicate branch. The database is therefore
				// closed while the duplicate dialog is still waiting for an answer.
				if (c != null) c.close();
				if (db != null) db.closeDatabase();
			}
		}
	}

	/**
	 * Allows user to select both date and time from a dialog.
	 *
	 * @param v The input control view that is tapped (Ex. departure date field, arrival date field)
	 */
	protected void showDateTimePicker (final View v) {
		Calendar cal 		= Calendar.getInstance();

		// Retrieve date picker view and insert inside the dialog
		LayoutInflater li 	= getLayoutInflater();
		View dialogView 	= li.inflate(R.layout.custom_dtpicker_datetime, (ViewGroup) v.getParent(), false);
		DatePicker dp 		= (DatePicker) dialogView.findViewById(R.id.datetime_datepicker);
		TimePicker tp 		= (TimePicker) dialogView.findViewById(R.id.datetime_timepicker);
		TextView mDateView 	= (TextView) dialogView.findViewById(R.id.dialog_dateview);

		// Get date formats used by the dialog
		String dateFormat	= getString(R.string.app_date_format);
		String timeFormat	= getString(R.string.app_time_format);
		// Every formatter here and in fillExamplePlan uses Locale.CANADA, so text written by one
		// parses in the other whatever the device locale.
		SimpleDateFormat sdf_dateandtime = new SimpleDateFormat(dateFormat + ", " + timeFormat, java.util.Locale.CANADA);
		SimpleDateFormat sdf_dateonly = new SimpleDateFormat(dateFormat, java.util.Locale.CANADA);

		// Set minimum date (today) as the lower bound for the date picker
		try {
			Calendar minDate = Calendar.getInstance();
			// Formatting to date only and parsing back drops the time of day. At 14:30 today this
			// gives today 00:00, so today can still be picked while earlier days are blocked.
			minDate.setTime(sdf_dateonly.parse(sdf_dateonly.format(cal.getTime())));
			dp.setMinDate(minDate.getTimeInMillis());
		} catch (Exception ex) {
			// Create a crash report
			CrashHandler exceptionHandler = new CrashHandler(NewPlanActivity.this);
			exceptionHandler.uncaughtException(Thread.currentThread(), ex);
		}

		// Configure and show date time picker dialog
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setView(dialogView);
		alertBuilder.setTitle(getString(R.string.dialog_choose_datetime));

		// Update the dialog's date view to reflect the previous input date, if any
		try {
			// v must be an EditText; any other view makes this cast throw.
			String existingDate = ((EditText) v).getText().toString();
			if (existingDate != null && !existingDate.isEmpty()) {
				// cal is the calendar handed to the OK and change listeners. It is set from the
				// field text so it starts at the previously entered value. If parsing fails, the
				// crash handler runs and cal stays at now.
				cal.setTime(sdf_dateandtime.parse(existingDate));
			}
			mDateView.setText(sdf_dateandtime.format(cal.getTime()));
		} catch (Exception ex) {
			// Create a crash report
			CrashHandler exceptionHandler = new CrashHandler(NewPlanActivity.this);
			exceptionHandler.uncaughtException(Thread.currentThread(), ex);
		}

		alertBuilder.setNegativeButton(getString(R.string.dialog_option_cancel), null);
		alertBuilder.setPositiveButton(getString(R.string.dialog_option_select),
				new DateDialogOkListener(this, sdf_dateandtime, cal, v));
		alertBuilder.setCancelable(false);

		// Create date picker and hour picker and set default values
		Calendar c = Calendar.getInstance();
		int year 	= c.get(Calendar.YEAR);
		int month 	= c.get(Calendar.MONTH);
		int day 	= c.get(Calendar.DAY_OF_MONTH);
		int hours 	= c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);

		try {
			String exText = ((EditText) v).getText().toString();
			if (exText != null && !exText.isEmpty()) {
				c.setTime(sdf_dateandtime.parse(exText));
			}
			year 	= c.get(Calendar.YEAR);
			month 	= c.get(Calendar.MONTH);
			day 	= c.get(Calendar.DAY_OF_MONTH);
			hours 	= c.get(Calendar.HOUR_OF_DAY);
			minutes = c.get(Calendar.MINUTE);
		} catch (Exception ex) {
			// Create a crash report
			CrashHandler exceptionHandler = new CrashHandler(NewPlanActivity.this);
			exceptionHandler.uncaughtException(Thread.currentThread(), ex);
		}

		// Create dialog object to be held in variable
		AlertDialog alertDialog 	= alertBuilder.create();

		// The dialog is created before init because the date change listener receives it.
		dp.init(year, month, day, new DatePickerChangeListener(this, cal, v, mDateView, sdf_dateandtime, alertDialog));

		// 24-hour view matches the HOUR_OF_DAY value of 0 to 23 passed to setCurrentHour.
		tp.setIs24HourView(true);
		tp.setCurrentHour(hours);
		tp.setCurrentMinute(minutes);
		tp.setOnTimeChangedListener(new NewPlanStartTimeListener(this, cal, mDateView, sdf_dateandtime));

		alertDialog.show();
	}

	/**
	 * Allows user to select a time from a dialog.
	 *
	 * @param v The input control view that is tapped (Ex. usual sleep time field, usual wake time field)
	 */
	protected void showTimePicker (final View v) {
		Calendar cal 		= Calendar.getInstance();
		String timeFormat 	= getString(R.string.app_time_format);
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, java.util.Locale.CANADA);

		// Retrieve time picker view and insert inside the dialog
		LayoutInflater li 	= getLayoutInflater();
		View dialogView 	= li.inflate(R.layout.custom_dtpicker_time, (ViewGroup) v.getParent(), false);
		TimePicker tp 		= (TimePicker) dialogView.findViewById(R.id.time_timepicker);

		// Configure and show time picker dialog
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setView(dialogView);
		alertBuilder.setTitle(getString(R.string.dialog_choose_time));
		alertBuilder.setCancelable(false);
		alertBuilder.setNegativeButton(getString(R.string.dialog_option_cancel), null);
		alertBuilder.setPositiveButton(getString(R.string.dialog_option_select),
				new NewPlanTimeDialogClickListener(this, cal, v));

		// Create time picker and set default values
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);

		// Only ParseException is caught here, so a ClassCastException from a view that is not an
		// EditText propagates.
		try {
			String exText = ((EditText) v).getText().toString();
			if (exText != null && !exText.isEmpty()) {
				c.setTime(sdf.parse(exText));
			}
			hours 	= c.get(Calendar.HOUR_OF_DAY);
			minutes = c.get(Calendar.MINUTE);
		} catch (ParseException ex) {
			// Create a crash report
			CrashHandler exceptionHandler = new CrashHandler(NewPlanActivity.this);
			exceptionHandler.uncaughtException(Thread.currentThread(), ex);
		}

		// Create dialog object to be held in variable
		AlertDialog alertDialog 	= alertBuilder.create();

		tp.setIs24HourView(true);
		tp.setCurrentHour(hours);
		tp.setCurrentMinute(minutes);
		// cal is not set from the field here; only the picker's starting hour and minute come from
		// the existing text via c.
		tp.setOnTimeChangedListener(new NewPlanEndTimeListener(this, cal));
		alertDialog.show();
	}

	/**
	 * Checks if the given string parameter is empty or null. Helper method
	 *
	 * @param text String of any type
	 * @return True if the input parameter String parameter is empty or null
	 */
	public boolean isBlank (String text) {
		// Whitespace-only text is not blank; savePlan trims before calling this, handleExit does
		// not.
		return text == null || text.isEmpty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById calls depend on it.
		setContentView(R.layout.activity_plan_new);
		// This replaces the process-wide default uncaught-exception handler every time this
		// activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getActionBar().setDisplayHomeAsUpEnabled(true); // Show the up navigation arrow in the action bar
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.plan_new, menu);
		// Called after inflate so the menu item id passed to the hint is already in the menu. The
		// hint appears every time the options menu is created.
		showTryExampleHint();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Makes the overflow menu show icons beside its items
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only action-bar menus whose class is named "MenuBuilder" are touched. Their non-public
		// setOptionalIconsVisible is called through reflection.
		if(featureId == Window.FEATURE_ACTION_BAR && menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")){
			try{
				// If the method does not exist, the NoSuchMethodException is ignored and the menu
				// shows without icons. Other reflection failures go to the crash handler.
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException ex) {
			} catch(Exception ex){
				CrashHandler exceptionHandler = new CrashHandler(NewPlanActivity.this);
				exceptionHandler.uncaughtException(Thread.currentThread(), ex);
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home: // Action Bar "Up button" selected
			handleExit();
			break;
		case R.id.action_settings: // Menu item "Settings" selected
			Intent settingsIntent = new Intent (this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.action_plan_tryexample:
			fillExamplePlan();
			break;
		case R.id.action_about: // Menu item "About" selected
			Intent aboutIntent = new Intent (this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// True marks the item as handled; unknown ids are passed to the superclass instead.
		return true;
	}

	@Override
	protected void onResume() {
		// Applied again on every resume, so a change made in Settings takes effect on return.
		applyKeyboardMode(); // Check activity's keyboard settings
		super.onResume();
	}
}
