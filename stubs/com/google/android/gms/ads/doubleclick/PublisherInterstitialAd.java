// Stand-in for the ads service's interstitial: it serves no ad. Loading tells a set listener that
// it failed, it is never loaded and show() does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private AdListener adListener;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest adRequest) {
		if (adListener != null)
			adListener.onAdFailedToLoad(3); // no fill
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
