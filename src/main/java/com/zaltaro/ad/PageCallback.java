package com.zaltaro.ad;

import com.zaltaro.exitads.net.ResponseListener;
import com.zaltaro.exitads.util.FileSaver;

/**
 * The ad page's answer: saved to files/addata, the statistics uploaded, then the overlay built
 * from it.
 */
class PageCallback implements ResponseListener {

    final FloatService service;

    PageCallback(FloatService service) {
        this.service = service;
    }

    public void onSuccess(String body) {
        // The page is saved before anything else, so AdLoadTask can rebuild from it later.
        FileSaver.saveString(service.context, "addata", body);
        service.startUpload();
        if (service.loadAdData(true)) {
            service.scheduleCreate();
        } else {
            service.sendError("No ads to show");
        }
    }

    /**
     * Network errors and non-200 answers end here, and the saved file is not touched.
     */
    public void onFailure(String message) {
        service.sendError(message);
    }
}
