/*
 * Fetches airport matches for typed text off the main thread and hands them to one of two
 * autocomplete fields on the new plan activity.
 */
package com.garveno.jetlagbegone.activities;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.garveno.jetlagbegone.R;

import java.util.List;

/**
 * Loads results for the autocomplete dropdowns.
 */
class AutocompleteTask extends AsyncTask<String, Void, List<String>> {
  private String fieldName;
	final NewPlanActivity activity;
	
	AutocompleteTask(NewPlanActivity activity) {
		super();
		this.activity = activity;
		fieldName = "";
	}

	@Override
	protected List<String> doInBackground(String... queries) {
    List<String> predictedCities;
    // queries[0] is the search text and queries[1] names the target field; the name is kept so
    // that onPostExecute, running later on the UI thread, knows where the results go.
    fieldName = queries[1];
    predictedCities = activity.searchAirports(queries[0]);
    return predictedCities;
	}
	
	@Override
  protected void onPreExecute()  {
    super.onPreExecute();
  }
	
	@Override
	protected void onPostExecute(List<String> values) {
		this.showSuggestions(values);
	}
	  
  protected void showSuggestions(List<String> autoPredictions) {
		ArrayAdapter<String> autocompleteAdapter;
    if(autoPredictions != null) {
	    autocompleteAdapter = new ArrayAdapter<>(activity, R.layout.custom_autocomplete_cardview, autoPredictions);
			// Only "DEPT_CITY" and "DEST_CITY" get the adapter; any other name drops the results,
			// as does a null list.
			if(fieldName.equals("DEPT_CITY"))  {
	      activity.departureCity.setAdapter(autocompleteAdapter);
			}
      else if(fieldName.equals("DEST_CITY"))  {
        activity.destinationCity.setAdapter(autocompleteAdapter);
      }
      super.onPostExecute(autoPredictions);
    }
  }
}
