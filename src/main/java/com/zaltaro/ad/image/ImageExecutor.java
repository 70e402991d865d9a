/*
 * Runs image tasks one at a time on a single pool thread that takes them from a priority queue.
 * submit wraps each task in an Entry that holds its priority and a running submission number.
 * shutdown interrupts the worker and leaves queued tasks unrun.
 */
package com.zaltaro.ad.image;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs image tasks on one background thread, higher priority first, then in order of submission.
 */
public class ImageExecutor {

	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L,
			TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

	private long submitted;

	/**
	 * Synchronized so that every submission gets its own order number.
	 */
	public synchronized void submit(ImageTask task, int priority) {
		pool.execute(new Entry(task, priority, submitted++));
	}

	public void shutdown() {
		pool.shutdownNow();
	}

	private static final class Entry implements Runnable, Comparable<Entry> {
		final ImageTask task;
		final int priority;
		final long order;

		Entry(ImageTask task, int priority, long order) {
			this.task = task;
			this.priority = priority;
			this.order = order;
		}

		public void run() {
			task.execute();
		}

		/**
		 * For priorities 5 and 1, the 5 runs first; two tasks at 3 with orders 0 and 1 run in
		 * order 0, then 1.
		 */
		public int compareTo(Entry other) {
			return priority != other.priority ? Integer.compare(other.priority, priority)
					: Long.compare(order, other.order);
		}
	}
}
