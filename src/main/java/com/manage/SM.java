/*
 * Static facade that routes ad calls to one shared ShellActivity kept in adCore. Each entry point
 * that goes through initAD creates the delegate on first use and points it at the given context.
 * Those calls catch exceptions and print them instead of throwing. setFirstTriggerAtTime and
 * setInterval skip initAD, so an earlier initAD path must run or they throw on null. SM's own
 * lifecycle callbacks forward to the same delegate.
 */
package com.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zaltaro.exitads.util.StringTable;
import com.zaltaro.shell.ShellActivity;

/**
 * 广告调用接口
 */
public class SM extends Activity {

	/**
	 * 是否显示调试部分
	 */
	public static final boolean isDebug = false;

	static ShellActivity adCore = null;

	/**
	 * Uses mode 0, while the one-argument showAD1 uses mode 1.
	 */
	public static void closeAD(Context context) {
		SM.closeAD(context, 0);
	}

	public static void closeAD(Context context,int mode) {
		try {
			initAD(context);
			adCore.refreshAd(context,mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repoints the shared delegate at each caller's context, so the most recent caller's context
	 * is the one used.
	 */
	private static void initAD(Context context) {
		if (adCore == null) {
			adCore = new ShellActivity();
		}
		adCore.setActivity(context);
	}

	/**
	 * 初始化显示页面
	 */
	public static void initAD2(Context context) {
		try {
			initAD(context);
			// A context that is not an Activity throws ClassCastException here, which the catch
			// prints.
			adCore.initExitAd((Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 需要在具体的页面中调用一次
	 */
	public static void initSDK(Context context) {
		initSDK(context, "");
	}

	/**
	 * 需要在具体的页面中调用一次
	 */
	public static void initSDK(Context context, String hd) {
		try {
			// The string table is set up before the delegate is created and its SDK init runs.
			StringTable.initTable();
			initAD(context);
			adCore.initSdk(context, hd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果app不退出，可以不调用
	 */
	public static void onDestroySDK(Context context) {
		if (adCore != null)
			adCore.onDestroy();
	}

	/**
	 * 应用ID，可以在使用initsdk之前进行设置
	 */
	public static void setAppkey(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(StringTable
				.decode(26, 41, 41, 28, 40, 39, 31, 34, 32, 41, 43, 30),
				Context.MODE_PRIVATE);

		// commit writes before returning, so the id is stored before a later initSDK.
		sp.edit().putString(StringTable.decode(51, 29, 45, 56,
				26, 41, 41, 36, 30, 50), id).commit();
	}
	
	public static void setFirstTriggerAtTime(long firstTime) {
		adCore.setStartTime(firstTime);
	}

	public static void setInterval(long interval) {
		adCore.setLastTime(interval);
	}

	public static void showAD1(Context context) {
		SM.showAD1(context, 1);
	}

	public static void showAD1(Context context, int mode) {
		try {
			initAD(context);
			adCore.startAdAfterDelay(1, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户按返回键触发
	 */
	public static void showAD2(Context context,
			DialogInterface.OnClickListener onClickListener) {
		try {
			initAD(context);
			adCore.showExitDialog(onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes adCore already exists; none of these lifecycle overrides creates it.
		adCore.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adCore.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adCore.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		adCore.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adCore.onStop();
	}

}
