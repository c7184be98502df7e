package com.garveno.jetlagbegone.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener class for the selecting an auto complete item. This saves the city name
 * looked up from the activity's map of city labels.
 *
 */
class EditPlanDeptItemClickListener implements AdapterView.OnItemClickListener {

    final EditPlanActivity activity;

    EditPlanDeptItemClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Get the text on the view clicked, and determine the location pair from
        // the existing map stored in cityLabels. Update the text view with the label.
        String city = parent.getItemAtPosition(position).toString();
        String location = this.activity.cityLabels.get(city);

        this.activity.departureCityView.setText(location);
    }
}
