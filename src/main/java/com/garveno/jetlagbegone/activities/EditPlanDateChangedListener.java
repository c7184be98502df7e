/*
 * Keeps a date picker's choice in step with the edit-plan screen while the picker dialog is open.
 * On each change it writes the picked year, month and day into the given calendar. If the dialog
 * was opened for the departure or arrival view, it also writes them into the matching calendar on
 * the activity. It then shows the formatted date in the label and enables the dialog's positive
 * button, which getButton only returns once the dialog has been created.
 */
package com.garveno.jetlagbegone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Listener for the dateChanged event for the DatePicker calendar control for the arrival and departure
 * date values on the EditPlanActivity.
 *
 */
class EditPlanDateChangedListener implements DatePicker.OnDateChangedListener {

    final EditPlanActivity activity;
    private final Calendar calendar;
    private final View dateView;
    private final TextView textView;
    private final SimpleDateFormat format;
    private final AlertDialog dialog;

    EditPlanDateChangedListener(EditPlanActivity activity, Calendar calendar,
                                View dateView, TextView textView, SimpleDateFormat format,
                                AlertDialog dialog) {
        this.activity = activity;
        this.calendar = calendar;
        this.dateView = dateView;
        this.textView = textView;
        this.format = format;
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        this.calendar.set(year, monthOfYear, dayOfMonth);

        // Views are matched by reference, so a dateView that is neither activity view updates only
        // the local calendar.
        if (this.dateView == this.activity.departureDateView) {
            this.activity.departureCal.set(year, monthOfYear, dayOfMonth);

        } else if (this.dateView == this.activity.arrivalDateView) {
            this.activity.arrivalCal.set(year, monthOfYear, dayOfMonth);
        }

        this.textView.setText(this.format.format(this.calendar.getTime()));
        this.textView.setTextColor(Color.parseColor("#000000"));

        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setEnabled(true);
    }
}
