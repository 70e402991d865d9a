package com.zaltaro.ad;

import android.view.View;

/**
 * The panel's close button: back to the icon.
 */
class CloseClickListen implements View.OnClickListener {

    final FloatService service;

    CloseClickListen(FloatService service) {
        this.service = service;
    }

    public void onClick(View v) {
        // Unlike the close text, this keeps the service running.
        service.collapse();
    }
}
