/*
 * Handles the game list answer on the request's own thread. It parses the body into
 * service.gameBatch, wraps that batch in the static gameAdapter, then sends message 2 so the
 * binding runs on the handler's thread.
 */
package com.zaltaro.ad;

import com.zaltaro.e.adapters.AdAdapter;
import com.zaltaro.exitads.net.AppBatchParser;
import com.zaltaro.exitads.net.ResponseListener;
import com.zaltaro.exitads.util.Logger;

/**
 * The game list's answer: kept as the game batch and adapter, then bound by message 2.
 */
class GameCallback implements ResponseListener {

    final FloatService service;

    GameCallback(FloatService service) {
        this.service = service;
    }

    public void onSuccess(String body) {
        try {
            service.gameBatch = new AppBatchParser().parse(service.context, body);
        } catch (Exception e) {
            // A bad body only logs: the exception comes before the assignment, so the previous
            // batch and adapter stay in place.
            onFailure(e.toString());
            return;
        }
        FloatService.gameAdapter = new AdAdapter(service, service.gameBatch);
        service.handler.sendEmptyMessage(2);
    }

    public void onFailure(String message) {
        Logger.error("GameCallback.onFailure() " + message);
    }
}
