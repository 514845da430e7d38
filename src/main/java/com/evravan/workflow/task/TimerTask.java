/*
 * Schedules one WorkflowTimerTask on a new java.util.Timer after the given delay in milliseconds.
 * The timer is created only in run, so cancel needs run to have been called first.
 */
package com.evravan.workflow.task;

import com.evravan.workflow.contract.TimerContract;

import java.util.Timer;

public final class TimerTask implements TimerContract{
	
	private static final long serialVersionUID = 8806761123465974811L;
	private final long millis;
	private Timer timer;
	public TimerTask(final long millis) {
		this.millis = millis;
	}
	@Override
	public void run() {
		this.timer = new Timer();
		this.timer.schedule(new WorkflowTimerTask(), this.millis);
	}
	@Override
	public void cancel() {
		this.timer.cancel();
	}
}
