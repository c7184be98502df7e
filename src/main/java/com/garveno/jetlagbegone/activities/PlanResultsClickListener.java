package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Forwards clicks on the plan results screen to its date picker.
 */
class PlanResultsClickListener implements View.OnClickListener {
	final PlanResultsActivity activity;
	
	PlanResultsClickListener(PlanResultsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    activity.showDatePicker(view);
	}
}
