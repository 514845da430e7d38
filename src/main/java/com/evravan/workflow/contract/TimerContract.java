/*
 * Declares a serializable task with run and cancel operations.
 */
package com.evravan.workflow.contract;

import java.io.Serializable;

public interface TimerContract extends Serializable {
	public abstract void run();

	public void cancel();
}
