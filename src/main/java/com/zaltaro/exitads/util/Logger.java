/*
 * Writes info and error messages to the Android log under one shared tag.
 */
package com.zaltaro.exitads.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "zaltaro";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
