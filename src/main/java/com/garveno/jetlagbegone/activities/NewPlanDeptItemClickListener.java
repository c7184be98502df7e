package com.garveno.jetlagbegone.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener class for the selecting an auto complete item. This saves the city name
 * looked up from the activity's map of suggestions.
 *
 */
class NewPlanDeptItemClickListener implements AdapterView.OnItemClickListener {

    final NewPlanActivity activity;

    NewPlanDeptItemClickListener(NewPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Get the text on the view clicked, and determine the location pair from
        // the existing map stored in suggestionMap. Update the text view with the label.
        String item = parent.getItemAtPosition(position).toString();
        String location = this.activity.suggestionMap.get(item);

        this.activity.departureCity.setText(location);
    }
}
