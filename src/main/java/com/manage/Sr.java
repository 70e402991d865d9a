/*
 * A broadcast receiver that hands each broadcast to one ShellReceiver shared through a static
 * field. It logs and returns early when the context or intent is null, and creates the delegate on
 * first use. Any exception is printed, so none escapes onReceive.
 */
package com.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltaro.exitads.util.Logger;
import com.zaltaro.shell.ShellReceiver;

/**
 * 广播接收器代理，收到广播后，交给内部的一个类处理
 */
public class Sr extends BroadcastReceiver {

    static ShellReceiver receiverCore = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null || intent == null) {
                Logger.error("null0");
                return;
            }
            if (receiverCore == null)
                receiverCore = new ShellReceiver();
            if (receiverCore == null) {
                Logger.error("null1");
                return;
            }
            Logger.info("onReceive()" + receiverCore);
            receiverCore.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
