/*
 * Hands each task to one shared cached thread pool that reuses idle threads and creates new ones
 * as needed.
 */
package com.evravan.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs platform threads in the background.
 */
public class PlatformThreadPool {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static Future<?> submit(PlatformThread task, int orgId) {
		return EXECUTOR.submit(task);
	}
}
