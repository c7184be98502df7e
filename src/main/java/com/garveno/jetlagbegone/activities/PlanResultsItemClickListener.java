package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

import java.util.List;

/**
 * Starts the calendar task with the ID of the chosen item.
 */
class PlanResultsItemClickListener implements DialogInterface.OnClickListener {
	private final List planIds;
	final PlanResultsActivity activity;
	
	PlanResultsItemClickListener(PlanResultsActivity activity, List planIds) {
		this.activity = activity;
		this.planIds = planIds;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new PlanResultsCalendarTask(activity).execute(new Long[]{(Long) planIds.get(which)});
	}
}
