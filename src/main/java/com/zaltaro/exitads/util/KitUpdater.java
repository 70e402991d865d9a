package com.zaltaro.exitads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: the preferences file that SM.setAppkey writes and the keys kept in it.
 */
public class KitUpdater {

	public static final String KEY_FLOAT_SHOWING = "float_showing";
	public static final String KEY_LAST_DAY = "last_day";
	public static final String KEY_NEED_UPDATE = "need_update";
	public static final String KEY_LAST_SHOW_TIME = "last_show_time";
	public static final String KEY_LAST_HOUR = "last_hour";
	/** The hd given to initSDK. */
	public static final String KEY_HD = "hd";
	/** The ad types that the server's init answer enabled, joined by commas. */
	public static final String KEY_TYPES = "types";
	/** The key that SM.setAppkey writes. */
	public static final String KEY_APP_KEY = StringTable.decode(51, 29, 45, 56,
			26, 41, 41, 36, 30, 50);

	/**
	 * Every setting of the SDK lives in this one private file. Renaming it strands all the
	 * settings already saved.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(StringTable.decode(26, 41, 41, 28,
				40, 39, 31, 34, 32, 41, 43, 30), Context.MODE_PRIVATE);
	}
}
