package com.garveno.jetlagbegone.activities;

import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Class: Date Picker Change Listener
 * Acts on change of the date selection in the calendar popup.
 */
class PlanResultsDateChangeListener implements DatePicker.OnDateChangedListener {
	private final Calendar calendar;
	final PlanResultsActivity activity;
	
	PlanResultsDateChangeListener(PlanResultsActivity activity, Calendar calendar) {
		this.activity = activity;
		this.calendar = calendar;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		calendar.set(year, month, day);
	}
}
