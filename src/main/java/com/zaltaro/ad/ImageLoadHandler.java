/*
 * Applies a loaded bitmap to its view on the thread whose looper this handler uses. It acts only
 * if the view still carries this url as its tag. A null bitmap is replaced with a placeholder when
 * that option is on. It also passes the cached file's size to the configurer when one is given.
 */
package com.zaltaro.ad;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltaro.exitads.util.SystemUtils;

class ImageLoadHandler extends Handler {

    final ImageLoadTask task;
    private final View view;
    private final String url;
    private final boolean usePlaceholder;
    private final BitmapOptionsConfigurer configurer;

    ImageLoadHandler( ImageLoadTask task, View view,
                                      String url, boolean usePlaceholder, BitmapOptionsConfigurer configurer ) {
        this.task = task;
        this.view = view;
        this.url = url;
        this.usePlaceholder = usePlaceholder;
        this.configurer = configurer;
    }

    @Override
    public void handleMessage(Message msg) {
        // A view reused for another url carries that url as its tag, so a late result for the old
        // url is dropped here.
        if(view instanceof ImageView && url.equals(view.getTag())) {
            // task.bitmap is null when the cache fetch found nothing; without the placeholder
            // option the view is simply cleared.
            if(task.bitmap == null && this.usePlaceholder) {
                task.bitmap = SystemUtils.loadScaledBitmap(task.owner.context, "img_bg.png");
            }

            ((ImageView)view).setImageBitmap(task.bitmap);
            ((ImageView)view).setBackgroundDrawable(null);
            if(task.owner.imageCache != null && this.configurer != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                // Uses the same cachePath + file name + "_pic" path as showImage and reads only
                // the bounds; the configurer is skipped when either side is 0.
                BitmapFactory.decodeFile(task.owner.imageCache.getCachePath() + fileName + "_pic", options);
                if(options.outHeight != 0 && options.outWidth != 0) {
                    this.configurer.configure(options);
                }
            }
        }
    }
}
