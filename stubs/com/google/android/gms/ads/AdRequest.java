// Stand-in for the ads service's banner request: it carries nothing, as no ad is served.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
