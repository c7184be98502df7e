package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Listener for the calculate plan button in the EditPlanActivity activity.
 *
 */
class EditPlanButtonClickListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanButtonClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.savePlan();
    }
}
