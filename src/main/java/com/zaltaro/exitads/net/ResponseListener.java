package com.zaltaro.exitads.net;

/**
 * The answer to ApiConfig.startRequest, given on the request's own thread.
 */
public interface ResponseListener {

	/**
	 * Called off the main thread, so an implementation must post to the main thread before
	 * touching views.
	 */
	void onSuccess(String body);

	void onFailure(String message);
}
