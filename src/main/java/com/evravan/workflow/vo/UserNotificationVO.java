/*
 * Stores what one user notification sends: the object, subject, message type, a literal text or a
 * template with its id, and to, cc and bcc address lists. The recipient lists are kept by
 * reference and stay null until set.
 */
package com.evravan.workflow.vo;

import java.util.List;

/**
 * User notification settings of an action; converted to an EmailVO when sent, so the recipient
 * lists must be LinkedLists.
 */
public final class UserNotificationVO extends SequenceVO {
	/**
	 * Fixed so that serialised copies stay loadable.
	 */
	private static final long serialVersionUID = 642055394990039812L;
	private String object;
	private String subject;
	private String messageType;
	/**
	 * Text and template are separate fields, and nothing here stops both or neither from being
	 * set.
	 */
	private String messageText;
	private String messageTemplate;
	/**
	 * An int, so a template id that is never set reads as 0.
	 */
	private int messageTemplateId;
	/**
	 * Each list is the caller's own object, so adding to a list returned by a getter changes this
	 * notification's recipients.
	 */
	private List<String> toList;
	private List<String> ccList;
	private List<String> bccList;
	/**
	 * Only read; nothing sets it, so it stays null.
	 */
	private List<String> userList;

	public String getObject() {
		return this.object;
	}

	public void setObject(final String object) {
		this.object = object;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public String getMessageType() {
		return this.messageType;
	}

	public void setMessageType(final String messageType) {
		this.messageType = messageType;
	}

	public String getMessageText() {
		return this.messageText;
	}

	public void setMessageText(final String messageText) {
		this.messageText = messageText;
	}

	public String getMessageTemplate() {
		return this.messageTemplate;
	}

	public void setMessageTemplate(final String messageTemplate) {
		this.messageTemplate = messageTemplate;
	}

	public int getMessageTemplateId() {
		return this.messageTemplateId;
	}

	public void setMessageTemplateId(final int messageTemplateId) {
		this.messageTemplateId = messageTemplateId;
	}

	public List<String> getToList() {
		return this.toList;
	}

	public void setToList(final List<String> toList) {
		this.toList = toList;
	}

	public List<String> getCcList() {
		return this.ccList;
	}

	public void setCcList(final List<String> ccList) {
		this.ccList = ccList;
	}

	public List<String> getBccList() {
		return this.bccList;
	}

	public void setBccList(final List<String> bccList) {
		this.bccList = bccList;
	}

	public List<String> getUserList() {
		return this.userList;
	}
}
