/*
 * Records one activity's run inside a workflow execution and maps its fields to storage columns
 * through EntityProperty annotations. It links the activity to its execution, object execution and
 * flow by ids. It also holds name, type, status, error text, start and end times, and loop
 * position. Accessors read and write fields directly with no checks.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.annotation.EntityProperty;
import com.evravan.base.type.AppTimestamp;

public class ActivityExecutionVO extends AppVO {
	private static final long serialVersionUID = 8065037221828164027L;
	/**
	 * Kept as a String, while executionId and objectExecutionId are ints, so the two id styles are
	 * not interchangeable.
	 */
	@EntityProperty(columnName = "activityExecutionId")
	private String activityExecutionId;
	/**
	 * An int, so it reads 0 until set rather than null.
	 */
	@EntityProperty(columnName = "executionId")
	private int executionId;
	@EntityProperty(columnName = "constructName")
	private String constructName;
	@EntityProperty(columnName = "constructType")
	private String constructType;
	@EntityProperty(columnName = "activityName")
	private String activityName;
	@EntityProperty(columnName = "activityType")
	private String activityType;
	@EntityProperty(columnName = "currentProcess")
	private String currentProcess;
	/**
	 * Status and error message are free text; no check ties an error message to any particular
	 * status.
	 */
	@EntityProperty(columnName = "status")
	private String status;
	@EntityProperty(columnName = "errorMessage")
	private String errorMessage;
	/**
	 * Both times use AppTimestamp, and each stays null until set.
	 */
	@EntityProperty(columnName = "startTime")
	private AppTimestamp startTime;
	@EntityProperty(columnName = "endTime")
	private AppTimestamp endTime;
	/**
	 * Held as text, unlike activityIndex, which is an int.
	 */
	@EntityProperty(columnName = "loopIndex")
	private String loopIndex;
	/**
	 * Zero until set, like executionId.
	 */
	@EntityProperty(columnName = "objectExecutionId")
	private int objectExecutionId;
	/**
	 * This column and the next two use upper-case underscore names, unlike the camel-case column
	 * names that match the other field names.
	 */
	@EntityProperty(columnName = "REFERENCE_ID")
	private String referenceId;
	@EntityProperty(columnName = "REFERENCE_TYPE")
	private String referenceType;

	@EntityProperty(columnName = "ACTIVITY_FLOW_ID")
	private String activityFlowId;
	/**
	 * Defaults to 0 when never set, so an unset index reads the same as index 0.
	 */
	@EntityProperty(columnName = "activityIndex")
	private int activityIndex;

	public String getReferenceId() {
		return this.referenceId;
	}

	public void setReferenceId(final String referenceId) {
		this.referenceId = referenceId;
	}

	public String getReferenceType() {
		return this.referenceType;
	}

	public void setReferenceType(final String referenceType) {
		this.referenceType = referenceType;
	}

	public String getActivityExecutionId() {
		return this.activityExecutionId;
	}

	public void setActivityExecutionId(final String activityExecutionId) {
		this.activityExecutionId = activityExecutionId;
	}

	public int getExecutionId() {
		return this.executionId;
	}

	public void setExecutionId(final int executionId) {
		this.executionId = executionId;
	}

	public String getConstructName() {
		return this.constructName;
	}

	public void setConstructName(final String constructName) {
		this.constructName = constructName;
	}

	public String getConstructType() {
		return this.constructType;
	}

	public void setConstructType(final String constructType) {
		this.constructType = constructType;
	}

	public String getActivityName() {
		return this.activityName;
	}

	public void setActivityName(final String activityName) {
		this.activityName = activityName;
	}

	public String getActivityType() {
		return this.activityType;
	}

	public void setActivityType(final String activityType) {
		this.activityType = activityType;
	}

	public String getCurrentProcess() {
		return this.currentProcess;
	}

	public void setCurrentProcess(final String currentProcess) {
		this.currentProcess = currentProcess;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public AppTimestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(final AppTimestamp startTime) {
		this.startTime = startTime;
	}

	public AppTimestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(final AppTimestamp endTime) {
		this.endTime = endTime;
	}

	public String getLoopIndex() {
		return this.loopIndex;
	}

	public void setLoopIndex(final String loopIndex) {
		this.loopIndex = loopIndex;
	}

	public int getObjectExecutionId() {
		return this.objectExecutionId;
	}

	public void setObjectExecutionId(final int objectExecutionId) {
		this.objectExecutionId = objectExecutionId;
	}

	public String getActivityFlowId() {
		return this.activityFlowId;
	}

	public void setActivityFlowId(final String activityFlowId) {
		this.activityFlowId = activityFlowId;
	}

	public int getActivityIndex() {
		return this.activityIndex;
	}

	public void setActivityIndex(final int activityIndex) {
		this.activityIndex = activityIndex;
	}
}
