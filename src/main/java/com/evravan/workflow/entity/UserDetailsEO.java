package com.evravan.workflow.entity;

import com.evravan.base.type.AppTimestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * One user row for the approval and confirmation screens. It is loaded by native SQL (addEntity)
 * or filled by JDBC with the setters; the table named here is never queried. Every mapped column
 * must be present in each native query, so DISPLAY_NAME is not mapped.
 */
@Entity
@Table(name = "WF_USER_DETAILS")
public class UserDetailsEO {
	/**
	 * The user id is the natural id: rows sharing an id resolve to one entity instance per session.
	 */
	@Id
	@Column(name = "USER_ID")
	private int userId;

	@Column(name = "USERNAME")
	private String userName;

	@Column(name = "EMAIL_ID")
	private String emailId;

	@Column(name = "FIRST_NAME")
	private String firstName;

	@Column(name = "LAST_NAME")
	private String lastName;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "COMMENTS")
	private String comments;

	@Column(name = "PHOTO")
	private byte[] photoByte;

	/**
	 * Filled by the JDBC path; the native queries return 0 here.
	 */
	@Column(name = "RESPONDTIME")
	private long respondTime;

	/**
	 * Filled by the native query path from the epoch millis in RESPOND_TIME.
	 */
	@Type(type = "com.evravan.base.type.AppTimestampType")
	@Column(name = "RESPOND_TIME")
	private AppTimestamp respondTimeStamp;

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

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public byte[] getPhotoByte() {
		return photoByte;
	}

	public void setPhotoByte(byte[] photoByte) {
		this.photoByte = photoByte;
	}

	public long getRespondTime() {
		return respondTime;
	}

	public void setRespondTime(long respondTime) {
		this.respondTime = respondTime;
	}

	public AppTimestamp getRespondTimeStamp() {
		return respondTimeStamp;
	}

	public void setRespondTimeStamp(AppTimestamp respondTimeStamp) {
		this.respondTimeStamp = respondTimeStamp;
	}
}
