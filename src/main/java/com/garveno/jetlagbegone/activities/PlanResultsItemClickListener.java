/*
 * Runs PlanResultsCalendarTask with the calendar id at the chosen dialog index. calendarIds must
 * follow the dialog's item order, because the index is used directly.
 */
package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

import java.util.List;

/**
 * Starts the calendar task with the ID of the chosen item.
 */
class PlanResultsItemClickListener implements DialogInterface.OnClickListener {
	private final List calendarIds;
	final PlanResultsActivity activity;
	
	PlanResultsItemClickListener(PlanResultsActivity activity, List calendarIds) {
		this.activity = activity;
		this.calendarIds = calendarIds;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new PlanResultsCalendarTask(activity).execute(new Long[]{(Long) calendarIds.get(which)});
	}
}
