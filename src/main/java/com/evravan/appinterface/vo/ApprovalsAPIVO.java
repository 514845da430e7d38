/*
 * Serializable carrier of one approval definition, its message settings and its list of approvers,
 * built on AppVO. Only approvalId, isActive, objectReferenceId and the approver list have setters.
 * The other fields, such as name, type and messageText, can be filled only by code that writes the
 * fields directly, and are read through getters.
 */
package com.evravan.appinterface.vo;

import java.util.List;

import com.evravan.appplatform.vo.AppVO;

/**
 * One approval definition (a row of APDT_APPROVALS) and its approvers; filled from JSON by field name.
 */
public class ApprovalsAPIVO extends AppVO {
	private static final long serialVersionUID = -6024870913542287741L;

	private String approvalId;

	private String name;

	private String description;

	private String isActive;

	private String type;

	/**
	 * Primitive int, so a level that is never filled reads as 0 rather than null. The same holds
	 * for messageTemplateId.
	 */
	private int approvalLevel;

	private String messageType;

	private int messageTemplateId;

	private String messageText;

	private String objectReferenceId;

	private String objectName;

	/**
	 * Null until set. The getter and setter share this one list reference, so a change made
	 * through the returned list changes this object's approvers.
	 */
	private List<ApprovalsAPIUserVO> approvalsAPIUserVOList;

	public String getApprovalId() {
		return approvalId;
	}

	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getType() {
		return type;
	}

	public int getApprovalLevel() {
		return approvalLevel;
	}

	public String getMessageType() {
		return messageType;
	}

	public int getMessageTemplateId() {
		return messageTemplateId;
	}

	public String getMessageText() {
		return messageText;
	}

	public String getObjectReferenceId() {
		return objectReferenceId;
	}

	public void setObjectReferenceId(String objectReferenceId) {
		this.objectReferenceId = objectReferenceId;
	}

	public String getObjectName() {
		return objectName;
	}

	public List<ApprovalsAPIUserVO> getApprovalsAPIUserVOList() {
		return approvalsAPIUserVOList;
	}

	public void setApprovalsAPIUserVOList(List<ApprovalsAPIUserVO> approvalsAPIUserVOList) {
		this.approvalsAPIUserVOList = approvalsAPIUserVOList;
	}
}
