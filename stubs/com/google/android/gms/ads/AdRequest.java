// Stand-in for the ad SDK's AdRequest: no registry here serves the ad SDK, and the ad service is
// not rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		/**
		 * Builder has no setters, unlike the SDK's, which adds keywords.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
