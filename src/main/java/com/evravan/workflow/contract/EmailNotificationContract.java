package com.evravan.workflow.contract;

/**
 * notifyVO is typed Object, so each implementation must check and cast it.
 */
public interface EmailNotificationContract {
	
	/* External connector to send mail notifications for workflow activities */
	public boolean sendMailNotification(ContextContract context, Object notifyVO, int index);
}
