package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's request builder, which can't be had here.
 */
public class d_2 {

	/** Builds the request; the stand-in's request is the builder itself. */
	public d_2 a() {
		return this;
	}
}
