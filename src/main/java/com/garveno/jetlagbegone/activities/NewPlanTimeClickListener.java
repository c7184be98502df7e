package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Opens the time picker on the new plan screen.
 */
class NewPlanTimeClickListener implements View.OnClickListener {
	final NewPlanActivity activity;
	
	NewPlanTimeClickListener(NewPlanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    // The clicked view is passed on, so the listener holds no field of its own.
    activity.showTimePicker(view);
	}
}
