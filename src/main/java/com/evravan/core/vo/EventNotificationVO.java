/*
 * Holds an event notification's recipient set and rule set, both passed through unchanged.
 */
package com.evravan.core.vo;

import java.util.Set;

/**
 * The recipients and rules configured for one event notification.
 */
public class EventNotificationVO {

	/**
	 * The wildcard element type leaves recipients untyped, so readers must cast each element.
	 */
	private Set<?> notificationRecipientSet;

	private Set<NotificationRuleVO> notificationRuleSet;

	public Set<?> getNotificationRecipientSet() {
		return notificationRecipientSet;
	}

	public void setNotificationRecipientSet(Set<?> notificationRecipientSet) {
		this.notificationRecipientSet = notificationRecipientSet;
	}

	public Set<NotificationRuleVO> getNotificationRuleSet() {
		return notificationRuleSet;
	}

	public void setNotificationRuleSet(Set<NotificationRuleVO> notificationRuleSet) {
		this.notificationRuleSet = notificationRuleSet;
	}
}
