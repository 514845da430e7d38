/*
 * Carries the data of one workflow run between layers: ids, who ran it, status, current process,
 * timing, caller and parent links, and its activity runs. Each instance field has a plain getter
 * and setter with no checks, so int ids stay 0 and object fields stay null until set. Most fields
 * carry @EntityProperty with a column name, but activityExecutionList and log do not.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.annotation.EntityProperty;
import com.evravan.base.type.AppTimestamp;

import java.util.List;
import java.util.Set;

public class WorkflowExecutionVO extends AppVO{

	/**
	 * When the class is serializable, Java serialization checks this constant, so changing it
	 * affects reading instances written before the change.
	 */
	private static final long serialVersionUID = -1322508647303016403L;

	@EntityProperty(columnName="executionId")
	private int executionId;

	@EntityProperty(columnName="workflowId")
	private int workflowId;
	
	@EntityProperty(columnName="executedBy")
	private int executedBy;
	
	@EntityProperty(columnName="status")
	private String status;
	
	@EntityProperty(columnName="currentProcess")
	private String currentProcess;
	
	@EntityProperty(columnName="startTime")
	private AppTimestamp startTime;
	
	@EntityProperty(columnName="endTime")
	private AppTimestamp endTime;
	
	private List<ActivityExecutionVO> activityExecutionList;
	
	/**
	 * Besides the column name, the entity attribute names the entity class behind the elements of
	 * this set.
	 */
	@EntityProperty(columnName = "activityExecutionSet", entity = "com.evravan.workflow.entity.ActivityExecutionEO")
	private Set<ActivityExecutionVO> activityExecutionSet;
	
	/**
	 * As with every int id here, 0 is both the default and the value read when the id was never
	 * set, so 0 cannot be told apart from an absent link.
	 */
	@EntityProperty(columnName="callerExecutionId")
	private int callerExecutionId;
	
	@EntityProperty(columnName="callerObjectType")
	private String callerObjectType;
	
	@EntityProperty(columnName="executedUserName")
	private String executedUserName;
	
	private String log;
	

	@EntityProperty(columnName="nodeId")
	private String nodeId;


	/**
	 * The columnName string is separate from the field name, so renaming the field or its
	 * accessors leaves the mapped name "parentEexecutionId" unchanged.
	 */
	@EntityProperty(columnName="parentEexecutionId")
	private int  parentEexecutionId; 
	
	@EntityProperty(columnName="orginExecutionId") 
	private int orginExecutionId;
	
	public int getExecutionId() {
		return executionId;
	}

	public void setExecutionId(int executionId) {
		this.executionId = executionId;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCurrentProcess() {
		return currentProcess;
	}

	public void setCurrentProcess(String currentProcess) {
		this.currentProcess = currentProcess;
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

	/**
	 * Returns the stored list itself rather than a copy, so changes made through it show up in
	 * this object.
	 */
	public List<ActivityExecutionVO> getActivityExecutionList() {
		return activityExecutionList;
	}

	public void setActivityExecutionList(
			List<ActivityExecutionVO> activityExecutionList) {
		this.activityExecutionList = activityExecutionList;
	}

	public Set<ActivityExecutionVO> getActivityExecutionSet() {
		return activityExecutionSet;
	}

	/**
	 * Keeps the caller's set reference, so later changes to that set are seen here.
	 */
	public void setActivityExecutionSet(
			Set<ActivityExecutionVO> activityExecutionSet) {
		this.activityExecutionSet = activityExecutionSet;
	}

	public int getCallerExecutionId() {
		return callerExecutionId;
	}

	public void setCallerExecutionId(int callerExecutionId) {
		this.callerExecutionId = callerExecutionId;
	}

	public String getCallerObjectType() {
		return callerObjectType;
	}

	public void setCallerObjectType(String callerObjectType) {
		this.callerObjectType = callerObjectType;
	}

	public String getExecutedUserName() {
		return executedUserName;
	}

	public void setExecutedUserName(String executedUserName) {
		this.executedUserName = executedUserName;
	}
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public int getParentEexecutionId() {
		return parentEexecutionId;
	}

	public void setParentEexecutionId(int parentEexecutionId) {
		this.parentEexecutionId = parentEexecutionId;
	}

	public int getOrginExecutionId() {
		return orginExecutionId;
	}

	public void setOrginExecutionId(int orginExecutionId) {
		this.orginExecutionId = orginExecutionId;
	}
	
}
