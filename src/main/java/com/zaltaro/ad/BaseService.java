package com.zaltaro.ad;

import android.content.Context;
import android.content.Intent;

/**
 * A service's core, run by a platform service that hands on its lifecycle calls.
 */
public abstract class BaseService {

    protected Context context;

    public BaseService(Context context) {
        this.context = context;
    }

    public abstract void onCreate();

    public abstract void onStart(Intent intent, int startId);

    /**
     * ShellService hands the value back to the platform unchanged.
     */
    public abstract int onStartCommand(Intent intent, int flags, int startId);

    public abstract void onDestroy();
}
