package com.garveno.jetlagbegone.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garveno.jetlagbegone.R;

/**
 * AsyncTask class to load the plan and calls into the activity to build a schedule.
 *
 */
class PlanResultsLoadTask extends AsyncTask<Void, Void, Void> {

    final PlanResultsActivity activity;

    PlanResultsLoadTask(PlanResultsActivity activity) {
        this.activity = activity;
    }

    protected Void loadPlan(Void... params) {
        // Switch over to the background thread to pull in data and build
        // the schedule.
        this.activity.buildSchedule();
        return null;
    }

    protected void onLoadComplete(Void params) {
        super.onPostExecute(params);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        // Switch over to showing the plan results.
        this.activity.showResults();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadPlan(params);
    }

    @Override
    protected void onPostExecute(Void params) {
        onLoadComplete(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.activity.progressDialog == null) {
            String progressMsg = this.activity.getString(R.string.planresults_loading);
            this.activity.progressDialog = ProgressDialog.show(this.activity, "", progressMsg);
            this.activity.progressDialog.setCancelable(false);
        }
    }
}
