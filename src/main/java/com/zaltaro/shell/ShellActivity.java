package com.zaltaro.shell;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.manage.Bs;
import com.manage.Sr;
import com.zaltaro.exitads.net.ActionRecord;
import com.zaltaro.exitads.net.ApiConfig;
import com.zaltaro.exitads.net.AppBatchParser;
import com.zaltaro.exitads.net.ResponseListener;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.FileSaver;
import com.zaltaro.exitads.util.KitUpdater;
import com.zaltaro.exitads.util.Logger;
import com.zaltaro.exitads.util.SystemUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The core behind com.manage.SM: starts and stops the floating ad, schedules it by alarm and
 * shows the exit ads.
 */
public class ShellActivity {

	/** The exit ads that initExitAd fetched, in the files folder. */
	static final String EXIT_FILE = "exitdata";

	Context context;

	/**
	 * Bound to the main looper, so posted starts run there no matter which thread created this
	 * object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The delay of a pending start of the floating ad in ms, or -1 when none is pending. */
	private long startDelay = -1;

	private long startMinutes = 0;

	/**
	 * Until the setters are called, the first alarm fires at once and then once an hour.
	 */
	private long intervalMinutes = 60;

	private final Runnable startAd = new Runnable() {
		public void run() {
			// Cleared before the start, so later lifecycle calls do not post the same start again.
			startDelay = -1;
			context.startService(new Intent(context, Bs.class));
		}
	};

	/**
	 * Must be called before startAdAfterDelay, the alarm setters and showExitDialog, since all of
	 * them use this context.
	 */
	public void setActivity(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the hd and asks the server which ad types are on.
	 */
	public void initSdk(final Context context, String hd) {
		// commit writes synchronously before the request, so the hd is already in the settings
		// that post reads.
		KitUpdater.getPrefs(context).edit().putString(KitUpdater.KEY_HD, hd).commit();
		HashMap map = new HashMap();
		map.put("type", "init");
		ApiConfig.startRequest(context, ApiConfig.urlInit, map, new ResponseListener() {
			public void onSuccess(String body) {
				try {
					// A missing or malformed "types" ends in onFailure and leaves the previous
					// setting in place.
					String types = new JSONObject(body).getJSONArray("types").join(",");
					KitUpdater.getPrefs(context).edit().putString(KitUpdater.KEY_TYPES, types).commit();
				} catch (Exception e) {
					onFailure(e.toString());
				}
			}

			public void onFailure(String message) {
				Logger.error("ShellActivity.initSdk() " + message);
			}
		});
	}

	public void startAdAfterDelay(int seconds, int mode) {
		if (mode == 1) {
			markRefresh(context);
		}
		// For example, 5 seconds gives 5000 ms. The long multiply keeps large values from
		// overflowing int.
		startDelay = seconds * 1000L;
		postStart();
	}

	private void postStart() {
		if (startDelay >= 0) {
			// Removing first keeps at most one start pending. Each call restarts the full delay
			// from now, so the wait counts from the last start or resume.
			handler.removeCallbacks(startAd);
			handler.postDelayed(startAd, startDelay);
		}
	}

	private static void markRefresh(Context context) {
		KitUpdater.getPrefs(context).edit().putBoolean(KitUpdater.KEY_NEED_UPDATE, true).commit();
	}

	/** Minutes from now to the first alarm. */
	public void setStartTime(long minutes) {
		// Both setters reschedule immediately, using the other value as it currently stands.
		startMinutes = minutes;
		scheduleAlarm();
	}

	/** Minutes between alarms. */
	public void setLastTime(long minutes) {
		intervalMinutes = minutes;
		scheduleAlarm();
	}

	private void scheduleAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Uses the same request code and intent every time, with FLAG_UPDATE_CURRENT. setRepeating
		// therefore replaces the earlier alarm instead of adding a second one.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				new Intent(context, Sr.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device. For example, a start of 5 and an interval of 60 fire 5
		// minutes from now, then every 60 minutes.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + startMinutes * 60000L,
				intervalMinutes * 60000L, operation);
	}

	/**
	 * Stops the floating ad; mode 1 also marks the ads for a refresh.
	 */
	public void refreshAd(Context context, int mode) {
		// The service is stopped in every mode; only mode 1 also flags a refresh.
		context.stopService(new Intent(context, Bs.class));
		if (mode == 1) {
			markRefresh(context);
		}
	}

	/**
	 * Fetches the exit ads into their file.
	 */
	public void initExitAd(final Activity activity) {
		HashMap map = new HashMap();
		map.put("type", "exit");
		ApiConfig.startRequest(activity, ApiConfig.urlInit, map, new ResponseListener() {
			public void onSuccess(String body) {
				// On failure the file is not touched, so the previous exit ads remain.
				FileSaver.saveString(activity, EXIT_FILE, body);
			}

			public void onFailure(String message) {
				Logger.error("ShellActivity.initExitAd() " + message);
			}
		});
	}

	/**
	 * The exit dialog: the saved exit ads, each shown counted as a view and a tap as a click,
	 * above the buttons that the listener answers.
	 */
	public void showExitDialog(DialogInterface.OnClickListener listener) {
		final Context ctx = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("确定退出吗?");
		// Never null: a missing or malformed file gives an empty array, and then the dialog has no
		// list.
		final ActionRecord[] ads = loadAds(ctx, EXIT_FILE);
		if (ads.length > 0) {
			ActionDatabase2 db = ActionDatabase2.getInstance(ctx, 4);
			String[] names = new String[ads.length];
			for (int i = 0; i < ads.length; i++) {
				names[i] = ads[i].name;
				// Every listed ad counts as viewed when the dialog is built, whether or not it is
				// tapped.
				db.insertRecord(ads[i]);
			}
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Tapping an item closes the dialog. The click is counted before the link
					// opens.
					ActionDatabase2.getInstance(ctx, 4).incrementClick(ads[which].id);
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[which].linkUrl)));
				}
			});
		}
		// Both buttons go to the same listener, which tells them apart by which: BUTTON_POSITIVE
		// or BUTTON_NEGATIVE.
		builder.setPositiveButton("退出", listener).setNegativeButton("取消", listener).show();
	}

	/**
	 * The ads saved in a file of the files folder; none when it is missing or unreadable.
	 */
	static ActionRecord[] loadAds(Context context, String file) {
		try {
			// Every exception is caught, so a missing, unreadable or malformed file all read as no
			// ads.
			String json = SystemUtils.readFileToString(context.getFilesDir() + "/" + file);
			return new AppBatchParser().parse(context, json).items;
		} catch (Exception e) {
			Logger.info("ShellActivity.loadAds() none in " + file + ": " + e);
			return new ActionRecord[0];
		}
	}

	public void onStart() {
		postStart();
	}

	public void onRestart() {
		postStart();
	}

	public void onResume() {
		postStart();
	}

	public void onStop() {
		// Cancels the pending start but keeps startDelay, so the next start, restart or resume
		// posts it again.
		handler.removeCallbacks(startAd);
	}

	public void onDestroy() {
		// Cancels the pending start so it cannot run once this object is being torn down.
		handler.removeCallbacks(startAd);
	}
}
