package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * STAND-IN for the ad service's banner view, which can't be had here: a plain
 * View that the plan list's layout inflates. It loads and shows no ad.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With no ad to show, the slot takes no height and leaves the screen to the plan list. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unlike AdView, which takes the ad's height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	/** Takes the built ad request; the stand-in shows nothing. */
	public void loadAd(AdRequest request) {
	}
}
