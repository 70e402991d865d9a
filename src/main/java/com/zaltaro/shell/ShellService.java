/*
 * Forwards each of the four lifecycle calls of the platform service to the FloatService that
 * FloatService.getInstance returns for the context set here.
 */
package com.zaltaro.shell;

import android.content.Context;
import android.content.Intent;

import com.zaltaro.ad.FloatService;

/**
 * The core behind com.manage.Bs: hands each call on to the floating ad.
 */
public class ShellService {

	Context context;

	/**
	 * Must be set before any lifecycle call, since each call passes this context to getInstance.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void onCreate() {
		FloatService.getInstance(context).onCreate();
	}

	public void onStart(Intent intent, int startId) {
		FloatService.getInstance(context).onStart(intent, startId);
	}

	public Integer onStartCommand(Intent intent, int flags, int startId) {
		return FloatService.getInstance(context).onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		FloatService.getInstance(context).onDestroy();
	}
}
