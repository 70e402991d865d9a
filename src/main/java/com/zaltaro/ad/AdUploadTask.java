package com.zaltaro.ad;

import com.zaltaro.exitads.net.ApiConfig;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the ad statistics to the server and clears them once it has them. It runs on the
 * caller's thread (the ad page's answer), so the overlay built after it records its views into
 * the cleared table and none are lost.
 */
class AdUploadTask {

    final FloatService service;

    AdUploadTask(FloatService service) {
        this.service = service;
    }

    void start() {
        ActionDatabase2 db = ActionDatabase2.getInstance(service.context, 4);
        HashMap map = new HashMap();
        map.put("type", "upload");
        map.put("data", db.getAllData());
        try {
            // post throws on any answer other than 200, so a refused upload ends in the catch as
            // well.
            ApiConfig.post(service.context, ApiConfig.urlInit, map);
            // The table is cleared only after a successful post. On an IOException the rows stay
            // and go out with the next upload.
            db.resetTable();
        } catch (IOException e) {
            Logger.error("AdUploadTask.start() " + e);
        }
    }
}
