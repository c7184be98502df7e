/*
 * Deletes a plan and its stored results when the user confirms, then refreshes the plan list;
 * exceptions go to the crash handler.
 */
package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;

import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.util.AppLog;

/**
 * Handles the response to the positive response for deleting a plan.
 */
class DeletePlanConfirmListener implements DialogInterface.OnClickListener {
  private final Plan plan;
	final PlanListActivity activity;
	
	DeletePlanConfirmListener(PlanListActivity activity, Plan plan) {
		this.activity = activity;
		this.plan = plan;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Only positive IDs are deleted; zero or negative IDs are only logged, and the list is
			// not refreshed.
			if(plan.getId() > 0) {
				// A new store is assigned to the activity's field and opened before the plan row
				// and its result rows are removed, and it is closed before the refresh.
				activity.database = new PlanStore(activity);
				activity.database.openDatabase();
				activity.database.deletePlan(plan);
				activity.database.deletePlanResults(plan);
				
				activity.database.closeDatabase();
								
				// LOGGING
				AppLog.log("PlanResults - Removed plan with ID "+String.valueOf(plan.getId())+".");
				// REFRESH THE PLAN LIST
				activity.refreshPlanList();
			}
			else {
				// LOGGING
				AppLog.log("PlanResults - Invalid plan ID "+String.valueOf(plan.getId())+" when removing.");
			}
		}
    catch(Exception ex)  {
			CrashHandler bugHandler = new CrashHandler(activity);
			bugHandler.uncaughtException(Thread.currentThread(), ex);
		}
	}
}
