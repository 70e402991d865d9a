/*
 * Small Android helpers: a network check, reading a file as UTF-8 text, and loading asset images
 * as view backgrounds or density-scaled bitmaps. The asset helpers decode through decodeAsset,
 * which closes its stream after decoding. The background setters print and swallow their
 * exceptions, so a read failure leaves the view's background as it was.
 */
package com.zaltaro.exitads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SystemUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, or the active one is not yet connected, it counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	public static String readFileToString(String path) throws IOException {
		// A missing file throws FileNotFoundException, which is an IOException, to the caller.
		return new String(StreamUtils.readAllBytes(new FileInputStream(path)), "UTF-8");
	}

	public static InputStream openAsset(Context context, String path) throws IOException {
		return context.getAssets().open(path);
	}

	private static Bitmap decodeAsset(Context context, String path) throws IOException {
		InputStream is = openAsset(context, path);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}

	/**
	 * The asset is a raw nine-patch, still carrying its marker border.
	 */
	public static void setViewBackgroundFromAsset(Context context, View view, String path) {
		try {
			view.setBackgroundDrawable(NinePatchUtils.loadDrawable(context, path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setViewBackgroundFromAssetDrawable(Context context, View view, String path) {
		try {
			// Passing the resources lets the drawable take the screen density into account.
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), decodeAsset(context, path)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The asset scaled by the screen density, or null when it cannot be read.
	 */
	public static Bitmap loadScaledBitmap(Context context, String path) {
		try {
			Bitmap bitmap = decodeAsset(context, path);
			float density = context.getResources().getDisplayMetrics().density;
			// A 40×20 asset at density 1.5 becomes 60×30; the int casts truncate, so a side of 25
			// gives 37.
			return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * density),
					(int) (bitmap.getHeight() * density), true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
