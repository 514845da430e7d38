/*
 * Maps one row of WF_EXECUTIONS, which records a run of a workflow, to a Hibernate entity with
 * plain getters and setters. The key comes from a database sequence. The executor's user name is
 * computed by a subquery rather than stored. The run's activity executions are held as a child set
 * keyed by EXECUTION_ID, which is saved, deleted and loaded together with the parent. Only changed
 * columns are written on update.
 */
package com.evravan.workflow.entity;

import com.evravan.appplatform.entity.AppEO;
import com.evravan.base.type.AppTimestamp;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Type;

/**
 * The persistent class for the WF_EXECUTIONS database table.
 */
@Entity
@Table(name="WF_EXECUTIONS")
@DynamicUpdate(true)
public class WorkflowExecutionEO extends AppEO {

	/**
	 * The key is drawn from WORKFLOW_EXECUTION_ID_SEQ through the generator named here, so an
	 * unsaved instance holds 0 until Hibernate assigns a value on persist.
	 */
	@SequenceGenerator(name = "generator", sequenceName = "WORKFLOW_EXECUTION_ID_SEQ")
	@Id
	@Column(name="EXECUTION_ID")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "generator")
	private int executionId;

	@Column(name="WORKFLOW_ID")
	private int workflowId;

	/**
	 * User id of the executor; the formula on executedUserName looks the name up through this
	 * column.
	 */
	@Column(name="EXECUTED_BY")
	private int executedBy;

	@Column(name="STATUS")
	private String status;

	@Type(type = "com.evravan.base.type.AppTimestampType")
	@Column(name="START_TIME")
	private AppTimestamp startTime;
	
	@Type(type = "com.evravan.base.type.AppTimestampType")
	@Column(name="END_TIME")
	private AppTimestamp endTime;

	/**
	 * Unidirectional one-to-many: the foreign key EXECUTION_ID lives in the child table and is
	 * written from this side, and updatable=false stops later updates from re-pointing children.
	 * CascadeType.ALL passes persist, merge and remove on to each child, and JOIN fetch loads the
	 * set in the same outer-join select as the execution.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "EXECUTION_ID", updatable = false) /* used for non-inverse */
	@Fetch(value = FetchMode.JOIN)
	private Set<ActivityExecutionEO> activityExecutionSet;
	
	@Column(name = "CALLER_EXECUTION_ID")
	private int callerExecutionId;

	@Column(name = "CALLER_OBJECT_TYPE")
	private String callerObjectType;
	
	/**
	 * Read-only: Hibernate evaluates this subquery against COR_USERS on each load and never writes
	 * it, so setExecutedUserName changes only the in-memory value until the next load.
	 */
	@Formula(value="(SELECT USR.USERNAME FROM COR_USERS USR WHERE USR.USER_ID = EXECUTED_BY)")
	private String executedUserName;
	
	@Column(name="NODE_ID")
	private String  nodeId;
	
	@Column(name="PARENT_EXECUTION_ID")
	private int parentEexecutionId;
	@Column(name="ORGIN_EXECUTION_ID")
	private int orginExecutionId;
	
	public Set<ActivityExecutionEO> getActivityExecutionSet() {
		return activityExecutionSet;
	}

	public void setActivityExecutionSet(Set<ActivityExecutionEO> activityExecutionSet) {
		this.activityExecutionSet = activityExecutionSet;
	}

	public int getExecutionId() {
		return this.executionId;
	}

	public void setExecutionId(int executionId) {
		this.executionId = executionId;
	}

	public int getWorkflowId() {
		return this.workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public int getExecutedBy() {
		return this.executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public AppTimestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(AppTimestamp startTime) {
		this.startTime = startTime;
	}

	public AppTimestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(AppTimestamp endTime) {
		this.endTime = endTime;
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
