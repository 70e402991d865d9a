package com.zaltaro.ad;

import android.graphics.BitmapFactory;

/**
 * Told the size of a shown image; callers of FloatService.showImage hand one in.
 */
public interface BitmapOptionsConfigurer {

    /**
     * Receives the decode options for an image about to be shown.
     */
    void configure(BitmapFactory.Options options);
}
