package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's ad request and its builder, which can't be had here.
 */
public class AdRequest {

	public static class Builder {

		/** Builds the request; the stand-in's request holds nothing. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
