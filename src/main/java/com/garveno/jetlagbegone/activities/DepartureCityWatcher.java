/*
 * Restarts the airport lookup for an EditPlanActivity field after each edit. The activity's shared
 * loadTask is cancelled and replaced by a new CityAutoCompleteTask, which is given the text and a
 * field name. The field name is DEPT_CITY unless a subclass passes another.
 */
package com.garveno.jetlagbegone.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Starts a new airport search for the departure field each time its text changes.
 */
class DepartureCityWatcher implements TextWatcher {

    final EditPlanActivity activity;
    private final String fieldName;

    DepartureCityWatcher(EditPlanActivity activity) {
        this(activity, "DEPT_CITY");
    }

    DepartureCityWatcher(EditPlanActivity activity, String fieldName) {
        this.activity = activity;
        this.fieldName = fieldName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // loadTask is null until the first edit, and cancel(true) also interrupts a search that is
        // still running.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
        }
        this.activity.loadTask = new CityAutoCompleteTask(this.activity).execute(s.toString(), this.fieldName);
    }
}
