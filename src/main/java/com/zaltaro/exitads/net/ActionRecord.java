package com.zaltaro.exitads.net;

/**
 * One ad or game of a batch, as the server lists it.
 */
public class ActionRecord {

	public String id;
	/**
	 * ShellReceiver matches this against installed packages. It is empty when the server gives no
	 * package.
	 */
	public String packageName;
	public String name;
	public String iconUrl;
	public String linkUrl;
}
