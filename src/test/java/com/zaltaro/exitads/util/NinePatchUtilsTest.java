/*
 * Checks that NinePatchUtils turns a .9.png asset into a NinePatchDrawable, taking its stretch
 * areas and padding from the marker pixels on its border. divs reads the x and y div ints out of
 * the chunk that buildChunk makes, so the expected positions can be compared.
 */
package com.zaltaro.exitads.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NinePatchUtilsTest {

    /** The chunk's ints from byte 32 on: the x divs, the y divs, then one per region. */
    static int[] divs(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        // chunk[1] holds the x div count and chunk[2] the y div count; with 2 and 2, four ints are
        // read at bytes 32, 36, 40 and 44.
        int[] divs = new int[chunk[1] + chunk[2]];
        for (int i = 0; i < divs.length; i++) {
            divs[i] = buffer.getInt(32 + 4 * i);
        }
        return divs;
    }

    @Test
    public void theAssetBecomesANinePatchWithTheStretchAndPaddingOfItsMarkers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drawable drawable = NinePatchUtils.loadDrawable(app, "front_bg.9.png");
        assertTrue(drawable instanceof NinePatchDrawable);
        Rect padding = new Rect();
        drawable.getPadding(padding);
        // The padding markers give 5 pixels on every side.
        assertEquals(new Rect(5, 5, 5, 5), padding);

        byte[] chunk = NinePatchUtils.buildChunk(BitmapFactory.decodeStream(SystemUtils.openAsset(app, "front_bg.9.png")));
        assertArrayEquals(new int[] {9, 31, 9, 31}, divs(chunk));
        // Divs 9 and 31 on each axis make a 3x3 grid, so chunk[3] is 9.
        assertEquals(9, chunk[3]);
    }

    @Test
    public void aStretchRunReachingTheEdgesIsClosedThereAndLeavesOneRegion() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        for (int i = 1; i < 5; i++) {
            bitmap.setPixel(i, 0, 0xFF000000);
            bitmap.setPixel(0, i, 0xFF000000);
        }
        byte[] chunk = NinePatchUtils.buildChunk(bitmap);
        assertArrayEquals(new int[] {0, 4, 0, 4}, divs(chunk));
        // The run starts at 0 and ends at 4, both edges, so there is only one region and chunk[3]
        // is 1.
        assertEquals(1, chunk[3]);
    }
}
