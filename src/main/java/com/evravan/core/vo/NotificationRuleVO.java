package com.evravan.core.vo;

/**
 * One rule of an event notification: the rule identifier and its field value ("Y" enables it).
 */
public class NotificationRuleVO {

	private String identifier;

	private String fieldValue;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
