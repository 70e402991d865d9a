package com.zaltaro.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.manage.Bs;

/**
 * The close text: stops the service, whose onDestroy removes the overlay.
 */
class AskClickListen implements View.OnClickListener {

    final Context context;

    AskClickListen(FloatService service, Context context) {
        this.context = context;
    }

    public void onClick(View v) {
        // This stops the platform service Bs rather than calling the core directly, so the whole
        // lifecycle ends as a normal stop.
        context.stopService(new Intent(context, Bs.class));
    }
}
