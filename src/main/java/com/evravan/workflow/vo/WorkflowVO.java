/*
 * Carries the data of one workflow definition: name and labels, two activity flags, type, its
 * stored process forms in workflowXmlSet, privilege and lock details, version naming, and an
 * execution id with its log. Each instance field has a plain getter and setter with no validation.
 * Ints default to 0 and strings and objects to null, and only isVersioningName starts at a
 * non-default value, true. Fields with @EntityProperty name a column, while several, such as
 * processVO, lockedBy, executionId and log, carry none.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.appplatform.vo.RecordPrivilegeVO;
import com.evravan.base.annotation.EntityProperty;

import java.util.Set;

public class WorkflowVO extends AppVO {

	/**
	 * When the class is serializable, Java serialization checks this constant, so changing it
	 * affects reading previously written instances.
	 */
	private static final long serialVersionUID = 4583252951655591464L;

	private ProcessVO processVO;

	@EntityProperty(columnName="workflowId")
	private int workflowId; 

	@EntityProperty(columnName="name")
	private String name;

	@EntityProperty(columnName="displayName")
	private String displayName;

	@EntityProperty(columnName="description")
	private String description;

	/**
	 * isActive and activeFlag are two separate string columns, and neither setter touches the
	 * other, so both must be set wherever both are read.
	 */
	@EntityProperty(columnName = "isActive")
	private String isActive;

	@EntityProperty(columnName = "activeFlag")
	private String activeFlag;

	@EntityProperty(columnName="type")
	private String type;
	
	/**
	 * The entity attribute names the entity class for the set elements, and the getter and setter
	 * pass the set reference through without copying it.
	 */
	@EntityProperty(columnName = "workflowXmlSet", entity = "com.evravan.oracleload.entity.WorkflowXmlEO")
	private Set<WorkflowXmlVO> workflowXmlSet;
	
	@EntityProperty(columnName="sprintName")
	private String sprintName;
	
	private RecordPrivilegeVO recordPrivilegeVO;

	private String executeRecordPrivilege;

	private String workFlowList;

	private String filePath;

	private String objlpPrivatePrivilege;

	private String reclpPrivatePrivilege;
	
	/**
	 * Because this is an int, 0 is both the default and the value read when no lock owner was ever
	 * set.
	 */
	private int lockedBy ;

	private int favoriteId;

	private String loginUserName;

	@EntityProperty(columnName = "pfmObjectName")
	private String pfmObjectName;

	@EntityProperty(columnName = "pfmObjectId")
	private int pfmObjectId;
	
	private String sourceVersionNumber;
	
	private String sourceVersionName;
	
	/**
	 * This field starts as true, unlike every other instance field, so a new object reports
	 * versioning on until setVersioningName(false) is called.
	 */
	private boolean isVersioningName = true;
	
	@EntityProperty(columnName = "managedByApp")
	private String managedByApp;

	@EntityProperty(columnName = "isCompiled")
	private String isCompiled;

	@EntityProperty(columnName = "isUserInputModified")
	private String isUserInputModified;

	private int executionId;

	private String log;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns the raw string with no conversion to boolean, so callers must compare the text
	 * themselves.
	 */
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

	public ProcessVO getProcessVO() {
		return processVO;
	}

	public void setProcessVO(ProcessVO processVO) {
		this.processVO = processVO;
	}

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

	public String getWorkFlowList() {
		return workFlowList;
	}

	public void setWorkFlowList(String workFlowList) {
		this.workFlowList = workFlowList;
	}

	public Set<WorkflowXmlVO> getWorkflowXmlSet() {
		return workflowXmlSet;
	}

	public void setWorkflowXmlSet(Set<WorkflowXmlVO> workflowXmlSet) {
		this.workflowXmlSet = workflowXmlSet;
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

	public RecordPrivilegeVO getRecordPrivilegeVO() {
		return recordPrivilegeVO;
	}

	public void setRecordPrivilegeVO(RecordPrivilegeVO recordPrivilegeVO) {
		this.recordPrivilegeVO = recordPrivilegeVO;
	}

	public String getExecuteRecordPrivilege() {
		return executeRecordPrivilege;
	}

	public void setExecuteRecordPrivilege(String executeRecordPrivilege) {
		this.executeRecordPrivilege = executeRecordPrivilege;
	}

	
	public String getActiveFlag() {
		return activeFlag;
	}
	
	public void setActiveFlag(String activeFlag) {
		this.activeFlag = activeFlag;
	}
	
	public String getObjlpPrivatePrivilege() {
		return objlpPrivatePrivilege;
	}
	
	public void setObjlpPrivatePrivilege(String objlpPrivatePrivilege) {
		this.objlpPrivatePrivilege = objlpPrivatePrivilege;
	}
	
	public String getReclpPrivatePrivilege() {
		return reclpPrivatePrivilege;
	}
	
	public void setReclpPrivatePrivilege(String reclpPrivatePrivilege) {
		this.reclpPrivatePrivilege = reclpPrivatePrivilege;
	}
	
	public int getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(int lockedBy) {
		this.lockedBy = lockedBy;
	
	
	}
	public String getLoginUserName() {
		return loginUserName;
	}
	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}
	public int getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getPfmObjectName() {
		return pfmObjectName;
	}

	public void setPfmObjectName(String pfmObjectName) {
		this.pfmObjectName = pfmObjectName;
	}

	public int getPfmObjectId() {
		return pfmObjectId;
	}

	public void setPfmObjectId(int pfmObjectId) {
		this.pfmObjectId = pfmObjectId;
	}

	public String getSourceVersionNumber() {
		return sourceVersionNumber;
	}

	public void setSourceVersionNumber(String sourceVersionNumber) {
		this.sourceVersionNumber = sourceVersionNumber;
	}

	public String getSourceVersionName() {
		return sourceVersionName;
	}

	public void setSourceVersionName(String sourceVersionName) {
		this.sourceVersionName = sourceVersionName;
	}

	/**
	 * These accessors follow the JavaBeans boolean pattern, so bean tools see a property named
	 * versioningName even though the field keeps its "is" prefix.
	 */
	public boolean isVersioningName() {
		return isVersioningName;
	}

	public void setVersioningName(boolean isVersioningName) {
		this.isVersioningName = isVersioningName;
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
