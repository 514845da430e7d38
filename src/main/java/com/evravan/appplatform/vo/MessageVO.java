/*
 * Plain data with no checks: type, code and arg1 may each be null, and being Serializable it can
 * be passed or stored in serialised form.
 */
package com.evravan.appplatform.vo;

import java.io.Serializable;

import com.evravan.appplatform.enumeration.MessageType;

/**
 * An i18n message: its type, code and one argument.
 */
public class MessageVO implements Serializable {
	private static final long serialVersionUID = 7410365938517246123L;

	private MessageType type;
	private String code;
	private String arg1;

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}
}
