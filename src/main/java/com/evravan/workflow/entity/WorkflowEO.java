/*
 * Maps one row of WF_WORKFLOWS, a workflow definition with its names, flags and owning platform
 * object. It also holds the set of WorkflowXmlEO rows joined on WORKFLOW_ID, which are saved,
 * updated and deleted with it through the cascade. The object name is not stored here; Hibernate
 * computes it on each load with a subselect against PFM_OBJECTS. The key comes from
 * WORKFLOW_ID_SEQ.
 */
package com.evravan.workflow.entity;

import com.evravan.appplatform.entity.AppEO;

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

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Formula;

@Entity
@Table(name = "WF_WORKFLOWS")
public class WorkflowEO extends AppEO {
	/**
	 * The id is filled from WORKFLOW_ID_SEQ on persist. Children in workflowXmlSet get this value
	 * through the join column.
	 */
	@Id
	@Column(name = "WORKFLOW_ID")
	@SequenceGenerator(name = "generator", sequenceName = "WORKFLOW_ID_SEQ")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "generator")
	private int workflowId;

	@Column(name = "NAME")
	private String name;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "DISPLAY_NAME")
	private String displayName;

	/**
	 * isActive, isCompiled and isUserInputModified are String columns, not booleans, so
	 * comparisons must match the exact stored text.
	 */
	@Column(name = "IS_ACTIVE")
	private String isActive;

	 @Column(name = "TYPE") 
	 private String type;
	 

	/**
	 * CascadeType.ALL carries persist, merge and remove to every WorkflowXmlEO in the set.
	 * FetchMode.JOIN loads them with an outer join in the same query as the workflow, so each load
	 * brings the whole set.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "WORKFLOW_ID")
	@Fetch(FetchMode.JOIN)
	private Set<WorkflowXmlEO> workflowXmlSet;

	@Column(name = "SPRINT_NAME")
	private String sprintName;

	/**
	 * This id feeds the formula below. A workflow whose id matches no PFM_OBJECTS row loads with a
	 * null pfmObjectName.
	 */
	@Column(name = "PFM_OBJECT_ID")
	private int pfmObjectId;

	@Formula("(SELECT PFMO.OBJECT_NAME FROM PFM_OBJECTS PFMO WHERE PFMO.OBJECT_ID = PFM_OBJECT_ID)")
	private String pfmObjectName;
	
	@Column(name = "MANAGED_BY_APP")
	 private String managedByApp;
	
	@Column(name = "IS_COMPILED")
	private String isCompiled;
	
	@Column(name = "IS_USER_INPUT_MODIFIED")
	private String isUserInputModified;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Set<WorkflowXmlEO> getWorkflowXmlSet() {
		return workflowXmlSet;
	}

	public void setWorkflowXmlSet(Set<WorkflowXmlEO> workflowXmlSet) {
		this.workflowXmlSet = workflowXmlSet;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSprintName() {
		return sprintName;
	}

	public void setSprintName(String sprintName) {
		this.sprintName = sprintName;
	}

	public int getPfmObjectId() {
		return pfmObjectId;
	}

	public void setPfmObjectId(int pfmObjectId) {
		this.pfmObjectId = pfmObjectId;
	}

	public String getPfmObjectName() {
		return pfmObjectName;
	}

	public void setPfmObjectName(String pfmObjectName) {
		this.pfmObjectName = pfmObjectName;
	}

	public String getManagedByApp() {
		return managedByApp;
	}

	public void setManagedByApp(String managedByApp) {
		this.managedByApp = managedByApp;
	}

	public String getIsCompiled() {
		return isCompiled;
	}

	public void setIsCompiled(String isCompiled) {
		this.isCompiled = isCompiled;
	}

	public String getIsUserInputModified() {
		return isUserInputModified;
	}

	public void setIsUserInputModified(String isUserInputModified) {
		this.isUserInputModified = isUserInputModified;
	}
}
