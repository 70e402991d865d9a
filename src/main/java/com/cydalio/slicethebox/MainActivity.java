/*
 * Hosts the game view, manages one interstitial ad through static calls from game code, and opens
 * this app's store page. onCreate must run first, because it stores the activity and creates the
 * ad and request builder that loadAd, showAd and rateApp rely on. The ad listener sets the loaded
 * flag on success and clears it on failure, and showAd clears it before showing, so each shown ad
 * needs another loadAd. rateApp tries the market link first, then the web page, then shows a short
 * toast.
 */
package com.cydalio.slicethebox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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
	
	private static final String ID = "com.sampledev.slicethebox";
	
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
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static void rateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="+ID));
		// myStartActivity turns a missing handler into false, so the web link is tried next
		// instead of an exception being thrown.
		if (!_activity.myStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ID));
			if (!_activity.myStartActivity(intent)) {
				Toast.makeText(_activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();	
			}
		}
	}

	private boolean myStartActivity(Intent aIntent) {
	    try {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        // Only a missing handler is caught; any other failure from startActivity still
	        // propagates.
	        return false;
	    }
	}
}
