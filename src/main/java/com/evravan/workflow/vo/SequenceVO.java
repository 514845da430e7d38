package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

/**
 * Common base of every activity node of a process. The ids are kept as strings here, unlike the
 * int ids of the workflow and execution VOs. toString() is deliberately not overridden: the
 * processor lookup relies on the default Object.toString() to get the simple class name.
 */
public abstract class SequenceVO extends AppVO {
	private static final long serialVersionUID = -2877688353674785588L;
	private String seqId;
	private String workflowId;
	private String name;
	private String description;
	/**
	 * Inactive nodes are skipped at run time.
	 */
	private boolean active;
	private String referenceId;
	private String referenceType;
	/**
	 * Names a process variable that holds the execution id; set only for approval and user
	 * confirmation nodes.
	 */
	private String executionId;

	public String getSeqId() {
		return this.seqId;
	}

	public void setSeqId(final String seqId) {
		this.seqId = seqId;
	}

	public String getWorkflowId() {
		return this.workflowId;
	}

	public void setWorkflowId(final String workflowId) {
		this.workflowId = workflowId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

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

	public String getExecutionId() {
		return this.executionId;
	}

	public void setExecutionId(final String executionId) {
		this.executionId = executionId;
	}
}
