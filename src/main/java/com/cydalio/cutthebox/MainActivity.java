/*
 * Hosts the game view and manages one interstitial ad that game code drives through static calls.
 * onCreate must run first, because it stores the activity and creates the ad and request builder
 * that loadAd and showAd use. loadAd asks for an ad only while none is flagged loaded. The ad
 * listener sets the flag on load and clears it on failure, and showAd clears it before showing, so
 * each shown ad needs another loadAd. isNetworkAvailable reports whether an active network is
 * connected.
 */
package com.cydalio.cutthebox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity {
	
	private static final String ADMOB_ID_OK = "ca-app-pub-0000000000000000/0000000000";
	
	private static InterstitialAd interstitialOK;
	
	private static AdRequest.Builder adRequestBuilder;
	
	private static MainActivity _activity;
	
	/**
	 * Written by onCreate, the ad listener and showAd; loadAd and showAd read it on the caller's
	 * thread before moving work to the UI thread.
	 */
	private static boolean isAdsLoaded;
	
	private static final String ID = "com.sampledev.cutthebox";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		_activity = this;
		
		isAdsLoaded = false;
		
		adRequestBuilder = new AdRequest.Builder();
		
		interstitialOK = new InterstitialAd(this);
		interstitialOK.setAdUnitId(ADMOB_ID_OK);
		interstitialOK.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				isAdsLoaded = true;
				Log.i("ads", "OK ads loaded.");
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				isAdsLoaded = false;
				Log.i("ads", "OK ads not loaded.");
			}

		});
		
	}
	
	public static void loadAd() {
		if (!isAdsLoaded) {
			// The ad object is touched only inside runOnUiThread, so game code on other threads
			// can request an ad.
			_activity.runOnUiThread(new Runnable() {
				public void run() {
						
					interstitialOK.loadAd(adRequestBuilder.build());
				}
			});
		}
	}
	
	public static void showAd() {
		
		if (isAdsLoaded) {
			
			// Cleared before showing, so a second showAd does nothing until the next load
			// succeeds.
			isAdsLoaded = false;
			
			
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows only if the ad object also reports a loaded ad; otherwise nothing
					// appears and the flag stays cleared.
					if (interstitialOK.isLoaded()) {
						interstitialOK.show();	
					} 
					
					Log.i("ads", "Show John Smith ads");
				}

			});
			
		}
	}
	
	public static boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) GameActivity.getInstance().getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network gives null, which counts as unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private boolean myStartActivity(Intent aIntent) {
	    try {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}

}
