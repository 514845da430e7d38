package com.evravan.core.vo;

/**
 * An e-mail template loaded from the platform tables; the HTML template is held as bytes.
 */
public class EmailTemplateVO {

	private byte[] emailTemplateObject;

	public byte[] getEmailTemplateObject() {
		return emailTemplateObject;
	}

	public void setEmailTemplateObject(byte[] emailTemplateObject) {
		this.emailTemplateObject = emailTemplateObject;
	}
}
