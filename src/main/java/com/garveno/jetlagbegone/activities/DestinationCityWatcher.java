package com.garveno.jetlagbegone.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Starts a new airport search for the destination field each time its text changes.
 */
class DestinationCityWatcher implements TextWatcher {

    final EditPlanActivity activity;

    DestinationCityWatcher(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
        }
        this.activity.loadTask = new CityAutoCompleteTask(this.activity).execute(s.toString(), "DEST_CITY");
    }
}
