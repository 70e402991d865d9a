package com.zaltaro.exitads.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaltaro.exitads.util.KitUpdater;
import com.zaltaro.exitads.util.Logger;
import com.zaltaro.exitads.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiConfig {

	/**
	 * The ad server. The system property ad.server sets it; the default is the stub server
	 * started by itself on this machine.
	 */
	public static String urlInit = System.getProperty("ad.server", "http://localhost:8600/api");

	/**
	 * Posts on a new thread and answers the listener there.
	 */
	public static void startRequest(final Context context, final String url, final HashMap map,
			final ResponseListener listener) {
		// Each call gets its own thread, and the listener is answered there, never on the main
		// thread.
		new Thread() {
			public void run() {
				String answer;
				try {
					answer = post(context, url, map);
				} catch (IOException e) {
					Logger.error("ApiConfig.startRequest() " + e);
					// Only an IOException reaches onFailure.
					listener.onFailure(e.toString());
					return;
				}
				listener.onSuccess(answer);
			}
		}.start();
	}

	/**
	 * POSTs the map, with the app key and hd, on the caller's thread and returns the answer.
	 */
	public static String post(Context context, String url, HashMap map) throws IOException {
		SharedPreferences prefs = KitUpdater.getPrefs(context);
		Uri.Builder form = new Uri.Builder();
		Iterator<Map.Entry> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			// Keys and values go through String.valueOf, so a null value is sent as the text
			// "null".
			form.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		// Appended after the caller's entries. A map that also holds "appkey" sends that name
		// twice.
		form.appendQueryParameter("appkey", prefs.getString(KitUpdater.KEY_APP_KEY, ""));
		form.appendQueryParameter("hd", prefs.getString(KitUpdater.KEY_HD, ""));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		// Never null, because appkey and hd are always appended. The result looks like
		// type=upload&appkey=k&hd=h, percent-encoded.
		os.write(form.build().getEncodedQuery().getBytes("UTF-8"));
		os.close();
		int code = conn.getResponseCode();
		// Any answer other than 200, including other 2xx codes, becomes an IOException, so callers
		// treat it like a network failure.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("server answered " + code);
		}
		// The body is decoded as UTF-8 whatever charset the server declares.
		return new String(StreamUtils.readAllBytes(conn.getInputStream()), "UTF-8");
	}
}
