/*
 * Raises the click count of one action row by one on its own thread, reading the current value and
 * writing it back through updateColumns.
 */
package com.zaltaro.exitads.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

class ClickCountThread extends Thread {

	final ActionDatabase2 database;

	private final String actionId;

	ClickCountThread(ActionDatabase2 database, String actionId) {
		this.database = database;
		this.actionId = actionId;
	}

	public void run() {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query("action", new String[] { "id", "click" },
				"id=?", new String[] { actionId }, null, null, null);

		// With no row for actionId the cursor is empty and nothing is written; otherwise a click
		// count of 2 is stored as 3.
		if (cursor.moveToNext()) {
			int click = cursor.getInt(cursor.getColumnIndex("click"));
			Logger.info("===="+click);
			HashMap cols = new HashMap();
			cols.put("click", click + 1);
			database.updateColumns(actionId, cols);
		}
		cursor.close();
	}
}
