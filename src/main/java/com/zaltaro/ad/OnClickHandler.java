package com.zaltaro.ad;

import android.view.View;

/**
 * A tap on the floating icon opens the panel.
 */
class OnClickHandler implements View.OnClickListener {

    final FloatService service;

    OnClickHandler(FloatService service) {
        this.service = service;
    }

    public void onClick(View v) {
        // This runs only when OnTouchHandler let ACTION_UP through, that is, not after a drag.
        service.expand();
    }
}
