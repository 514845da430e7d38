/*
 * Holds the settings of a node that waits for a web-service call-back: the service type, an
 * endpoint URL or WSDL with service, operation and port names, a user name and password, an XPath,
 * a session-id flag, and input and output maps. Every member is a plain property with no checks,
 * so any value, including null, is stored as given.
 */
package com.evravan.workflow.vo;

import java.util.Map;

/**
 * Waits for an external REST or SOAP call-back. The maps stay null until set; the output map is
 * later cast to HashMap, so a HashMap (or LinkedHashMap) must be given.
 */
public final class ReceiveVO extends SequenceVO {
	/**
	 * Fixed so that serialised nodes still load after the class changes; altering it makes earlier
	 * serialised copies fail to load.
	 */
	private static final long serialVersionUID = 5060750777856068000L;
	/**
	 * REST or SOAP, compared case-sensitively.
	 */
	private String webServiceType;
	private String url;
	private String wsdl;
	private String serviceName;
	private String operationName;
	private String portName;
	private String userName;
	private String password;
	private String xpath;
	/**
	 * Defaults to false when never set.
	 */
	private boolean sessionIdRequired;
	private Map<String, String> inputMap;
	private Map<String, String> outputMap;

	public String getWebServiceType() {
		return this.webServiceType;
	}

	public void setWebServiceType(final String webServiceType) {
		this.webServiceType = webServiceType;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getWsdl() {
		return this.wsdl;
	}

	public void setWsdl(final String wsdl) {
		this.wsdl = wsdl;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public void setServiceName(final String serviceName) {
		this.serviceName = serviceName;
	}

	public String getOperationName() {
		return this.operationName;
	}

	public void setOperationName(final String operationName) {
		this.operationName = operationName;
	}

	public String getPortName() {
		return this.portName;
	}

	public void setPortName(final String portName) {
		this.portName = portName;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getXpath() {
		return this.xpath;
	}

	public void setXpath(final String xpath) {
		this.xpath = xpath;
	}

	public boolean isSessionIdRequired() {
		return this.sessionIdRequired;
	}

	public void setSessionIdRequired(final boolean sessionIdRequired) {
		this.sessionIdRequired = sessionIdRequired;
	}

	/**
	 * Returns the stored map itself, not a copy, so edits made through it change this node; the
	 * setter likewise keeps the caller's own map.
	 */
	public Map<String, String> getInputMap() {
		return this.inputMap;
	}

	public void setInputMap(final Map<String, String> inputMap) {
		this.inputMap = inputMap;
	}

	public Map<String, String> getOutputMap() {
		return this.outputMap;
	}

	public void setOutputMap(final Map<String, String> outputMap) {
		this.outputMap = outputMap;
	}
}
