/*
 * Starts the more info activity when the view this listener is attached to is clicked, using the
 * stored about activity as context.
 */
package com.garveno.jetlagbegone.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the more info screen from the about screen.
 */
class AboutMoreInfoClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutMoreInfoClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Intent moreInfoIntent = new Intent(activity, MoreInfoActivity.class);
		activity.startActivity(moreInfoIntent);
	}
}
