package com.zaltaro.ad.image;

/**
 * An image to show: its URL and when it was asked for.
 */
public class ImageRequest {

	public final String url;
	/**
	 * ImageCache ignores this value and keys on url alone.
	 */
	public final long time;

	public ImageRequest(String url, long time) {
		this.url = url;
		this.time = time;
	}
}
