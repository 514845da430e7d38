package com.evravan.workflow.contract;

import java.io.Serializable;

/**
 * The third argument is a process id, where the other notifiers take a user id.
 */
public interface UserNotificationContract extends Serializable {
	public boolean sendUserNotification(ContextContract context, Object includeVO, int processId);
}
