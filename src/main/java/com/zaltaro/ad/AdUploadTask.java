package com.zaltaro.ad;

import com.zaltaro.exitads.net.ApiConfig;
import com.zaltaro.exitads.net.ResponseListener;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.Logger;

import java.util.HashMap;

/**
 * Sends the ad statistics to the server and clears them once it has them.
 */
class AdUploadTask extends Thread {

    final FloatService service;

    AdUploadTask(FloatService service) {
        this.service = service;
    }

    public void run() {
        final ActionDatabase2 db = ActionDatabase2.getInstance(service.context, 4);
        HashMap map = new HashMap();
        map.put("type", "upload");
        map.put("data", db.getAllData());
        ApiConfig.startRequest(service.context, ApiConfig.urlInit, map, new ResponseListener() {
            public void onSuccess(String body) {
                db.resetTable();
            }

            public void onFailure(String message) {
                Logger.error("AdUploadTask.onFailure() " + message);
            }
        });
    }
}
