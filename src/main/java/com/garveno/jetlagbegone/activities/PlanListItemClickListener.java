package com.garveno.jetlagbegone.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.database.Plan;

/**
 * Listener for listview item-click events.
 * This communicates where the user wants to go when a plan is 'viewed'.
 */
class PlanListItemClickListener implements AdapterView.OnItemClickListener {
	final PlanListActivity activity;
	
	PlanListItemClickListener(PlanListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View parent, int position, long id) {
		Plan plan = (Plan) activity.plans.get(position);
		long planID = plan.getId();
		Intent viewPlan = new Intent(activity, PlanResultsActivity.class);
		viewPlan.putExtra(activity.getString(R.string.db_plan_colname_planid),(int)planID);
		activity.startActivity(viewPlan);
	}
}
