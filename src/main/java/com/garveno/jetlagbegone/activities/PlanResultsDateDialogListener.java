/*
 * When a date dialog is confirmed, formats the date held in the shared calendar. If the dialog
 * belongs to the start-date field, it shows that date, moves the activity's adjusted start to that
 * day and stores the date on the plan and through saveStartDate. It then restarts the schedule
 * load task.
 */
package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;
import android.view.View;

import com.garveno.jetlagbegone.crash.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles the response to the positive response to choosing a date.
 */
class PlanResultsDateDialogListener implements DialogInterface.OnClickListener {
	private final SimpleDateFormat dateFormat;
	private final Calendar calendar;
  private final View view;
	final PlanResultsActivity activity;
	
	PlanResultsDateDialogListener(PlanResultsActivity activity, SimpleDateFormat dateFormat, Calendar calendar, View view) {
		this.activity = activity;
		this.dateFormat = dateFormat;
		this.calendar = calendar;
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {    
		try {
			String passedDate = dateFormat.format(calendar.getTime());
			if(view == activity.startDateField)  {
	      // UPDATE VISUAL ELEMENTS
	      activity.startDateField.setText(passedDate);
	      // UPDATE START TIME (keep time of previous)
	      activity.adjustedStart.setTime(dateFormat.parse(passedDate));
	      // Hour and minute are copied from baseCalendar so only the day changes. For example, a
	      // base of 22:30 and a picked 5 March give 5 March 22:30.
	      activity.adjustedStart.set(Calendar.HOUR_OF_DAY,activity.baseCalendar.get(Calendar.HOUR_OF_DAY));
	      activity.adjustedStart.set(Calendar.MINUTE,activity.baseCalendar.get(Calendar.MINUTE));
	      // UPDATE STORED START DATE
	      activity.plan.setStartDate(passedDate);
	      activity.saveStartDate(activity.planId,passedDate);
	      // RELOAD SCHEDULE
	      if(activity.scheduleTask != null) {
	      	// Any previous load task is cancelled before a new one is started and stored in
	      	// scheduleTask.
	      	activity.scheduleTask.cancel(true);
	      }
	      activity.scheduleTask = new PlanResultsLoadTask(activity).execute();
			}
		}
    catch(Exception ex)  {
			CrashHandler bugHandler = new CrashHandler(activity);
			bugHandler.uncaughtException(Thread.currentThread(), ex);
		}
		// The dialog is dismissed even after a failure, since the catch only reports it.
		dialog.dismiss();
	}
}
