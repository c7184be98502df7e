/*
 * When run, opens the plan list screen and finishes the splash activity so Back does not return to
 * it.
 */
package com.garveno.jetlagbegone.activities;

import android.content.Intent;

class SplashScreenRedirect implements Runnable {

    final SplashScreenActivity activity;

    SplashScreenRedirect(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, PlanListActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
