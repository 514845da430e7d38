/*
 * Carries one user's name, id, e-mail, first and last name, status, comments, photo bytes and
 * response time in two forms, plus a photo string. Each annotated field names a column equal to
 * its own field name, and photo is the only field without the annotation. The class is
 * Serializable, so a non-null respondTimeStamp must itself be serialisable for the object to
 * serialise.
 */
package com.evravan.workflow.vo;

import com.evravan.base.annotation.EntityProperty;
import com.evravan.base.type.AppTimestamp;

import java.io.Serializable;

/**
 * One user as shown on the approval and confirmation screens, copied from UserDetailsEO. photo is
 * filled from photoByte after the copy and is not an entity property.
 */
public class UserDetailsVO implements Serializable {
	/**
	 * Kept fixed so that serialised copies stay compatible.
	 */
	private static final long serialVersionUID = -3988460912194712102L;

	@EntityProperty(columnName = "userName")
	private String userName;

	/**
	 * An int, so a user whose id is never set reads as 0.
	 */
	@EntityProperty(columnName = "userId")
	private int userId;

	@EntityProperty(columnName = "emailId")
	private String emailId;

	@EntityProperty(columnName = "firstName")
	private String firstName;

	@EntityProperty(columnName = "lastName")
	private String lastName;

	@EntityProperty(columnName = "status")
	private String status;

	@EntityProperty(columnName = "comments")
	private String comments;

	/**
	 * The getter and setter pass the array itself, so writes into a returned array change this
	 * object.
	 */
	@EntityProperty(columnName = "photoByte")
	private byte[] photoByte;

	/**
	 * respondTime is a primitive long that defaults to 0, while respondTimeStamp stays null until
	 * set; the two are stored independently, and nothing here keeps them in step.
	 */
	@EntityProperty(columnName = "respondTime")
	private long respondTime;

	@EntityProperty(columnName = "respondTimeStamp")
	private AppTimestamp respondTimeStamp;

	private String photo;

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public String getEmailId() {
		return this.emailId;
	}

	public void setEmailId(final String emailId) {
		this.emailId = emailId;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	public byte[] getPhotoByte() {
		return this.photoByte;
	}

	public void setPhotoByte(final byte[] photoByte) {
		this.photoByte = photoByte;
	}

	public long getRespondTime() {
		return this.respondTime;
	}

	public void setRespondTime(final long respondTime) {
		this.respondTime = respondTime;
	}

	public AppTimestamp getRespondTimeStamp() {
		return this.respondTimeStamp;
	}

	public void setRespondTimeStamp(final AppTimestamp respondTimeStamp) {
		this.respondTimeStamp = respondTimeStamp;
	}

	public String getPhoto() {
		return this.photo;
	}

	public void setPhoto(final String photo) {
		this.photo = photo;
	}
}
