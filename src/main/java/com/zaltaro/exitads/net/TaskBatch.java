package com.zaltaro.exitads.net;

/**
 * One page of records from the server.
 */
public class TaskBatch {

	/**
	 * Never null after a successful parse, though it may be empty.
	 */
	public ActionRecord[] items;
}
