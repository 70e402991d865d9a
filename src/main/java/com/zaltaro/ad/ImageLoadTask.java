/*
 * An executor work item keyed by the image url. It fetches the bitmap through the owner's image
 * cache and then messages its ImageLoadHandler, which applies the result on the thread that built
 * this task.
 */
package com.zaltaro.ad;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaltaro.ad.image.ImageRequest;
import com.zaltaro.ad.image.ImageTask;

class ImageLoadTask extends ImageTask{

    final FloatService owner;
	private final ImageRequest request;
    /**
     * Written in execute and read by the handler after the message arrives; it stays null when the
     * fetch finds nothing.
     */
    Bitmap bitmap = null;
    Handler handler;

    ImageLoadTask( FloatService service, String key, ImageRequest imageRequest, View viewImg,
                               String imgurl, boolean usePlaceholder, BitmapOptionsConfigurer configurer ) {
        super(key);
        owner = service;
        request = imageRequest;
        handler = new ImageLoadHandler(this, viewImg, imgurl, usePlaceholder, configurer );
    }

    @Override
    public void execute() {
        // Runs on the executor, and the empty message only signals that bitmap is ready.
        bitmap = owner.imageCache.fetch(request);
        handler.sendMessage(new Message());
    }
}
