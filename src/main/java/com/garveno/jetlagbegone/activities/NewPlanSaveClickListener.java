package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Listener for the calculate plan button in the NewPlanActivity activity.
 *
 */
class NewPlanSaveClickListener implements View.OnClickListener {

    final NewPlanActivity activity;

    NewPlanSaveClickListener(NewPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.savePlan();
    }
}
