/*
 * Stand-in for the ad service's listener (Google Mobile Ads is not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
