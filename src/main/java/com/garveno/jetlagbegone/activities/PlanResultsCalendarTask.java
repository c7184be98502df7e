/*
 * Runs the activity's addToCalendar on a background thread for the first Long passed to execute,
 * while a non-cancelable progress dialog is shown. onPreExecute creates that dialog on the
 * activity unless one is already set. doInBackground does the work, and onPostExecute dismisses
 * the dialog and shows a long toast saying the add finished.
 */
package com.garveno.jetlagbegone.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garveno.jetlagbegone.R;

/**
 * AsyncTask class that calls into the activity to add the plan to the calendar.
 *
 */
class PlanResultsCalendarTask extends AsyncTask<Long, Void, Void> {

    final PlanResultsActivity activity;

    PlanResultsCalendarTask(PlanResultsActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the background thread; calling execute with no arguments makes params[0] throw.
     */
    protected Void addEventsToCalendar(Long... params) {
        // Add the plan's events to the calendar.
        this.activity.addToCalendar(params[0]);

        return null;
    }

    protected void onCalendarAddComplete(Void params) {
        super.onPostExecute(params);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }

        String toastText = this.activity.getString(R.string.planresults_addingtocalendar_complete);
        Toast.makeText(this.activity, toastText, Toast.LENGTH_LONG).show();
    }

    @Override
    protected Void doInBackground(Long... params) {
        return addEventsToCalendar(params);
    }

    @Override
    protected void onPostExecute(Void params) {
        onCalendarAddComplete(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept on the activity, and an existing one is reused rather than shown
        // again.
        if (this.activity.progressDialog == null) {
            String progressMsg = this.activity.getString(R.string.planresults_addingtocalendar_inprogress);
            this.activity.progressDialog = ProgressDialog.show(this.activity, "", progressMsg);
            this.activity.progressDialog.setCancelable(false);
        }
    }
}
