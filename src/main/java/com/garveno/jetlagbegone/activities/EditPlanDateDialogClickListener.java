/*
 * Saves the date from a picker dialog when its button is clicked. It formats the given calendar,
 * copies the text and the instant into the activity's departure or arrival view and calendar,
 * whichever the dialog belongs to, and dismisses the dialog. The calendar is expected to already
 * hold the picker's latest date.
 */
package com.garveno.jetlagbegone.activities;

import android.content.DialogInterface;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Listener for the saving the date field values from a DatePicker dialog.
 *
 */
class EditPlanDateDialogClickListener implements DialogInterface.OnClickListener {

    final EditPlanActivity activity;
    private final SimpleDateFormat format;
    private final Calendar calendar;
    private final View dateView;

    EditPlanDateDialogClickListener(EditPlanActivity activity,
                                    SimpleDateFormat format, Calendar calendar,
                                    View dateView) {
        this.activity = activity;
        this.format = format;
        this.calendar = calendar;
        this.dateView = dateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String dateStr = this.format.format(this.calendar.getTime());

        // Set the values on the arrival or departure screen.
        if (this.dateView == this.activity.departureDateView) {
            this.activity.departureDateView.setText(dateStr);
            this.activity.departureCal.setTime(this.calendar.getTime());

        } else if (this.dateView == this.activity.arrivalDateView) {
            this.activity.arrivalDateView.setText(dateStr);
            this.activity.arrivalCal.setTime(this.calendar.getTime());
        }

        dialog.dismiss();
    }
}
