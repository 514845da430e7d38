/*
 * Timer step holding only a timer type string, null until set.
 */
package com.evravan.workflow.vo;

public final class TimerVO extends SequenceVO {
	private static final long serialVersionUID = -8379373047534911810L;
	private String timerType;

	public String getTimerType() {
		return this.timerType;
	}

	public void setTimerType(final String timerType) {
		this.timerType = timerType;
	}
}
