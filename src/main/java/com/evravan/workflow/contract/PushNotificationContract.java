package com.evravan.workflow.contract;

import com.evravan.appplatform.logs.AppLogger;

/**
 * Unlike the email contract, this also takes a logger; notifyVO is untyped.
 */
public interface PushNotificationContract {
	
	/* External connector to send push notifications for workflow activities */
	public boolean sendPushNotification(ContextContract context, Object notifyVO, int index, AppLogger appLogger);
}
