/*
 * A Service that forwards its lifecycle to one ShellService held in a static field, so the
 * delegate outlives a single Bs instance. onCreate creates the delegate if needed and gives it
 * this context before calling its onCreate, and onStart and onStartCommand forward to it.
 * onStartCommand uses the delegate's result when it is not null and otherwise falls back to the
 * default Service result.
 */
package com.manage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zaltaro.exitads.util.Logger;
import com.zaltaro.shell.ShellService;

/**
 * 服务代理，通过<service/>标签申明这个服务
 */
public class Bs extends Service {

	static ShellService serviceCore = null;

	Context context = this;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		if (serviceCore == null) {
			serviceCore = new ShellService();
		}
		serviceCore.setContext(context);
		serviceCore.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
		if (serviceCore != null)
			serviceCore.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onStart(Intent intent, int startId) {
		// Relies on onCreate having run first, as Android does before delivering starts; until
		// then the delegate is null.
		serviceCore.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("LMS.onStartCommand()" + intent + " " + flags + " "
				+ startId);
		Integer res = serviceCore.onStartCommand(intent, flags, startId);
		if (res == null)
			return super.onStartCommand(intent, flags, startId);
		return res;
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
