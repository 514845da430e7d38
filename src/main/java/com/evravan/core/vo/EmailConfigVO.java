package com.evravan.core.vo;

import java.util.List;

/**
 * Mail part of the bulk e-mail request: recipients, subject and extra properties (Gson field names are the JSON keys).
 */
public class EmailConfigVO {

	private List<EmailAddressVO> toAddress;

	private List<EmailAddressVO> ccAddress;

	private List<EmailAddressVO> bccAddress;

	private String subject;

	private String extraEmailProperties;

	public void setToAddress(List<EmailAddressVO> toAddress) {
		this.toAddress = toAddress;
	}

	public void setCcAddress(List<EmailAddressVO> ccAddress) {
		this.ccAddress = ccAddress;
	}

	public void setBccAddress(List<EmailAddressVO> bccAddress) {
		this.bccAddress = bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setExtraEmailProperties(String extraEmailProperties) {
		this.extraEmailProperties = extraEmailProperties;
	}
}
