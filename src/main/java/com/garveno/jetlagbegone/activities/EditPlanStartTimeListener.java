/*
 * Writes each hour and minute picked in a time picker into the given calendar, then redraws the
 * time label from that calendar using the given format.
 */
package com.garveno.jetlagbegone.activities;

import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Updates the calendar and the time label as the TimePicker changes.
 */
class EditPlanStartTimeListener implements TimePicker.OnTimeChangedListener {

    final EditPlanActivity activity;
    private final TextView timeView;
    private final Calendar calendar;
    private final SimpleDateFormat timeFormat;

    EditPlanStartTimeListener(EditPlanActivity activity, Calendar calendar, TextView time,
                              SimpleDateFormat timeFormat) {
        this.activity = activity;
        this.calendar = calendar;
        this.timeView = time;
        this.timeFormat = timeFormat;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Hour and minute are set before formatting so the label shows the new time; a calendar
        // holding 09:30 on some day becomes 14:05 on the same day when 14:05 is picked.
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.calendar.set(Calendar.MINUTE, minute);
        this.timeView.setText(this.timeFormat.format(this.calendar.getTime()));
    }
}
