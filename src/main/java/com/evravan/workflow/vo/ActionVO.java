/*
 * Holds the data for one workflow action and extends SequenceVO. It carries a type and target
 * object, string maps for method inputs and outputs, optional email, push and user notification
 * payloads, and naming and iterator settings. Accessors store and return references as given, with
 * no copying or checks, so every field is null until set.
 */
package com.evravan.workflow.vo;

import java.util.Map;

public final class ActionVO extends SequenceVO {
	/**
	 * type and object are free text; no fixed set of values is enforced here.
	 */
	private String type;
	private String object;
	/**
	 * Both maps are kept by reference, so changes a caller makes to a map after setting it show
	 * through the getter.
	 */
	private Map<String, String> methodParamMap;

	private Map<String, String> outputParamMap;

	/**
	 * The three notification payloads are independent; nothing here stops more than one from being
	 * set at once.
	 */
	private EmailVO emailVO;

	private PushNotificationVO pushNotificationVO;

	private UserNotificationVO userNotificationVO;

	/**
	 * The four naming fields are separate strings, and none is derived from another.
	 */
	private String objectName;
	private String objectSprintName;
	private String objectDisplayName;
	private String appShortCode;
	private String beanId;
	/**
	 * Both iterator settings are plain strings, not booleans, so callers compare their text rather
	 * than test a flag.
	 */
	private String doEnableIterator;
	private String deEnableIterator;

	private static final long serialVersionUID = 8345437470428634254L;

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getObject() {
		return this.object;
	}

	public void setObject(final String object) {
		this.object = object;
	}

	public Map<String, String> getMethodParamMap() {
		return this.methodParamMap;
	}

	public void setMethodParamMap(final Map<String, String> methodParamMap) {
		this.methodParamMap = methodParamMap;
	}

	public Map<String, String> getOutputParamMap() {
		return this.outputParamMap;
	}

	public void setOutputParamMap(final Map<String, String> outputParamMap) {
		this.outputParamMap = outputParamMap;
	}

	public EmailVO getEmailVO() {
		return this.emailVO;
	}

	public void setEmailVO(final EmailVO emailVO) {
		this.emailVO = emailVO;
	}

	public PushNotificationVO getPushNotificationVO() {
		return this.pushNotificationVO;
	}

	public void setPushNotificationVO(final PushNotificationVO pushNotificationVO) {
		this.pushNotificationVO = pushNotificationVO;
	}

	public UserNotificationVO getUserNotificationVO() {
		return this.userNotificationVO;
	}

	public void setUserNotificationVO(final UserNotificationVO userNotificationVO) {
		this.userNotificationVO = userNotificationVO;
	}

	public String getObjectName() {
		return this.objectName;
	}

	public void setObjectName(final String objectName) {
		this.objectName = objectName;
	}

	public String getObjectSprintName() {
		return this.objectSprintName;
	}

	public void setObjectSprintName(final String objectSprintName) {
		this.objectSprintName = objectSprintName;
	}

	public String getObjectDisplayName() {
		return this.objectDisplayName;
	}

	public void setObjectDisplayName(final String objectDisplayName) {
		this.objectDisplayName = objectDisplayName;
	}

	public String getAppShortCode() {
		return this.appShortCode;
	}

	public void setAppShortCode(final String appShortCode) {
		this.appShortCode = appShortCode;
	}

	public String getBeanId() {
		return this.beanId;
	}

	public void setBeanId(final String beanId) {
		this.beanId = beanId;
	}

	public String getDoEnableIterator() {
		return this.doEnableIterator;
	}

	public void setDoEnableIterator(final String doEnableIterator) {
		this.doEnableIterator = doEnableIterator;
	}

	public String getDeEnableIterator() {
		return this.deEnableIterator;
	}

	public void setDeEnableIterator(final String deEnableIterator) {
		this.deEnableIterator = deEnableIterator;
	}
}
