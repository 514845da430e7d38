/*
 * Holds one stored form of a workflow's process as raw bytes, keyed by its own id and by the
 * workflowId it belongs to, with plain accessors and no checks.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.annotation.EntityProperty;

public class WorkflowXmlVO extends AppVO{

	private static final long serialVersionUID = -2166253239755179892L;

	@EntityProperty(columnName="WORKFLOW_XML_ID")
	private int workflowXmlId;
	
	@EntityProperty(columnName = "WORKFLOW_ID")
	private int workflowId;

	@EntityProperty(columnName = "PROCESS_OBJECT")
	private byte[] processObject;

	public int getWorkflowXmlId() {
		return workflowXmlId;
	}

	public void setWorkflowXmlId(int workflowXmlId) {
		this.workflowXmlId = workflowXmlId;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this object's bytes.
	 */
	public byte[] getProcessObject() {
		return processObject;
	}

	public void setProcessObject(byte[] processObject) {
		this.processObject = processObject;
	}
}
