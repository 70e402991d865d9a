/*
 * Runs on this handler's thread the UI work that FloatService posts as messages. A -1 message
 * clears the persisted showing flag and then toasts the error text. A 1 message builds the
 * floating window. A 2 message binds the game adapter to the game grid and records the game items
 * in the action database at most once per day of year.
 */
package com.zaltaro.ad;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaltaro.exitads.util.KitUpdater;
import com.zaltaro.exitads.util.ActionDatabase2;

import java.util.Calendar;

class FloatHandler extends Handler{

    final FloatService service;

    FloatHandler( FloatService service ){
        this.service = service;
    }

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted by sendError: resetting the showing flag lets a later init start loading again
		// instead of assuming the window is already up.
		case -1:
			service.prefs.edit().putBoolean(KitUpdater.KEY_FLOAT_SHOWING, false).commit();
			// falls through to show the error text
		default:
			Toast.makeText(service.context, (CharSequence)msg.obj, Toast.LENGTH_SHORT ).show();
			break;
		case 1:
			service.createFloat();
			break;
			case 2:
				service.gameGrid.setAdapter(FloatService.gameAdapter);
				// Nothing is recorded unless both the parsed batch and the adapter hold items; the
				// grid is still bound above either way.
				if(service.gameBatch == null || service.gameBatch.items == null || service.gameBatch.items.length < 1) {
					break;
				}
				if(FloatService.gameAdapter == null || FloatService.gameAdapter.getCount() < 1) {
					break;
				}
				// The day of year is stored under the last-day key plus "game", so it is tracked
				// apart from the ad record day. For example, a stored 120 on day 120 stops here,
				// while on day 121 it stores 121 and records again.
				int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				int lastDay = service.prefs.getInt(KitUpdater.KEY_LAST_DAY+"game", -1);
				if(lastDay != -1 && lastDay == today) {
					break;
				}
				service.prefs.edit().putInt(KitUpdater.KEY_LAST_DAY+"game", today).commit();
				int length = FloatService.gameAdapter.getCount();
				ActionDatabase2 db = ActionDatabase2.getInstance(service.context, 4);
				// The loop bound is the adapter count, and it indexes the batch items with it.
				for(int k = 0; k < length; k++) {
					db.insertRecord(service.gameBatch.items[k]);
				}
		}
	}
}
