package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Listener class for the select date field on the EditPlanActivity activity.
 *
 */
class EditPlanDateClickListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanDateClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        this.activity.showDateTimePicker(v);
    }
}
