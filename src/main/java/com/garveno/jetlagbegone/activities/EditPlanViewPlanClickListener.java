package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.garveno.jetlagbegone.R;

/**
 * Dialog Click Listener for the after plan found in the EditPlanActivity.
 * This is for duplicate plans, as evidenced by having the same plan id.
 *
 */
class EditPlanViewPlanClickListener implements DialogInterface.OnClickListener {

    final EditPlanActivity activity;
    private final int planId;

    /**
     * Constructor
     * @param activity The current activity.
     * @param planId Stored ID of an existing duplicate plan.
     */
    EditPlanViewPlanClickListener(EditPlanActivity activity, int planId) {
        this.activity = activity;
        this.planId = planId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(this.activity, PlanResultsActivity.class);
        i.putExtra(this.activity.getString(R.string.db_plan_colname_planid), this.planId);
        this.activity.startActivity(i);
        this.activity.finish();
    }
}
