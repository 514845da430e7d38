/*
 * Maps one row of WF_USER_CONFIRM_EXECUTIONS, one record per user confirmation requested during a
 * workflow execution. It is shaped like the approval entity, but without level, type or message
 * fields. Its key comes from USER_CONFIRM_EXECUTION_ID_SEQ on persist.
 */
package com.evravan.workflow.entity;

import com.evravan.appplatform.entity.AppEO;
import com.evravan.base.type.AppTimestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "WF_USER_CONFIRM_EXECUTIONS")
public class UserConfirmationExecutionEO extends AppEO{
/**
 * The id is assigned from the sequence when the entity is persisted, so callers should not rely on
 * a value set beforehand.
 */
@Id
@Column(name = "USER_CONFIRM_EXECUTION_ID")
@SequenceGenerator(name = "generator", sequenceName = "USER_CONFIRM_EXECUTION_ID_SEQ")
@GeneratedValue(strategy = GenerationType.AUTO, generator = "generator")
private int userConfirmationExecutionId;

/**
 * executionId is a primitive int, so an unset execution is stored as 0.
 */
@Column(name = "EXECUTION_ID")
private int executionId;

@Column(name = "USERNAME")
private String userName;

@Column(name = "VALIDATE_KEY")
private String validateKey;

@Column(name = "EMAIL_ID")
private String emailId;

@Column(name = "STATUS")
private String status;

@Column(name = "COMMENTS")
private String comment;

/**
 * This stays null until a response is recorded and is converted through the custom
 * AppTimestampType.
 */
@Type(type="com.evravan.base.type.AppTimestampType")
@Column(name = "RESPOND_TIME")
private AppTimestamp respondTime;

/**
 * This is a String, like ActivityExecutionEO's key, and is stored as a plain column with no mapped
 * association.
 */
@Column(name = "ACTIVITY_EXECUTION_ID")
private String activityExecutionId;

public int getUserConfirmationExecutionId() {
	return userConfirmationExecutionId;
}



public void setUserConfirmationExecutionId(int userConfirmationExecutionId) {
	this.userConfirmationExecutionId = userConfirmationExecutionId;
}

public int getExecutionId() {
	return executionId;
}


public void setExecutionId(int executionId) {
	this.executionId = executionId;
}


public String getValidateKey() {
	return validateKey;
}


public void setValidateKey(String validateKey) {
	this.validateKey = validateKey;
}


public String getEmailId() {
	return emailId;
}


public void setEmailId(String emailId) {
	this.emailId = emailId;
}


public String getStatus() {
	return status;
}


public void setStatus(String status) {
	this.status = status;
}


public String getUserName() {
	return userName;
}


public void setUserName(String userName) {
	this.userName = userName;
}


public String getComment() {
	return comment;
}


public void setComment(String comment) {
	this.comment = comment;
}



public AppTimestamp getRespondTime() {
	return respondTime;
}



public void setRespondTime(AppTimestamp respondTime) {
	this.respondTime = respondTime;
}



public String getActivityExecutionId() {
	return activityExecutionId;
}



public void setActivityExecutionId(String activityExecutionId) {
	this.activityExecutionId = activityExecutionId;
}

}
