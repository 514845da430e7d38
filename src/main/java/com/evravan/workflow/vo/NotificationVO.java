package com.evravan.workflow.vo;

/**
 * A notification node wrapping a single activity, which stays null until set.
 */
public final class NotificationVO extends SequenceVO {
	private static final long serialVersionUID = 1201503826319128880L;
	private ActivityVO activityVO;

	public ActivityVO getActivityVO() {
		return this.activityVO;
	}

	public void setActivityVO(final ActivityVO activityVO) {
		this.activityVO = activityVO;
	}
}
