package com.garveno.jetlagbegone.activities;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.garveno.jetlagbegone.R;

import java.util.List;

/**
 * AsyncTask class to load the autocomplete list and call into the activity
 * to modify the view.
 *
 */
class CityAutoCompleteTask extends AsyncTask<String, Void, List> {

    final EditPlanActivity activity;
    private String listType = "";

    CityAutoCompleteTask(EditPlanActivity activity) {
        this.activity = activity;
    }

    protected List fetchCities(String... params) {
        // We expect 2 params: input from the user and where to load the data.
        // The listType decides which view in the activity is updated.
        this.listType = params[1];

        // Returns a list of city labels for the autocomplete cards.
        return activity.searchAirports(params[0]);
    }

    protected void onCitiesLoaded(List params) {
        if (params != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity, R.layout.custom_autocomplete_cardview, (List<String>) params);

            if (this.listType.equals("DEPT_CITY")) {
                this.activity.departureCityView.setAdapter(adapter);
            } else if (this.listType.equals("DEST_CITY")) {
                this.activity.destinationCityView.setAdapter(adapter);
            }

            super.onPostExecute(params);
        }
    }

    @Override
    protected List doInBackground(String... params) {
        return fetchCities(params);
    }

    @Override
    protected void onPostExecute(List params) {
        onCitiesLoaded(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
