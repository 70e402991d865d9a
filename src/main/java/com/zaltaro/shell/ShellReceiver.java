package com.zaltaro.shell;

import android.content.Context;
import android.content.Intent;

import com.manage.Bs;
import com.zaltaro.exitads.net.ActionRecord;
import com.zaltaro.exitads.util.ActionDatabase2;

/**
 * The core behind com.manage.Sr. An installed package that a saved ad names counts a download
 * for that ad; any other broadcast (the alarm's) starts the floating ad.
 */
public class ShellReceiver {

	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			context.startService(new Intent(context, Bs.class));
			return;
		}
		// Package broadcasts carry "package:<name>", and the scheme-specific part is the bare
		// name.
		String packageName = intent.getData().getSchemeSpecificPart();
		for (String file : new String[] { "addata", ShellActivity.EXIT_FILE }) {
			for (ActionRecord record : ShellActivity.loadAds(context, file)) {
				if (packageName.equals(record.packageName)) {
					ActionDatabase2.getInstance(context, 4).incrementDownload(record.id);
					// Only the first match counts, and addata is searched before the exit ads, so
					// a package named in both is counted once.
					return;
				}
			}
		}
	}
}
