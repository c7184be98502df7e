/*
 * Responds to each date change in a picker dialog by writing the chosen day into a shared calendar
 * and also into the activity's departure or arrival calendar when the bound view is one of those
 * fields. It then shows the formatted date in black in the label and enables the dialog's positive
 * button.
 */
package com.garveno.jetlagbegone.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles the response to changing a date.
 */
class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
	private final TextView textView;
	private final AlertDialog dialog;
	private final SimpleDateFormat dateFormat;
	private final Calendar calendar;
  private final View view;
	final NewPlanActivity activity;
	
	DatePickerChangeListener(NewPlanActivity activity, Calendar calendar, View view, TextView textView, SimpleDateFormat dateFormat, AlertDialog dialog) {
		this.activity = activity;
		this.calendar = calendar;
		this.view = view;
		this.textView = textView;
		this.dateFormat = dateFormat;
		this.dialog = dialog;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		calendar.set(year, month, day);
		// The comparison is by reference and uses the view given to the constructor, not the
		// picker. Any other view updates only the local calendar.
		if(this.view == activity.departureDate)  {
			activity.departureCalendar.set(year, month, day);
		}
    else if(this.view == activity.arrivalDate)  {
			activity.arrivalCalendar.set(year, month, day);
		}
		textView.setText(dateFormat.format(calendar.getTime()));
		textView.setTextColor(Color.parseColor("#000000"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	}
}
