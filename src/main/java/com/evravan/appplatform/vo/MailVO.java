/*
 * Holds the input of NotificationSender.sendMail; EventNotificationSender fills it with the
 * account map from getDomainDetails, takes the sender from that map's USERNAME entry, and sets
 * recipients, subject and a plain-text body.
 */
package com.evravan.appplatform.vo;

import java.util.Map;

/**
 * A mail to send: the SMTP account (one COR_EMAIL_CONNECTIONS row), addresses, subject and plain or HTML body.
 */
public class MailVO {

	/**
	 * Account settings keyed by setting name, as getDomainDetails returns them;
	 * EventNotificationSender reads USERNAME from it for the sender address.
	 */
	private Map<String, String> mailDomainMap;

	private String fromAddress;

	private String[] toAddress;

	private String[] ccAddress;

	private String[] bccAddress;

	private String subject;

	private String message;

	/**
	 * Optional HTML body; EventNotificationSender leaves it null and sets only the plain message.
	 */
	private String htmlMessage;

	public Map<String, String> getMailDomainMap() {
		return mailDomainMap;
	}

	public void setMailDomainMap(Map<String, String> mailDomainMap) {
		this.mailDomainMap = mailDomainMap;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String[] getToAddress() {
		return toAddress;
	}

	public void setToAddress(String[] toAddress) {
		this.toAddress = toAddress;
	}

	public String[] getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String[] ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String[] getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String[] bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHtmlMessage() {
		return htmlMessage;
	}

	public void setHtmlMessage(String htmlMessage) {
		this.htmlMessage = htmlMessage;
	}
}
