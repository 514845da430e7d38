/*
 * Serializable bean for the calling user, filled by UserProfile.fetch or by hand, as
 * WorkflowExample does with only the ids.
 */
package com.evravan.core.vo;

import java.io.Serializable;

/**
 * The calling user: organisation, user id and name, time zone, locale and application name.
 */
public class UserProfileVO implements Serializable {
	/**
	 * Changing this value breaks deserialization of previously serialized profiles.
	 */
	private static final long serialVersionUID = 2630491857564203817L;

	private int orgId;

	private int userId;

	private String userName;

	/**
	 * The time zone and locale are kept as raw column text rather than being parsed into TimeZone
	 * or Locale objects.
	 */
	private String timeZoneId;

	private String userLocale;

	/**
	 * This comes from the LEFT JOIN in UserProfile, so it is null when the user has no profile
	 * row.
	 */
	private String applicationName;

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
}
