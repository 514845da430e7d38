/*
 * Maps a WF_WORKFLOW_XMLS row to an entity with three columns: a sequence-generated key, the
 * owning workflow id and a binary payload.
 */
package com.evravan.workflow.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the WF_WORKFLOW_XMLS database table.
 */
@Entity
@Table(name="WF_WORKFLOW_XMLS")
public class WorkflowXmlEO {

	@SequenceGenerator(name = "generator", sequenceName = "WORKFLOW_XML_ID_SEQ")
	@Id
	@Column(name="WORKFLOW_XML_ID")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "generator")
	private int workflowXmlId;

	@Column(name="WORKFLOW_ID")
	private int workflowId;

	@Column(name="PROCESS_OBJECT")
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

	public byte[] getProcessObject() {
		return processObject;
	}

	public void setProcessObject(byte[] processObject) {
		this.processObject = processObject;
	}

}
