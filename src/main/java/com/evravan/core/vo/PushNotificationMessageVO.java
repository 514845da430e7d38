/*
 * Groups an application name, a sender id, an organisation, the message text and a set of
 * recipient entries for one push message.
 */
package com.evravan.core.vo;

import java.util.Set;

/**
 * One push message, its sender and its recipients.
 */
public class PushNotificationMessageVO {

	/**
	 * Renaming these underscore fields also renames their getters and setters.
	 */
	private String app_Name;

	/**
	 * The sender id defaults to 0 when unset.
	 */
	private int from_User_Id;

	private int orgId;

	private String message;

	/**
	 * PushNotificationUserDetailVO does not override equals, so two entries with the same toUserId
	 * both stay in this set.
	 */
	private Set<PushNotificationUserDetailVO> pushNotificationUserDetailSet;

	public String getApp_Name() {
		return app_Name;
	}

	public void setApp_Name(String app_Name) {
		this.app_Name = app_Name;
	}

	public int getFrom_User_Id() {
		return from_User_Id;
	}

	public void setFrom_User_Id(int from_User_Id) {
		this.from_User_Id = from_User_Id;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Set<PushNotificationUserDetailVO> getPushNotificationUserDetailSet() {
		return pushNotificationUserDetailSet;
	}

	public void setPushNotificationUserDetailSet(Set<PushNotificationUserDetailVO> pushNotificationUserDetailSet) {
		this.pushNotificationUserDetailSet = pushNotificationUserDetailSet;
	}
}
