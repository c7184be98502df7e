package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.util.AppLog;
import com.garveno.jetlagbegone.util.DialogHelper;

/**
 * Listener class for the delete plan click in the PlanResults activity.
 *
 */
class PlanResultsDeleteClickListener implements DialogInterface.OnClickListener {

    final PlanResultsActivity activity;
    private final Plan plan;

    PlanResultsDeleteClickListener(PlanResultsActivity activity, Plan plan) {
        this.activity = activity;
        this.plan = plan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // If a valid plan ID is found, delete the plan and any associated results.
        try {
            if (this.plan.getId() > 0) {
                this.activity.database = new PlanStore(this.activity);
                this.activity.database.openDatabase();
                this.activity.database.deletePlan(this.plan);
                this.activity.database.deletePlanResults(this.plan);
                this.activity.database.closeDatabase();

                AppLog.log("PlanResults - Removed plan with ID " + String.valueOf(this.plan.getId()) + ".");

                // Shut down the activity and let android navigate back to the activity that launched this.
                this.activity.finish();
            }
            // If we can't interpret the plan ID, there was some issue with the database or the process.
            else {
                DialogHelper.showAlert(this.activity,
                        this.activity.getString(R.string.error_plan_delete_title),
                        this.activity.getString(R.string.error_plan_delete_msg) + this.plan.getId() + ".");

                AppLog.log("PlanResults - Invalid plan ID " + String.valueOf(this.activity.planId) + " when removing.");
            }
        } catch (Exception e) {
            CrashHandler crashHandler = new CrashHandler(this.activity);
            crashHandler.uncaughtException(Thread.currentThread(), e);
        }
    }
}
