package com.garveno.jetlagbegone.activities;

/**
 * Starts a new airport search for the destination field each time its text changes.
 */
class DestinationCityWatcher extends DepartureCityWatcher {

    DestinationCityWatcher(EditPlanActivity activity) {
        super(activity, "DEST_CITY");
    }
}
