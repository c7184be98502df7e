package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;

/**
 * Listener for the saving the time field values from a TimePicker dialog.
 *
 */
class NewPlanTimeDialogClickListener implements DialogInterface.OnClickListener {

    final NewPlanActivity activity;
    private final Calendar calendar;
    private final View timeView;

    NewPlanTimeDialogClickListener(NewPlanActivity activity,
                                   Calendar calendar, View time) {
        this.activity = activity;
        this.calendar = calendar;
        this.timeView = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get the values.
        int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.get(Calendar.MINUTE);

        String min = Integer.toString(minute);
        String hrs = Integer.toString(hour);

        // Ensure min is 2 characters.
        if (minute < 10) {
            // The result is always a five-character HH:mm text. For example, hour 7 and minute 3
            // give "07:03".
            min = "0" + min;
        }

        //Ensure hrs is 2 characters.
        if (hour < 10) {
            hrs = "0" + hrs;
        }

        // Join them with a colon.
        String timeStr = hrs + ":" + min;

        // Set the values based on which time view opened the dialog.
        if (this.timeView == this.activity.sleepTime) {
            // The opening view is compared by reference. If it is neither time view, nothing is
            // stored, but the dialog is still dismissed.
            this.activity.sleepCalendar.setTime(this.calendar.getTime());
            this.activity.sleepTime.setText(timeStr);
        } else if (this.timeView == this.activity.wakeTime) {
            this.activity.wakeCalendar.setTime(this.calendar.getTime());
            this.activity.wakeTime.setText(timeStr);
        }

        dialog.dismiss();
    }
}
