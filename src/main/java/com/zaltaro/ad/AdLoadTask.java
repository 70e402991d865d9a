package com.zaltaro.ad;

/**
 * Builds the overlay from the saved ad page, off the main thread.
 */
class AdLoadTask extends Thread {

    final FloatService service;

    AdLoadTask(FloatService service) {
        this.service = service;
    }

    public void run() {
        // This is the same call PageCallback makes after saving a fresh page. When it fails, an
        // error is reported and nothing is built.
        if (service.loadAdData(true)) {
            service.scheduleCreate();
        } else {
            service.sendError("No saved ads");
        }
    }
}
