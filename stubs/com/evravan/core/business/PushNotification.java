// Stand-in for the push-notification provider, which is outside this program: it delivers nothing
// and appends each message (recipients, application, text) to NODE_INSTALL_PATH/push/outbox.log.
package com.evravan.core.business;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.evravan.base.constants.BaseConstants;
import com.evravan.core.vo.PushNotificationMessageVO;
import com.evravan.core.vo.PushNotificationUserDetailVO;

public class PushNotification {

	public synchronized void sendPushNotification(List<PushNotificationMessageVO> messages) throws IOException {
		File outbox = new File(BaseConstants.NODE_INSTALL_PATH, "push/outbox.log");
		outbox.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(outbox, StandardCharsets.UTF_8, true)) {
			for (PushNotificationMessageVO message : messages) {
				StringBuilder recipients = new StringBuilder();
				for (PushNotificationUserDetailVO recipient : message.getPushNotificationUserDetailSet()) {
					recipients.append(recipients.length() == 0 ? "" : ",").append(recipient.getToUserId());
				}
				writer.write(recipients + "\t" + message.getApp_Name() + "\t" + message.getMessage()
						+ System.lineSeparator());
			}
		}
	}
}
