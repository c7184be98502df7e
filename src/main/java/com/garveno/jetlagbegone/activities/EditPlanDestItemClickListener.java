package com.garveno.jetlagbegone.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener class for the selecting an auto complete item. This saves the city name
 * looked up from the activity's map of city labels.
 *
 */
class EditPlanDestItemClickListener implements AdapterView.OnItemClickListener {

    final EditPlanActivity activity;

    EditPlanDestItemClickListener(EditPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        String city = parent.getItemAtPosition(position).toString();
        String location = this.activity.cityLabels.get(city);

        this.activity.destinationCityView.setText(location);
    }
}
