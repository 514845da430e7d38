/*
 * Maps one row of WF_ACTIVITY_EXECUTIONS, one record per activity executed within a workflow
 * execution. The primary key is a String with no generator, so the caller must set
 * activityExecutionId before persisting. Unlike the other entities here, it does not extend AppEO,
 * so it carries only the columns declared below.
 */
package com.evravan.workflow.entity;

import com.evravan.base.type.AppTimestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * DynamicUpdate makes Hibernate write only the columns that changed since load. A status or
 * end-time update therefore leaves the other columns untouched.
 */
@Entity
@Table(name = "WF_ACTIVITY_EXECUTIONS")
@DynamicUpdate(true)
public class ActivityExecutionEO {
	@Id
	@Column(name = "ACTIVITY_EXECUTION_ID")
	private String activityExecutionId;

	/**
	 * This holds an int, not a mapped relation to the execution, so loading the row never fetches
	 * the parent execution.
	 */
	@Column(name = "EXECUTION_ID")
	private int executionId;

	@Column(name = "ACTIVITY_NAME")
	private String activityName;

	@Column(name = "ACTIVITY_TYPE")
	private String activityType;

	@Column(name = "CURR_PROCESS")
	private String currentProcess;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "ERROR_MESSAGE")
	private String errorMessage;

	/**
	 * Both timestamps go through the custom AppTimestampType rather than a standard date mapping,
	 * so the column format depends on that type.
	 */
	@Type(type = "com.evravan.base.type.AppTimestampType")
	@Column(name = "START_TIME")
	private AppTimestamp startTime;

	@Type(type = "com.evravan.base.type.AppTimestampType")
	@Column(name = "END_TIME")
	private AppTimestamp endTime;

	/**
	 * This column is stored as text, unlike the int activityIndex, so any numeric comparison needs
	 * parsing first.
	 */
	@Column(name = "LOOP_INDEX")
	private String loopIndex;

	/**
	 * Primitive int fields such as this one default to 0 on a new object, so an unset value is
	 * persisted as 0, not NULL.
	 */
	@Column(name = "OBJECT_EXECUTION_ID")
	private int objectExecutionId;

	@Column(name = "REFERENCE_ID")
	private String referenceId;

	@Column(name = "REFERENCE_TYPE")
	private String referenceType;
	
	/**
	 * Kept as a plain String column; no relationship to another entity is mapped for it.
	 */
	@Column(name = "ACTIVITY_FLOW_ID")
	private String activityFlowId;
	
	@Column(name = "ACTIVITY_INDEX")
	private int activityIndex;

	public int getExecutionId() {
		return executionId;
	}

	public void setExecutionId(int executionId) {
		this.executionId = executionId;
	}

	public AppTimestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(AppTimestamp startTime) {
		this.startTime = startTime;
	}

	public AppTimestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(AppTimestamp endTime) {
		this.endTime = endTime;
	}

	public String getActivityExecutionId() {
		return activityExecutionId;
	}

	public void setActivityExecutionId(String activityExecutionId) {
		this.activityExecutionId = activityExecutionId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getCurrentProcess() {
		return currentProcess;
	}

	public void setCurrentProcess(String currentProcess) {
		this.currentProcess = currentProcess;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getLoopIndex() {
		return loopIndex;
	}

	public void setLoopIndex(String loopIndex) {
		this.loopIndex = loopIndex;
	}

	public int getObjectExecutionId() {
		return objectExecutionId;
	}

	public void setObjectExecutionId(int objectExecutionId) {
		this.objectExecutionId = objectExecutionId;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	public String getActivityFlowId() {
		return activityFlowId;
	}

	public void setActivityFlowId(String activityFlowId) {
		this.activityFlowId = activityFlowId;
	}

	public int getActivityIndex() {
		return activityIndex;
	}

	public void setActivityIndex(int activityIndex) {
		this.activityIndex = activityIndex;
	}

}
