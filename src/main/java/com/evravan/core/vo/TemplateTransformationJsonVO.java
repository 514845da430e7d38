/*
 * Builds the bulk e-mail request through setters only. There are no getters, because Gson reads
 * the fields directly by reflection, so the field names form the JSON keys.
 */
package com.evravan.core.vo;

/**
 * Request payload of the template-transformation (bulk e-mail) service: mail configuration and one batch of data rows (Gson field names are the JSON keys).
 */
public class TemplateTransformationJsonVO {

	private EmailConfigVO emailConfig;

	/**
	 * Unset ints are written as 0. Unset Strings and a missing emailConfig are left out, because
	 * Gson skips nulls by default.
	 */
	private int executionId;

	private int userId;

	private int orgId;

	private String sourceType;

	private String callerId;

	private String callerName;

	private String lastCallerId;

	private String lastCallerName;

	/**
	 * The rows of this batch travel as one String, which is not parsed here.
	 */
	private String data;

	private int batchId;

	public void setEmailConfig(EmailConfigVO emailConfig) {
		this.emailConfig = emailConfig;
	}

	public void setExecutionId(int executionId) {
		this.executionId = executionId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public void setLastCallerId(String lastCallerId) {
		this.lastCallerId = lastCallerId;
	}

	public void setLastCallerName(String lastCallerName) {
		this.lastCallerName = lastCallerName;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
}
