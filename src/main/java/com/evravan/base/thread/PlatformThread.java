package com.evravan.base.thread;

/**
 * A named unit of work of one organisation; run() names the running thread and calls doRun().
 */
public abstract class PlatformThread implements Runnable {

	private final String threadName;

	protected PlatformThread(String threadName, int orgId) {
		this.threadName = threadName;
	}

	public abstract void doRun();

	@Override
	public void run() {
		Thread.currentThread().setName(threadName);
		doRun();
	}
}
