/*
 * Timer callback that only prints a fixed line to standard output when it fires.
 */
package com.evravan.workflow.task;

public final class WorkflowTimerTask extends java.util.TimerTask {
	@Override
	public void run() {
		System.out.println("Timer Task");
	}
}
