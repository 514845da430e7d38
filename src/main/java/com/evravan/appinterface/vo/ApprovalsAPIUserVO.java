/*
 * Serializable holder pairing an approval id with one approver's user name. It is read and written
 * only through its plain getters and setters, and it holds no logic.
 */
package com.evravan.appinterface.vo;

import java.io.Serializable;

/**
 * One approver of an approval definition (a row of APDT_APPROVAL_USERS).
 */
public class ApprovalsAPIUserVO implements Serializable {
	private static final long serialVersionUID = 3186412907745310529L;

	private String approvalId;

	private String userName;

	public String getApprovalId() {
		return approvalId;
	}

	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
