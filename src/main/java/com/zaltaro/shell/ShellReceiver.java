package com.zaltaro.shell;

import android.content.Context;
import android.content.Intent;

import com.manage.Bs;
import com.zaltaro.exitads.net.ActionRecord;
import com.zaltaro.exitads.net.AppBatchParser;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.Logger;
import com.zaltaro.exitads.util.SystemUtils;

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
		String packageName = intent.getData().getSchemeSpecificPart();
		for (String file : new String[] { "addata", ShellActivity.EXIT_FILE }) {
			try {
				String json = SystemUtils.readFileToString(context.getFilesDir() + "/" + file);
				for (ActionRecord record : new AppBatchParser().parse(context, json).items) {
					if (packageName.equals(record.packageName)) {
						ActionDatabase2.getInstance(context, 4).incrementDownload(record.id);
						return;
					}
				}
			} catch (Exception e) {
				Logger.info("ShellReceiver.onReceive() no ads in " + file + ": " + e);
			}
		}
	}
}
