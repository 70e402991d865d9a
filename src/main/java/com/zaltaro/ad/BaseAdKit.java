package com.zaltaro.ad;

import android.content.Context;

import com.zaltaro.exitads.util.KitUpdater;

import java.util.Arrays;

public class BaseAdKit {

    /**
     * True for the types that the server's init answer enabled, and for every type while it has
     * not answered.
     */
    public static boolean isTypeEnabled(Context context, String type) {
        // Each comma-separated entry must match exactly. With "a,bb" stored, "bb" is on and "b" is
        // off.
        String types = KitUpdater.getPrefs(context).getString(KitUpdater.KEY_TYPES, null);
        return types == null || Arrays.asList(types.split(",")).contains(type);
    }
}
