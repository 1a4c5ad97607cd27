package com.google.android.gms.ads;

/**
 * Stand-in for the ad request that AdView.loadAd takes; it carries nothing, as no ad service is
 * reached.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
