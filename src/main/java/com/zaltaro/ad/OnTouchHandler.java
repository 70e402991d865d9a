package com.zaltaro.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the floating icon up and down. A touch that hardly moves goes on to the click listener.
 */
class OnTouchHandler implements View.OnTouchListener {

    final FloatService service;

    OnTouchHandler(FloatService service) {
        this.service = service;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are stored on every event, so moveFloat sees the finger's current
        // position.
        service.posX = event.getRawX();
        service.posY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where inside the icon the finger landed at touch-down.
                service.touchOffsetX = event.getX();
                service.touchOffsetY = event.getY();
                service.lastX = service.posX;
                service.lastY = service.posY;
                break;
            case MotionEvent.ACTION_MOVE:
                service.moveFloat();
                break;
            case MotionEvent.ACTION_UP:
                // a drag ends here, so it is no click
                return Math.abs(service.posY - service.lastY) > 2;
        }
        // Down and move are never consumed, so a plain tap still reaches OnClickHandler. Only
        // vertical travel of more than 2 px at release blocks it; horizontal travel is ignored.
        return false;
    }
}
