package com.evravan.core.contract;

import java.util.Map;

/**
 * Looks up and sends the configured notifications of an event.
 */
public interface EventNotificationSenderContract {

	Map<String, Object> getEventNotificationVO(Map<String, Object> params) throws Exception;

	void sendNotification(Map<String, Object> params) throws Exception;
}
