/*
 * Carries the audit columns shared by every value object, each tagged with EntityProperty so
 * SpringBeanUtils copies it to and from the matching EO field, plus the id of the user acting on
 * the object.
 */
package com.evravan.appplatform.vo;

import java.io.Serializable;

import com.evravan.base.annotation.EntityProperty;
import com.evravan.base.type.AppTimestamp;

/**
 * Base of all value objects: the audit fields shared with AppEO and the user working on the object.
 */
public class AppVO implements Serializable {
	private static final long serialVersionUID = -5532217366419540218L;

	@EntityProperty(columnName = "GUID")
	private String GUID;

	/**
	 * An int, so when the EO side holds null the copy skips it and it keeps its current value (0
	 * for a new VO) instead of failing.
	 */
	@EntityProperty(columnName = "createdBy")
	private int createdBy;

	@EntityProperty(columnName = "createdOn")
	private AppTimestamp createdOn;

	@EntityProperty(columnName = "lastModifiedBy")
	private int lastModifiedBy;

	@EntityProperty(columnName = "lastModifiedOn")
	private AppTimestamp lastModifiedOn;

	/**
	 * Has no EntityProperty, so the VO-to-EO and EO-to-VO copies leave it untouched.
	 */
	private int loggedUserId;

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public AppTimestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(AppTimestamp createdOn) {
		this.createdOn = createdOn;
	}

	public int getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(int lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public AppTimestamp getLastModifiedOn() {
		return lastModifiedOn;
	}

	public void setLastModifiedOn(AppTimestamp lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	public int getLoggedUserId() {
		return loggedUserId;
	}

	public void setLoggedUserId(int loggedUserId) {
		this.loggedUserId = loggedUserId;
	}
}
