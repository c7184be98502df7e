package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Opens the time picker on the new plan screen.
 */
class NewPlanSecondClickListener implements View.OnClickListener {
	final NewPlanActivity activity;
	
	NewPlanSecondClickListener(NewPlanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    activity.showTimePicker(view);
	}
}
