package com.zaltaro.ad.image;

/**
 * A piece of work for the ImageExecutor, named by its key.
 */
public abstract class ImageTask {

	public final String key;

	public ImageTask(String key) {
		this.key = key;
	}

	/**
	 * Runs on the executor's single thread, one task at a time.
	 */
	public abstract void execute();
}
