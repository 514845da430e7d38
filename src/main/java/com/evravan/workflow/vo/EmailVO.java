/*
 * Holds one mail action's settings as a SequenceVO node: account, reply-to, subject and send
 * options. Recipients come either as literal address lists or as names of variables that hold
 * addresses. The body is picked by messageType as plain text, HTML or a template given by text or
 * by id. No value is checked or converted here.
 */
package com.evravan.workflow.vo;

import java.util.List;

/**
 * Mail settings of an action. The account name is held in the inherited name. The recipient lists
 * are cast to LinkedList and cloned when the mail is sent, so LinkedLists must be given.
 */
public final class EmailVO extends SequenceVO {
	/**
	 * Changing this value breaks deserialization of stored nodes.
	 */
	private static final long serialVersionUID = 6506948732813894628L;
	private String account;
	private String replyTo;
	/**
	 * These hold variable names, which are kept apart from the literal addresses in toList, ccList
	 * and bccList.
	 */
	private String toVariable;
	private String ccVariable;
	private String bccVariable;
	private String inputJsonVariable;
	private String dynamicMailAddressRequired;
	/**
	 * "Y" sends the mail asynchronously.
	 */
	private String isAsync;
	/**
	 * The name and String type match the extraEmailProperties field of EmailConfigVO in the bulk
	 * request.
	 */
	private String extraEmailProperties;
	private String subject;
	/**
	 * TEXT, HTML or TEMPLATE.
	 */
	private String messageType;
	private String messageText;
	private String messageTemplate;
	/**
	 * An int id, the kind EmailTemplateContract.fetch takes; it is 0 when unset. Nothing here
	 * checks the three body fields against messageType.
	 */
	private int messageTemplateId;
	/**
	 * Each recipient list stays null until set.
	 */
	private List<String> toList;
	private List<String> ccList;
	private List<String> bccList;

	public String getAccount() {
		return this.account;
	}

	public void setAccount(final String account) {
		this.account = account;
	}

	public String getReplyTo() {
		return this.replyTo;
	}

	public void setReplyTo(final String replyTo) {
		this.replyTo = replyTo;
	}

	public String getToVariable() {
		return this.toVariable;
	}

	public void setToVariable(final String toVariable) {
		this.toVariable = toVariable;
	}

	public String getCcVariable() {
		return this.ccVariable;
	}

	public void setCcVariable(final String ccVariable) {
		this.ccVariable = ccVariable;
	}

	public String getBccVariable() {
		return this.bccVariable;
	}

	public void setBccVariable(final String bccVariable) {
		this.bccVariable = bccVariable;
	}

	public String getInputJsonVariable() {
		return this.inputJsonVariable;
	}

	public void setInputJsonVariable(final String inputJsonVariable) {
		this.inputJsonVariable = inputJsonVariable;
	}

	public String getDynamicMailAddressRequired() {
		return this.dynamicMailAddressRequired;
	}

	public void setDynamicMailAddressRequired(final String dynamicMailAddressRequired) {
		this.dynamicMailAddressRequired = dynamicMailAddressRequired;
	}

	public String getIsAsync() {
		return this.isAsync;
	}

	public void setIsAsync(final String isAsync) {
		this.isAsync = isAsync;
	}

	public String getExtraEmailProperties() {
		return this.extraEmailProperties;
	}

	public void setExtraEmailProperties(final String extraEmailProperties) {
		this.extraEmailProperties = extraEmailProperties;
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

	/**
	 * The setter keeps the caller's list itself without copying it. An ArrayList passed here fails
	 * only later, when the mail is sent, with a ClassCastException.
	 */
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
}
