package com.evravan.appplatform.vo;

/**
 * One leaf element of a SOAP message, identified by its xpath.
 */
public class ElementVO {

	private String xpath;

	private String name;

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
