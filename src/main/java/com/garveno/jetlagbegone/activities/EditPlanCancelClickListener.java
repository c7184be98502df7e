package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

/**
 * Listener class for the cancel button in the EditPlanActivity activity.
 *
 */
class EditPlanCancelClickListener implements DialogInterface.OnClickListener {

    final EditPlanActivity activity;

    EditPlanCancelClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Close the activity and return to the previous screen.
        this.activity.finish();
    }
}
