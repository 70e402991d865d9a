/*
 * Turns a page's JSON into a TaskBatch whose items array has the same length and order as the JSON
 * items array.
 */
package com.zaltaro.exitads.net;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server page: {"items":[{"id","package","name","icon","link"}, ...]}.
 */
public class AppBatchParser {

	public TaskBatch parse(Context context, String json) throws JSONException {
		JSONArray array = new JSONObject(json).getJSONArray("items");
		TaskBatch batch = new TaskBatch();
		batch.items = new ActionRecord[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ActionRecord record = new ActionRecord();
			// id is required, and a missing id throws JSONException for the whole page; the other
			// fields fall back to an empty string through optString.
			record.id = item.getString("id");
			record.packageName = item.optString("package");
			record.name = item.optString("name");
			record.iconUrl = item.optString("icon");
			record.linkUrl = item.optString("link");
			batch.items[i] = record;
		}
		return batch;
	}
}
