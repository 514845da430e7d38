package com.evravan.core.vo;

/**
 * One recipient of a push message.
 */
public class PushNotificationUserDetailVO {

	private Integer toUserId;

	public Integer getToUserId() {
		return toUserId;
	}

	public void setToUserId(Integer toUserId) {
		this.toUserId = toUserId;
	}
}
