package com.evravan.appplatform.vo;

import java.io.Serializable;

/**
 * Sharing privilege of an object for a user; objlpPrivatePrivilege is null or empty when there is no private privilege.
 */
public class RecordPrivilegeVO implements Serializable {
	private static final long serialVersionUID = 8841273650912448306L;

	private String objlpPrivatePrivilege;

	public String getObjlpPrivatePrivilege() {
		return objlpPrivatePrivilege;
	}

	public void setObjlpPrivatePrivilege(String objlpPrivatePrivilege) {
		this.objlpPrivatePrivilege = objlpPrivatePrivilege;
	}
}
