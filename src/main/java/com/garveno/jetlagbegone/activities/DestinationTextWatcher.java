package com.garveno.jetlagbegone.activities;

/**
 * Starts a new airport search for the destination field each time its text changes.
 */
class DestinationTextWatcher extends DepartureTextWatcher {

    DestinationTextWatcher(NewPlanActivity activity) {
        super(activity, "DEST_CITY");
    }
}
