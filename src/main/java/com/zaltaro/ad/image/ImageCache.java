package com.zaltaro.ad.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltaro.exitads.util.FileSaver;
import com.zaltaro.exitads.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Fetched images, kept in memory and as "<last URL segment>_pic" in the files folder.
 */
public class ImageCache {

	private final Context context;
	private final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();

	public ImageCache(Context context) {
		this.context = context;
	}

	public String getCachePath() {
		return context.getFilesDir().getPath() + "/";
	}

	private static String fileName(ImageRequest request) {
		// The last path segment names the file, e.g. ".../img/a.png" becomes "a.png_pic". Two URLs
		// that end alike share one file.
		return request.url.substring(request.url.lastIndexOf("/") + 1) + "_pic";
	}

	/**
	 * The image from memory, then from its cached file; null when neither has it.
	 */
	public synchronized Bitmap get(ImageRequest request) {
		// Memory is keyed by the full URL, while the file is keyed only by its last segment.
		Bitmap bitmap = memory.get(request.url);
		return bitmap != null ? bitmap : load(request);
	}

	private synchronized Bitmap load(ImageRequest request) {
		File file = new File(getCachePath() + fileName(request));
		// A file that cannot be decoded gives null and is not remembered, so a later get reads the
		// disk again.
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			memory.put(request.url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Downloads the image into its cached file and decodes it; null on any failure.
	 */
	public Bitmap fetch(ImageRequest request) {
		// No lock is held during the download, so get is not blocked meanwhile. load takes the
		// lock again at the end.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
			// Allows 10 s each for connecting and reading. A timeout arrives as an exception, and
			// fetch returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			FileSaver.saveStream(context, fileName(request), is);
			is.close();
		} catch (Exception e) {
			Logger.error("ImageCache.fetch() " + request.url + " " + e);
			return null;
		}
		// The bitmap is decoded from the saved file, so a successful fetch also fills memory.
		return load(request);
	}
}
