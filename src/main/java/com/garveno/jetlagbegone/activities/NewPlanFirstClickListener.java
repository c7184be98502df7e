package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Opens the date and time picker on the new plan screen.
 */
class NewPlanFirstClickListener implements View.OnClickListener {
	final NewPlanActivity activity;
	
	NewPlanFirstClickListener(NewPlanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    activity.showDateTimePicker(view);
	}
}
