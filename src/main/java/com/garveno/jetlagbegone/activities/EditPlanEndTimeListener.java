/*
 * Writes each hour and minute picked in a time picker into the given calendar, leaving its date
 * and other fields as they were; unlike the start-time listener it updates no label.
 */
package com.garveno.jetlagbegone.activities;

import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Updates the calendar as the TimePicker changes.
 */
class EditPlanEndTimeListener implements TimePicker.OnTimeChangedListener {

    final EditPlanActivity activity;
    private final Calendar calendar;

    EditPlanEndTimeListener(EditPlanActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.calendar.set(Calendar.MINUTE, minute);
    }
}
