package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

/**
 * Listener class for the cancel button in the NewPlanActivity activity.
 *
 */
class NewPlanCancelClickListener implements DialogInterface.OnClickListener {

    final NewPlanActivity activity;

    NewPlanCancelClickListener(NewPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Close the activity and return to the previous screen.
        this.activity.finish();
    }
}
