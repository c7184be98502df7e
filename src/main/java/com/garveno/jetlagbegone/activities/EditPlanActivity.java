/*
 * Lets the user edit a stored travel plan: it loads the plan by the id in the launching intent,
 * copies its fields into the form, and on save checks the input, looks for an identical plan, then
 * updates the row. onCreate runs loadPlan, which finds the views and attaches the listener
 * objects, and then populateFields, which fills the views and the four Calendar fields. The
 * Calendar fields, cityLabels and the PlanStore handle are shared by the helper listener classes,
 * the picker dialogs and savePlan. Back and Up both go through confirmDiscard, so unsaved edits
 * prompt before the screen closes.
 */
package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.views.FloatingHintAutoCompleteTextView;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.util.AppLog;
import com.garveno.jetlagbegone.util.DialogHelper;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditPlanActivity extends Activity
{

    /**
     * Parsed values behind the departure, arrival, sleep and wake fields, all using the device's
     * default time zone; savePlan compares departureCal and arrivalCal to reject an arrival that
     * is not after departure.
     */
    Calendar departureCal = Calendar.getInstance();
    Calendar arrivalCal = Calendar.getInstance();
    Calendar sleepCal = Calendar.getInstance();
    Calendar wakeCal = Calendar.getInstance();

    FloatingHintAutoCompleteTextView departureCityView;
    FloatingHintAutoCompleteTextView destinationCityView;
    FloatingHintAutoCompleteTextView departureDateView;
    FloatingHintAutoCompleteTextView arrivalDateView;
    FloatingHintAutoCompleteTextView sleepTimeView;
    FloatingHintAutoCompleteTextView wakeTimeView;

    /**
     * Maps each suggestion string shown in the city dropdowns to its plain "city, country" form;
     * searchAirports adds entries and only loadPlan clears it, so entries build up across
     * searches.
     */
    Map<String, String> cityLabels = new HashMap<String, String>();

    /**
     * Opened and closed around each use rather than held open; loadPlan, searchAirports and
     * savePlan each assign a new instance here.
     */
    private PlanStore database;
    /**
     * Stays the loaded plan until a save succeeds; confirmDiscard compares the form against it to
     * decide whether anything changed.
     */
    private Plan currentPlan = new Plan();
    /**
     * Starts at -1 but loadPlan overwrites it with the intent extra, or 0 when the extra is
     * absent.
     */
    private long planId = -1;

    private FloatingHintAutoCompleteTextView planNameView;
    private Button saveButton;
    AsyncTask loadTask;

    /**
     * Each listener receives this activity so it can call back into methods such as savePlan,
     * searchAirports, showDateTimePicker and showTimePicker.
     */
    private OnClickListener saveListener = new EditPlanButtonClickListener(
            this);
    private OnItemClickListener departureSuggestionListener = new EditPlanDeptItemClickListener(
            this);
    private OnItemClickListener destinationSuggestionListener = new EditPlanDestItemClickListener(
            this);
    private TextWatcher departureCityWatcher = new DepartureCityWatcher(this);
    private TextWatcher destinationCityWatcher = new DestinationCityWatcher(this);
    private OnClickListener dateClickListener = new EditPlanDateClickListener(
            this);
    private OnClickListener timeClickListener = new EditPlanTimeClickListener(
            this);

    /**
     * Hides the soft keyboard unless the user preference asks for it to pop up
     */
    private void applySoftInputMode()
    {
        // The preference defaults to false, so unless the user turns it on the keyboard starts
        // hidden.
        String popupPrefKey = getString(R.string.pref_keyboard_popup_key);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean autoShowKeyboard = sharedPref
                .getBoolean(popupPrefKey, false);
        if (!autoShowKeyboard)
        {
            // Runs from loadPlan and again from every onResume, so a change made on the settings
            // screen applies when the user returns.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Retrieves existing plan from database
     */
    private void loadPlan()
    {
        try
        {
            Intent editIntent = getIntent();
            if (editIntent != null)
            {
                // The plan id is read under the same key as the plan table's id column; with no
                // extra it falls back to 0.
                planId = editIntent.getIntExtra(
                        getString(R.string.db_plan_colname_planid), 0);
            }

            // A failure while opening or querying is passed to CrashHandler instead of
            // propagating, and execution continues to the null check below.
            database = new PlanStore(this);
            database.openDatabase();
            currentPlan = database.getPlan(planId);
            database.closeDatabase();
        }
        catch (Exception e)
        {
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        // Calling finish does not stop onCreate, which is why onCreate checks currentPlan again
        // before populating.
        if (currentPlan == null)
        {
            AppLog.log("Attemped to edit a plan that does not exist!");
            finish();
        }
        else
        {
            // Suggestions from a previous load are dropped so that cityLabels only reflects
            // searches made on this screen.
            cityLabels.clear();

            applySoftInputMode();
            planNameView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.planNameLineEdit));
            departureCityView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.departureCityEdit));
            // A threshold of 1 starts suggestions after the first typed character; the watcher and
            // item listener attached next handle typing and picking.
            departureCityView.setThreshold(1);

            departureCityView.addTextChangedListener(departureCityWatcher);

            departureCityView.setOnItemClickListener(departureSuggestionListener);

            destinationCityView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.destinationCityEdit));
            destinationCityView.setThreshold(1);

            destinationCityView.addTextChangedListener(destinationCityWatcher);

            destinationCityView.setOnItemClickListener(destinationSuggestionListener);

            departureDateView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.departureDateEdit));
            // Both date fields share one click listener and both time fields share another, so the
            // handlers must tell the views apart by the view they receive.
            departureDateView.setOnClickListener(dateClickListener);

            arrivalDateView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.arrivalDateEdit));
            arrivalDateView.setOnClickListener(dateClickListener);

            sleepTimeView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.usualSleepTimeEdit));
            sleepTimeView.setOnClickListener(timeClickListener);

            wakeTimeView = ((FloatingHintAutoCompleteTextView) findViewById(R.id.usualWakeTimeEdit));
            wakeTimeView.setOnClickListener(timeClickListener);

            saveButton = ((Button) findViewById(R.id.btnEditPlan));
            this.saveButton.setOnClickListener(this.saveListener);
        }
    }

    /**
     * Fills in the fields of the current plan with values from the database
     */
    private void populateFields()
    {
        // Closes any keyboard opened by the first field getting focus while the form is filled in.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(planNameView.getWindowToken(), 0);
        String appDateFormat = getString(R.string.app_date_format);
        String appTimeFormat = getString(R.string.app_time_format);
        String appDateTimeFormat = appDateFormat + ", " + appTimeFormat;
        // Locale.CANADA is fixed for parsing and formatting everywhere in this class, so stored
        // strings and field text keep one shape whatever the device locale is.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                appDateTimeFormat, Locale.CANADA);
        SimpleDateFormat timeFormat = new SimpleDateFormat(appTimeFormat,
                Locale.CANADA);

        try
        {
            // Dates are stored as "date, time" text; for example, with a date format that contains
            // no comma and a time format of HH:mm, a stored value reads like "<date>, 14:30" and
            // parses back to the same instant.
            departureCal.setTime(dateTimeFormat.parse(currentPlan.getDepartureDate()));
            arrivalCal.setTime(dateTimeFormat.parse(currentPlan.getArrivalDate()));
            sleepCal.setTime(timeFormat.parse(currentPlan.getUsualSleepTime()));
            wakeCal.setTime(timeFormat.parse(currentPlan.getUsualWakeTime()));
        }
        catch (Exception e)
        {
            // A parse failure here is reported to CrashHandler, but the text fields below are
            // still filled from the stored strings.
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        String existingPlanName = currentPlan.getName();
        String existingDeptCity = currentPlan.getDepartureCity().trim();
        String existingDestCity = currentPlan.getDestinationCity().trim();
        String existingDeptDate = currentPlan.getDepartureDate().trim();
        String existingArrvDate = currentPlan.getArrivalDate().trim();
        String existingSleepTime = currentPlan.getUsualSleepTime().trim();
        String existingWakeTime = currentPlan.getUsualWakeTime().trim();

        this.planNameView.setText(existingPlanName);
        this.departureCityView.setText(existingDeptCity);
        this.destinationCityView.setText(existingDestCity);
        this.departureDateView.setText(existingDeptDate);
        this.arrivalDateView.setText(existingArrvDate);
        this.sleepTimeView.setText(existingSleepTime);
        this.wakeTimeView.setText(existingWakeTime);

        AppLog.log("EditPlan - Populated existing plan with ID" + planId + ".");
    }

    /**
     * Closes the screen if nothing was changed; otherwise shows a dialog
     * warning that the plan has not been saved.
     */
    private void confirmDiscard()
    {
        // Stored values are trimmed but field text is not, so a field holding an extra trailing
        // space counts as changed; the plan name is compared without trimming on either side.
        String existingPlanName = currentPlan.getName();
        String existingDeptCity = currentPlan.getDepartureCity().trim();
        String existingDestCity = currentPlan.getDestinationCity().trim();
        String existingDeptDate = currentPlan.getDepartureDate().trim();
        String existingArrvDate = currentPlan.getArrivalDate().trim();
        String existingSleepTime = currentPlan.getUsualSleepTime().trim();
        String existingWakeTime = currentPlan.getUsualWakeTime().trim();

        // All seven fields must match exactly for the screen to close silently.
        if (existingPlanName.equals(planNameView.getText().toString())
                && existingDeptCity.equals(this.departureCityView.getText()
                        .toString())
                && existingDestCity.equals(this.destinationCityView.getText()
                        .toString())
                && existingDeptDate.equals(this.departureDateView.getText()
                        .toString())
                && existingArrvDate.equals(this.arrivalDateView.getText()
                        .toString())
                && existingSleepTime.equals(this.sleepTimeView.getText()
                        .toString())
                && existingWakeTime.equals(this.wakeTimeView.getText()
                        .toString()))
        {
            finish();
        }
        else
        {
            String unsavedPlanTitle = getString(R.string.error_plan_not_saved_title);
            String unsavedPlanMessage = getString(R.string.error_plan_not_saved_msg);

            AlertDialog.Builder unsavedPlanDialog = new AlertDialog.Builder(
                    this);
            unsavedPlanDialog.setTitle(unsavedPlanTitle);
            unsavedPlanDialog.setMessage(unsavedPlanMessage);
            // The dialog cannot be dismissed by tapping outside it; No uses a null listener and
            // only closes the dialog, and Yes is handed to EditPlanCancelClickListener.
            unsavedPlanDialog.setCancelable(false);
            unsavedPlanDialog.setNegativeButton(R.string.dialog_option_no,
                    null);
            unsavedPlanDialog.setPositiveButton(
                    getString(R.string.dialog_option_yes),
                    new EditPlanCancelClickListener(this));
            unsavedPlanDialog.create().show();
        }
    }

    /**
     * Autofills example plan into fields
     */
    private void fillExamplePlan()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(planNameView.getWindowToken(), 0);
        // Selects which set of example departure and arrival hours to use, taken from the time
        // zone preference that defaults to "1".
        boolean zuluTimes = false;
        boolean localTimes = false;
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        String timezoneMode = sharedPref.getString(
                getString(R.string.pref_timezone_key),
                "1");
        // "1" selects the zulu hours and "2" the local ones; any other value leaves both flags
        // false, so departure and arrival keep the hour and minute of the moment the example was
        // made.
        switch (timezoneMode)
        {
        default:
            localTimes = false;
            zuluTimes = false;
            break;
        case "1":
            localTimes = false;
            zuluTimes = true;
            break;
        case "2":
            localTimes = true;
            zuluTimes = false;
            break;
        }

        this.planNameView.setText(getString(R.string.planexample_planname));
        this.departureCityView.setText(getString(R.string.planexample_deptcity));
        this.destinationCityView.setText(getString(R.string.planexample_destcity));

        String appDateFormat = getString(R.string.app_date_format);
        String appTimeFormat = getString(R.string.app_time_format);
        String appDateTimeFormat = appDateFormat + ", " + appTimeFormat;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                appDateTimeFormat, Locale.CANADA);
        SimpleDateFormat timeFormat = new SimpleDateFormat(appTimeFormat,
                Locale.CANADA);

        // Every example hour and minute is a string resource parsed to int; a non-numeric resource
        // would throw NumberFormatException here.
        int zuluDeptDateHour = Integer
                .parseInt(getString(R.string.planexample_zulu_deptdate_hour));
        int zuluDeptDateMinute = Integer
                .parseInt(getString(R.string.planexample_zulu_deptdate_minute));
        int zuluArrvDateHour = Integer
                .parseInt(getString(R.string.planexample_zulu_arrvdate_hour));
        int zuluArrvDateMinute = Integer
                .parseInt(getString(R.string.planexample_zulu_arrvdate_minute));
        int localDeptDateHour = Integer
                .parseInt(getString(R.string.planexample_local_deptdate_hour));
        int localDeptDateMinute = Integer
                .parseInt(getString(R.string.planexample_local_deptdate_minute));
        int localArrvDateHour = Integer
                .parseInt(getString(R.string.planexample_local_arrvdate_hour));
        int localArrvDateMinute = Integer
                .parseInt(getString(R.string.planexample_local_arrvdate_minute));
        int sleepTimeHour = Integer
                .parseInt(getString(R.string.planexample_sleeptime_hour));
        int sleepTimeMinute = Integer
                .parseInt(getString(R.string.planexample_sleeptime_minute));
        int wakeTimeHour = Integer
                .parseInt(getString(R.string.planexample_waketime_hour));
        int wakeTimeMinute = Integer
                .parseInt(getString(R.string.planexample_waketime_minute));

        // The Calendar fields are replaced with fresh instances set to now, so values left from
        // the loaded plan do not leak into the example.
        departureCal = Calendar.getInstance();
        arrivalCal = Calendar.getInstance();
        sleepCal = Calendar.getInstance();
        wakeCal = Calendar.getInstance();

        // Departure is placed seven days from today and arrival eight, so arrival is a day later
        // on the calendar; with the zulu hours applied, for instance departure at 22:00 and
        // arrival at 06:00 give a flight of eight hours across midnight.
        departureCal.add(Calendar.DATE, 7);
        arrivalCal.add(Calendar.DATE, 8);
        if (zuluTimes)
        {
            departureCal.set(Calendar.HOUR_OF_DAY, zuluDeptDateHour);
            departureCal.set(Calendar.MINUTE, zuluDeptDateMinute);
            arrivalCal.set(Calendar.HOUR_OF_DAY, zuluArrvDateHour);
            arrivalCal.set(Calendar.MINUTE, zuluArrvDateMinute);
        }
        else if (localTimes)
        {
            departureCal.set(Calendar.HOUR_OF_DAY, localDeptDateHour);
            departureCal.set(Calendar.MINUTE, localDeptDateMinute);
            arrivalCal.set(Calendar.HOUR_OF_DAY, localArrvDateHour);
            arrivalCal.set(Calendar.MINUTE, localArrvDateMinute);
        }
        // Sleep and wake keep today's date and only take the example hour and minute, since just
        // the time part is formatted below.
        sleepCal.set(Calendar.HOUR_OF_DAY, sleepTimeHour);
        sleepCal.set(Calendar.MINUTE, sleepTimeMinute);
        wakeCal.set(Calendar.HOUR_OF_DAY, wakeTimeHour);
        wakeCal.set(Calendar.MINUTE, wakeTimeMinute);

        String planDeptDate = dateTimeFormat.format(departureCal.getTime());
        String planArrvDate = dateTimeFormat.format(arrivalCal.getTime());
        String sleepTime = timeFormat.format(sleepCal.getTime());
        String wakeTime = timeFormat.format(wakeCal.getTime());

        this.departureDateView.setText(planDeptDate);
        this.arrivalDateView.setText(planArrvDate);
        this.sleepTimeView.setText(sleepTime);
        this.wakeTimeView.setText(wakeTime);

        AppLog.log("NewPlan - Populated example plan.");
    }

    /**
     * Returns a list of airports for autocompletion based on search query.
     */
    public List searchAirports(String lookup)
    {
        String airportTableName = null;
        String cityColName = null;
        String countryColName = null;
        String codeColName = null;
        List airportDataList = null;
        StringBuilder searchQuery = null;
        // A lookup containing a comma returns null without searching; a picked suggestion has the
        // form "code - city, country", so selecting one does not trigger a fresh query.
        if (lookup != null && !lookup.isEmpty() && !lookup.contains(","))
        {
            airportDataList = new ArrayList();
            airportTableName = getString(R.string.db_airports_tablename);
            cityColName = getString(R.string.db_airports_colname_city);
            countryColName = getString(R.string.db_airports_colname_country);
            codeColName = getString(R.string.db_airports_colname_airportcode);

            // Quotes are doubled so they stay inside the SQL string literal
            String formattedLookup = lookup.replace(" ", "_").replace("'", "''").trim();

            // The query returns at most 10 distinct rows, and rows with a null city, country or
            // code are left out.
            searchQuery = new StringBuilder();
            searchQuery.append("SELECT DISTINCT " + cityColName + ", "
                    + countryColName + ", " + codeColName + " FROM "
                    + airportTableName + " WHERE (" + cityColName + " LIKE '%");
            searchQuery.append(formattedLookup);
            searchQuery.append("%' OR " + countryColName + " LIKE '%");
            searchQuery.append(formattedLookup);
            searchQuery.append("%') AND " + cityColName + " NOT NULL AND "
                    + countryColName + " NOT NULL AND " + codeColName
                    + " NOT NULL LIMIT 10;");

            try
            {
                database = new PlanStore(this);
                database.openDatabase();
            }
            catch (Exception e)
            {
                CrashHandler appCrashHandler = new CrashHandler(this);
                appCrashHandler.uncaughtException(Thread.currentThread(), e);
            }
            // The search reuses the shared database field, replacing whatever PlanStore instance
            // it held before.
            Cursor results = database.rawQuery(searchQuery.toString(), null);

            if (results != null)
            {
                if (results.moveToFirst())
                {
                    do
                    {
                        String airportCode = results.getString(
                                results.getColumnIndex(codeColName)).trim();
                        // An empty code is shown as "???" so every suggestion keeps the same "code
                        // - city, country" layout; for example code "XYZ", city "Springfield" and
                        // country "Utopia" give "XYZ - Springfield, Utopia", stored in cityLabels
                        // against "Springfield, Utopia".
                        if (airportCode.equals(""))
                        {
                            airportCode = "??? - ";
                        }
                        else
                        {
                            airportCode = airportCode + " - ";
                        }
                        String city = results.getString(
                                results.getColumnIndex(cityColName)).trim();
                        String country = results.getString(
                                results.getColumnIndex(countryColName)).trim();

                        String airportDetails = airportCode + city + ", "
                                + country;
                        String strictCityCountry = city + ", " + country;
                        cityLabels.put(airportDetails, strictCityCountry);
                        airportDataList.add(airportDetails);
                    } while (results.moveToNext());
                }
            }
            results.close();
            database.closeDatabase();
        }
        // Returns null when no search ran and an empty list when the search found nothing.
        return airportDataList;
    }

    /**
     * Validates fields and saves the edited plan to the database if
     * validation successful
     */
    public void savePlan()
    {
        Cursor existingPlan = null;
        // All inputs are trimmed first, so isBlank also rejects fields that hold only spaces.
        String planName = this.planNameView.getText().toString().trim();
        String deptCity = this.departureCityView.getText().toString().trim();
        String destCity = this.destinationCityView.getText().toString().trim();
        String deptDate = this.departureDateView.getText().toString().trim();
        String arrvDate = this.arrivalDateView.getText().toString().trim();
        String sleepTime = this.sleepTimeView.getText().toString().trim();
        String wakeTime = this.wakeTimeView.getText().toString().trim();
        String errorTitle = getString(R.string.error_missing_value_title);
        String errorMsgSuffix = getString(R.string.error_missing_value_suffix);
        String errorPleaseFix = getString(R.string.error_please_fix_msg);

        // Checks run in form order and only the first failure is reported; the message is the
        // field's label followed by the missing-value suffix and the please-fix text.
        if (isBlank(planName))
        {
            errorMsgSuffix = getString(R.string.plan_name) + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(deptCity))
        {
            errorMsgSuffix = getString(R.string.departure_city) + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(destCity))
        {
            errorMsgSuffix = getString(R.string.destination_city)
                    + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(deptDate))
        {
            errorMsgSuffix = getString(R.string.departure_date) + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(arrvDate))
        {
            errorMsgSuffix = getString(R.string.arrival_date) + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (arrivalCal.compareTo(departureCal) <= 0)
        {
            errorTitle = getString(R.string.error_date_logic_title);
            errorMsgSuffix = getString(R.string.error_date_logic_msg);
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(sleepTime))
        {
            errorMsgSuffix = getString(R.string.usual_sleep_time)
                    + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else if (isBlank(wakeTime))
        {
            errorMsgSuffix = getString(R.string.usual_wake_time)
                    + errorMsgSuffix;
            DialogHelper.showAlert(this, errorTitle, errorMsgSuffix
                    + errorPleaseFix);
        }
        else
        {
            try
            {
                // Looks for a stored plan whose seven values all equal the form's; single quotes
                // are doubled so a name such as O'Hare stays inside its SQL string literal.
                String sqlQuery = "SELECT "
                        + getString(R.string.db_plan_colname_planid) + " FROM "
                        + getString(R.string.db_plan_tablename) + " WHERE "
                        + getString(R.string.db_plan_colname_planname) + " = '"
                        + planName.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_deptcity)
                        + " = '" + deptCity.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_destcity)
                        + " = '" + destCity.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_deptdate)
                        + " = '" + deptDate.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_arrvdate)
                        + " = '" + arrvDate.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_sleeptime)
                        + " = '" + sleepTime.replace("'", "''") + "' AND "
                        + getString(R.string.db_plan_colname_waketime)
                        + " = '" + wakeTime.replace("'", "''") + "';";
                database = new PlanStore(this);
                database.openDatabase();
                existingPlan = database.rawQuery(sqlQuery, null);

                // When a match exists the user is asked whether to open that plan, whose id is the
                // first column, and the method returns with the finally block still closing the
                // cursor and database.
                if ((existingPlan != null) && (existingPlan.moveToFirst()))
                {
                    int duplicatePlanId = existingPlan.getInt(0);
                    String errorDuplicatePlanTitle = getString(R.string.error_duplicate_plan_title);
                    String errorDuplicatePlanMsg = getString(R.string.error_duplicate_plan_msg);
                    AlertDialog.Builder duplicatePlanDialog = new AlertDialog.Builder(
                            this);
                    duplicatePlanDialog.setTitle(errorDuplicatePlanTitle);
                    duplicatePlanDialog.setMessage(errorDuplicatePlanMsg);
                    duplicatePlanDialog.setCancelable(false);
                    duplicatePlanDialog.setNegativeButton(
                            R.string.dialog_option_no, null);
                    duplicatePlanDialog.setPositiveButton(
                            getString(R.string.dialog_option_yes),
                            new EditPlanViewPlanClickListener(this,
                                    duplicatePlanId));
                    duplicatePlanDialog.create().show();
                    return;
                }

                // The start date is the text before the first comma of the departure string, which
                // is the date part as long as the date format itself contains no comma.
                String startDate = deptDate.split(",")[0].trim();

                // updatePlan writes the form values to the row with this planId and returns the
                // plan used in the next call, which passes it to deletePlanResults before the
                // database is closed.
                currentPlan = database.updatePlan(planId, planName, deptCity,
                        destCity, deptDate, arrvDate, sleepTime, wakeTime,
                        startDate, 0, 0.0D);
                this.database.deletePlanResults(this.currentPlan);
                database.closeDatabase();
                AppLog.log("EditPlan - Successfully modified plan with ID "
                            + planId + ".");
                // On success a long toast is shown and the screen closes; any exception on the way
                // is sent to CrashHandler and the screen stays open.
                Toast.makeText(this,
                        getString(R.string.plan_edit_successful),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            catch (Exception e)
            {
                CrashHandler appCrashHandler = new CrashHandler(this);
                appCrashHandler.uncaughtException(Thread.currentThread(), e);
            }
            finally
            {
                if (existingPlan != null)
                {
                    existingPlan.close();
                }
                // Runs on every path, including the duplicate and success returns, so the cursor
                // and database are released even after a failure.
                if (database != null)
                {
                    database.closeDatabase();
                }
            }
        }
    }

    /**
     * Launches the DTPicker for date/time value input.
     */
    protected void showDateTimePicker(final View focusedView)
    {
        // The layout is inflated against the tapped field's parent only for layout parameters;
        // attachToRoot is false, so the dialog owns the view.
        final View dialogLayout = getLayoutInflater().inflate(
                R.layout.custom_dtpicker_datetime,
                (ViewGroup) focusedView.getParent(), false);
        Calendar selectedDateTime = Calendar.getInstance();
        final DatePicker dtpDatePicker = (DatePicker) dialogLayout
                .findViewById(R.id.datetime_datepicker);
        final TimePicker dtpTimePicker = (TimePicker) dialogLayout
                .findViewById(R.id.datetime_timepicker);
        final TextView dtpSelectedView = (TextView) dialogLayout
                .findViewById(R.id.dialog_dateview);

        String appDateFormat = getString(R.string.app_date_format);
        String appTimeFormat = getString(R.string.app_time_format);
        String appDateTimeFormat = appDateFormat + ", " + appTimeFormat;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                appDateTimeFormat, Locale.CANADA);
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(appDateFormat,
                Locale.CANADA);

        try
        {
            Calendar minDate = Calendar.getInstance();
            // Formatting now with the date-only pattern and parsing it back drops the time of day,
            // so minDate is midnight today; for example 15:45 today becomes 00:00 today, letting
            // the user pick any time today but no earlier day.
            minDate.setTime(dateOnlyFormat.parse(dateOnlyFormat.format(selectedDateTime.getTime())));
            dtpDatePicker.setMinDate(minDate.getTimeInMillis());
        }
        catch (Exception e)
        {
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        AlertDialog.Builder dtpFinalDialog = new AlertDialog.Builder(this);
        dtpFinalDialog.setView(dialogLayout);
        dtpFinalDialog.setTitle(getString(R.string.dialog_choose_datetime));

        try
        {
            // The picker starts from the field's current text when it has one, otherwise from now;
            // that value is written to the preview line and kept in selectedDateTime for the
            // listeners.
            String currentSetting = ((EditText) focusedView).getText()
                    .toString();
            if (currentSetting != null && !currentSetting.isEmpty())
            {
                selectedDateTime.setTime(dateTimeFormat.parse(currentSetting));
            }
            dtpSelectedView.setText(dateTimeFormat.format(selectedDateTime
                    .getTime()));
        }
        catch (Exception e)
        {
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        dtpFinalDialog.setNegativeButton(getString(R.string.dialog_option_cancel), null);
        // selectedDateTime, the formatter and the field are handed to the Select listener, which
        // receives the value the date and time listeners build up while the dialog is open.
        dtpFinalDialog.setPositiveButton(getString(R.string.dialog_option_select),
                new EditPlanDateDialogClickListener(this, dateTimeFormat, selectedDateTime,
                        focusedView));
        dtpFinalDialog.setCancelable(false);

        // The same field text is parsed a second time into plain year, month, day, hour and minute
        // values for initialising the pickers; on failure they keep the current time.
        Calendar dtpDefault = Calendar.getInstance();

        int year = dtpDefault.get(Calendar.YEAR);
        int month = dtpDefault.get(Calendar.MONTH);
        int day = dtpDefault.get(Calendar.DATE);
        int hour = dtpDefault.get(Calendar.HOUR_OF_DAY);
        int minute = dtpDefault.get(Calendar.MINUTE);

        try
        {
            String currentSetting = ((EditText) focusedView).getText()
                    .toString();
            if (currentSetting != null && !currentSetting.isEmpty())
            {
                dtpDefault.setTime(dateTimeFormat.parse(currentSetting));
                year = dtpDefault.get(Calendar.YEAR);
                month = dtpDefault.get(Calendar.MONTH);
                day = dtpDefault.get(Calendar.DATE);
                hour = dtpDefault.get(Calendar.HOUR_OF_DAY);
                minute = dtpDefault.get(Calendar.MINUTE);
            }
        }
        catch (Exception e)
        {
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        // The dialog is created before the listeners so the date listener can receive the dialog
        // itself.
        AlertDialog dtpDialog = dtpFinalDialog.create();
        OnDateChangedListener dtpDateChangedListener = new EditPlanDateChangedListener(this,
                selectedDateTime, focusedView, dtpSelectedView, dateTimeFormat,
                dtpDialog);
        OnTimeChangedListener dtpTimeChangedListener = new EditPlanStartTimeListener(this,
                selectedDateTime, dtpSelectedView, dateTimeFormat);
        // DatePicker.init sets the date and attaches the listener in one call; the TimePicker is
        // put in 24-hour mode before its hour and minute are set.
        dtpDatePicker.init(year, month, day, dtpDateChangedListener);
        dtpTimePicker.setIs24HourView(true);
        dtpTimePicker.setCurrentHour(hour);
        dtpTimePicker.setCurrentMinute(minute);
        dtpTimePicker.setOnTimeChangedListener(dtpTimeChangedListener);
        dtpDialog.show();
    }

    /**
     * Launches the DTPicker TIME-ONLY mode for date/time value input.
     */
    protected void showTimePicker(final View focusedView)
    {
        // selectedTime starts at now and is shared with both the Select listener and the
        // time-changed listener.
        Calendar selectedTime = Calendar.getInstance();
        String appTimeFormat = getString(R.string.app_time_format);
        SimpleDateFormat timeFormat = new SimpleDateFormat(appTimeFormat,
                Locale.CANADA);

        final View dialogLayout = getLayoutInflater().inflate(
                R.layout.custom_dtpicker_time,
                (ViewGroup) focusedView.getParent(), false);
        TimePicker dtpTimePicker = (TimePicker) dialogLayout
                .findViewById(R.id.time_timepicker);

        AlertDialog.Builder dtpFinalDialog = new AlertDialog.Builder(this);
        dtpFinalDialog.setView(dialogLayout);
        dtpFinalDialog.setTitle(getString(R.string.dialog_choose_time));
        dtpFinalDialog.setCancelable(false);
        dtpFinalDialog.setNegativeButton(getString(R.string.dialog_option_cancel), null);
        dtpFinalDialog.setPositiveButton(getString(R.string.dialog_option_select),
                new EditPlanTimeDialogClickListener(this, selectedTime, focusedView));

        Calendar dtpDefault = Calendar.getInstance();
        int hour = dtpDefault.get(Calendar.HOUR_OF_DAY);
        int minute = dtpDefault.get(Calendar.MINUTE);

        // Only a ParseException is caught here; when the field is empty or cannot be parsed the
        // picker opens at the current hour and minute.
        try
        {
            String currentSetting = ((EditText) focusedView).getText()
                    .toString();
            if (currentSetting != null && !currentSetting.isEmpty())
            {
                dtpDefault.setTime(timeFormat.parse(currentSetting));
                hour = dtpDefault.get(Calendar.HOUR_OF_DAY);
                minute = dtpDefault.get(Calendar.MINUTE);
            }
        }
        catch (ParseException e)
        {
            CrashHandler appCrashHandler = new CrashHandler(this);
            appCrashHandler.uncaughtException(Thread.currentThread(), e);
        }

        AlertDialog dtpDialog = dtpFinalDialog.create();

        OnTimeChangedListener dtpTimeChangedListener = new EditPlanEndTimeListener(
                this, selectedTime);
        // The picker is set to 24-hour mode before its hour and minute are set, so the values read
        // from the field are shown as given.
        dtpTimePicker.setIs24HourView(true);
        dtpTimePicker.setCurrentHour(hour);
        dtpTimePicker.setCurrentMinute(minute);
        dtpTimePicker.setOnTimeChangedListener(dtpTimeChangedListener);
        dtpDialog.show();
    }

    /**
     * Returns true for null or a zero-length string; a string of spaces is not blank unless it was
     * trimmed first, as savePlan does.
     */
    public boolean isBlank(String str)
    {
        return str == null || str.isEmpty();
    }

    /**
     * Back goes through the same unsaved-change check as the Up button instead of closing at once.
     */
    public void onBackPressed()
    {
        confirmDiscard();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_edit);

        // Set before loadPlan runs, so any exception not caught elsewhere on this thread is
        // handled by CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        loadPlan();
        // loadPlan calls finish when no plan was found, but control still returns here, so the
        // fields are only populated when a plan exists.
        if (currentPlan != null)
        {
            populateFields();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.plan_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Only for the action bar's overflow menu, and only when its class name is MenuBuilder,
        // the reflective call makes menu item icons visible.
        if ((featureId == Window.FEATURE_ACTION_BAR) && (menu != null)
                && (menu.getClass().getSimpleName().equals("MenuBuilder")))
        {
            try
            {
                Method showIconsMethod = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
                        Boolean.TYPE);

                showIconsMethod.setAccessible(true);
                showIconsMethod.invoke(menu, true);
            }
            catch (NoSuchMethodException e)
            {

            }
            catch (Exception e)
            {
                CrashHandler appCrashHandler = new CrashHandler(this);
                appCrashHandler.uncaughtException(Thread.currentThread(), e);
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest one; the plan shown
        // is only loaded in onCreate.
        setIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean menuItemSuccess = false;
        // Up uses the same discard check as Back, and the example action overwrites the form
        // without saving; any item not listed is passed to the superclass.
        switch (item.getItemId())
        {
        case android.R.id.home:
            confirmDiscard();
            menuItemSuccess = true;
            break;
        case R.id.action_settings:
            startActivity(new Intent(this, SettingsActivity.class));
            menuItemSuccess = true;
            break;
        case R.id.action_plan_tryexample:
            fillExamplePlan();
            menuItemSuccess = true;
            break;
        case R.id.action_about:
            startActivity(new Intent(this, AboutActivity.class));
            menuItemSuccess = true;
            break;
        default:
            menuItemSuccess = super.onOptionsItemSelected(item);
            break;
        }
        return menuItemSuccess;
    }

    protected void onResume()
    {
        // Reapplied on every resume so a keyboard preference changed in SettingsActivity takes
        // effect as soon as the user comes back.
        applySoftInputMode();
        super.onResume();
    }
}
