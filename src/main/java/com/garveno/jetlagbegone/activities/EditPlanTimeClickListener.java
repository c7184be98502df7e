package com.garveno.jetlagbegone.activities;

import android.view.View;

/**
 * Listener class for the select time field on the EditPlanActivity activity.
 *
 */
class EditPlanTimeClickListener implements View.OnClickListener {

    final EditPlanActivity activity;

    EditPlanTimeClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Show the time picker
        this.activity.showTimePicker(v);
    }
}
