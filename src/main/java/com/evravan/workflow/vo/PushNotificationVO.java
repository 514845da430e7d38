/*
 * Push notification step holding an object string, message text and template, a target user list
 * and a list of CopyVO entries.
 */
package com.evravan.workflow.vo;

import java.util.List;

public final class PushNotificationVO extends SequenceVO {
	private static final long serialVersionUID = 5887953644610600700L;
	private String object;

	/**
	 * messageText and messageTemplate are stored separately; nothing here decides which one is
	 * used.
	 */
	private String messageText;
	private String messageTemplate;
	/**
	 * userList and copyList both start null, and their setters keep the caller's lists by
	 * reference.
	 */
	private List<String> userList;

	private List<CopyVO> copyList;

	public List<CopyVO> getCopyList() {
		return this.copyList;
	}

	public void setCopyList(final List<CopyVO> copyList) {
		this.copyList = copyList;
	}

	public String getMessageText() {
		return this.messageText;
	}

	public String getObject() {
		return this.object;
	}

	public void setObject(final String object) {
		this.object = object;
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

	public List<String> getUserList() {
		return this.userList;
	}

	public void setUserList(final List<String> userList) {
		this.userList = userList;
	}
}
