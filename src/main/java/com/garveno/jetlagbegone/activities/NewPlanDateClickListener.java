package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Opens the date and time picker on the new plan screen.
 */
class NewPlanDateClickListener implements View.OnClickListener {
	final NewPlanActivity activity;
	
	NewPlanDateClickListener(NewPlanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    // The clicked view is passed on, so the listener holds no field of its own.
    activity.showDateTimePicker(view);
	}
}
