package com.evravan.workflow.contract;

import java.io.Serializable;

/**
 * The third argument is the same index the other notifiers take.
 */
public interface UserNotificationContract extends Serializable {
	public boolean sendUserNotification(ContextContract context, Object notifyVO, int index);
}
