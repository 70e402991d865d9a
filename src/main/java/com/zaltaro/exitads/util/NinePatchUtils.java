/*
 * Turns a raw nine-patch image, whose one-pixel border marks stretch and padding areas, into a
 * Bitmap carrying a nine-patch chunk and then into a Drawable. loadBitmap opens an asset for
 * decodeNinePatch, which calls buildChunk to scan the top and left borders for stretch divisions
 * and fillPatchPadding to scan the bottom and right borders for padding. When the platform accepts
 * the chunk, the border is cropped off and the chunk is attached, and loadDrawable reads the
 * padding back for a NinePatchDrawable. Chunk ints are little-endian.
 */
package com.zaltaro.exitads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchUtils {
    /**
     * Bytes 0x10, 0x02, 0, 0 give 0x0210, that is 528; masking after each shift drops the sign
     * extension of negative bytes.
     */
    private static int readInt(byte[] buffer, int pos) {
        return (((buffer[pos + 0] << 0) & 0xff) | ((buffer[pos + 1] << 8) & 0xff00) | ((buffer[pos + 2] << 16) & 0xff0000) | ((buffer[pos + 3] << 24) & 0xff000000));
    }

    public static Bitmap decodeNinePatch(InputStream is)
            throws IOException, IllegalAccessException, NoSuchFieldException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);

        byte[] chunk = buildChunk(bitmap);

        // If the chunk is rejected, the bitmap is returned uncropped, border included, and with no
        // chunk set.
        if (NinePatch.isNinePatchChunk(chunk)) {
            final Bitmap copy = Bitmap.createBitmap(bitmap, 1, 1,
                    bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();
            bitmap = copy;
            // The chunk is stored by reflection into a private Bitmap field, so
            // NoSuchFieldException propagates on a platform without that field.
            Field field = bitmap.getClass().getDeclaredField("mNinePatchChunk");
            field.setAccessible(true);
            field.set(bitmap, chunk);
        }
        return bitmap;
    }

    public static Drawable loadDrawable(Context context, String path)
            throws IOException, IllegalAccessException, NoSuchFieldException {

        final Bitmap bitmap = loadBitmap(context, path);

        Drawable drawable;
        // Padding comes from chunk bytes 12 to 27, the same offsets fillPatchPadding wrote.
        if (bitmap.getNinePatchChunk() == null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            Rect rect = new Rect();
            readPadding(bitmap.getNinePatchChunk(), rect);
            drawable = new NinePatchDrawable(context.getResources(), bitmap,
                    bitmap.getNinePatchChunk(), rect, null);
        }

        return drawable;
    }

    /**
     * The bottom border row gives left and right padding, the right border column top and bottom;
     * with width 12 the row has 10 pixels, and black at 2 through 6 gives left 2 and right
     * 10-6-1=3. A side with no opaque black pixel keeps the zero from the header.
     */
    private static void fillPatchPadding(Bitmap bitmap, byte[] ninePatchChunk) {

        int[] pixels = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1,
                pixels.length, 1);

        // look for left
        for (int i = 0; i < pixels.length; i++) {
            if (0xFF000000 == pixels[i]) {
                putInt(ninePatchChunk, 12, i);
                break;
            }
        }
        // look for right
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (0xFF000000 == pixels[i]) {
                putInt(ninePatchChunk, 16, pixels.length - i - 1);
                break;
            }
        }

        pixels = new int[bitmap.getHeight() - 2];
        bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 1, 1,
                pixels.length);

        // look for top
        for (int i = 0; i < pixels.length; i++) {
            if (0xFF000000 == pixels[i]) {
                putInt(ninePatchChunk, 20, i);
                break;
            }
        }
        // look for bottom
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (0xFF000000 == pixels[i]) {
                putInt(ninePatchChunk, 24, pixels.length - i - 1);
                break;
            }
        }
    }

    private static void writeInt(OutputStream os, int n) throws IOException {
        os.write((byte) ((n >> 0) & 0xff));
        os.write((byte) ((n >> 8) & 0xff));
        os.write((byte) ((n >> 16) & 0xff));
        os.write((byte) ((n >> 24) & 0xff));
    }

    private static void putInt(byte[] buffer, int pos, int n) {
        buffer[pos + 0] = (byte) ((n >> 0) & 0xff);
        buffer[pos + 1] = (byte) ((n >> 8) & 0xff);
        buffer[pos + 2] = (byte) ((n >> 16) & 0xff);
        buffer[pos + 3] = (byte) ((n >> 24) & 0xff);
    }

    public static void readPadding(byte[] buffer, Rect rect) {
        rect.left = readInt(buffer, 12);
        rect.right = readInt(buffer, 16);
        rect.top = readInt(buffer, 20);
        rect.bottom = readInt(buffer, 24);
    }

    /**
     * The bitmap must be at least 3 by 3, since an empty border row makes pixels[0] throw. Layout:
     * 32-byte header, x divisions, y divisions, then one 4-byte color per region, each 1.
     */
    public static byte[] buildChunk(Bitmap bitmap) throws IOException {
        final int WIDTH = bitmap.getWidth();
        final int HEIGHT = bitmap.getHeight();

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 32-byte header, filled in at the end
        for (int i = 0; i < 32; i++) {
            out.write((byte) 0);
        }

        int numXDiv = 0;
        int numColumns;
        // 横向铺满
        {
            final int[] pixels = new int[WIDTH - 2];
            bitmap.getPixels(pixels, 0, WIDTH, 1, 0, WIDTH - 2, 1);

            // start
            boolean startBlack = pixels[0] == 0xFF000000;
            // end
            boolean endBlack = pixels[pixels.length - 1] == 0xFF000000;

            int color = 0;

            // A division is recorded at each change of color, starting from 0; with 10 transparent
            // pixels except black at 3 through 6, the divisions are 3 and 7 and there are 3
            // columns. A black run reaching the end is closed at pixels.length, and each black
            // edge removes the empty column outside it.
            for (int i = 0; i < pixels.length; i++) {
                if (color != pixels[i]) {
                    numXDiv++;
                    writeInt(out, i);
                    color = pixels[i];
                }
            }

            // last redraw
            if (endBlack) {
                writeInt(out, pixels.length);
                numXDiv++;
            }

            numColumns = numXDiv + 1;
            // start
            if (startBlack) {
                numColumns--;
            }
            // end
            if (endBlack) {
                numColumns--;
            }
        }

        int numYDiv = 0;
        int numRows;
        // 竖向铺满
        {
            final int[] pixels = new int[HEIGHT - 2];
            // Left border column, x 0 and y 1 to height-2; rows are counted exactly like the
            // columns above.
            bitmap.getPixels(pixels, 0, 1, 0, 1, 1, HEIGHT - 2);

            boolean startBlack = pixels[0] == 0xFF000000;

            boolean endBlack = pixels[pixels.length - 1] == 0xFF000000;
            // 将竖向的颜色信息写入
            int color = 0;

            for (int i = 0; i < pixels.length; i++) {
                if (color != pixels[i]) {
                    numYDiv++;
                    writeInt(out, i);
                    color = pixels[i];
                }
            }

            // last redraw
            if (endBlack) {
                writeInt(out, pixels.length);
                numYDiv++;
            }

            numRows = numYDiv + 1;
            // start
            if (startBlack) {
                numRows--;
            }
            if (endBlack) {
                numRows--;
            }
        }

        for (int i = 0; i < numColumns * numRows; i++) {
            writeInt(out, 0x01);
        }

        byte[] chunk = out.toByteArray();
        // Counts are stored in one byte each, so only their low 8 bits survive; padding at bytes
        // 12 to 27 is filled afterwards by fillPatchPadding.
        chunk[0] = 0x01;
        chunk[1] = (byte) numXDiv;
        chunk[2] = (byte) numYDiv;
        chunk[3] = (byte) (numRows * numColumns);

        fillPatchPadding(bitmap, chunk);

        return chunk;
    }

    public static Bitmap loadBitmap(Context context, String path)
            throws IOException, IllegalAccessException, NoSuchFieldException {

        InputStream is = SystemUtils.openAsset(context, path);
        Bitmap bitmap;
        try {
            bitmap = decodeNinePatch(is);
        } finally {
            is.close();
        }

        return bitmap;
    }

}
