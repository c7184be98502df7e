/*
 * Copies the date held in a calendar into whichever of the new plan activity's two date fields
 * opened the dialog, then closes the dialog.
 */
package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles the response to the positive response to choosing a date.
 */
class DateDialogOkListener implements DialogInterface.OnClickListener {
	private final SimpleDateFormat dateFormat;
	private final Calendar calendar;
  private final View view;
	final NewPlanActivity activity;
	
	DateDialogOkListener(NewPlanActivity activity, SimpleDateFormat dateFormat, Calendar calendar, View view) {
		this.activity = activity;
		this.dateFormat = dateFormat;
		this.calendar = calendar;
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Formatted once here and shared by both branches.
		String tempDate = dateFormat.format(calendar.getTime());
		// The view is matched by reference, not by equality; a view that is neither date field
		// changes nothing and only dismisses the dialog.
		if(view == activity.departureDate)  {
      activity.departureDate.setText(tempDate);
			activity.departureCalendar.setTime(calendar.getTime());
		}
		else if(view == activity.arrivalDate)  {
      activity.arrivalDate.setText(tempDate);
			activity.arrivalCalendar.setTime(calendar.getTime());
		}
		dialog.dismiss();
	}
}
