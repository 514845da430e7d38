package com.evravan.workflow.vo;

import java.io.Serializable;

/**
 * One copy step of an assign or push: from and to hold variable names or literals.
 */
public class CopyVO implements Serializable {
	private static final long serialVersionUID = 7525748948336035519L;
	private String from;
	private String to;

	public String getFrom() {
		return this.from;
	}

	public void setFrom(final String from) {
		this.from = from;
	}

	public String getTo() {
		return this.to;
	}

	public void setTo(final String to) {
		this.to = to;
	}
}
