package com.garveno.jetlagbegone.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener class for the selecting an auto complete item. This saves the city name
 * looked up from the activity's map of suggestions.
 *
 */
class NewPlanDestItemClickListener implements AdapterView.OnItemClickListener {

    final NewPlanActivity activity;

    NewPlanDestItemClickListener(NewPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        String item = parent.getItemAtPosition(position).toString();
        String location = this.activity.suggestionMap.get(item);

        this.activity.destinationCity.setText(location);
    }
}
