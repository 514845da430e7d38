/*
 * Converts a UserNotificationVO into an EmailVO, strips prefixes from its to, cc and bcc entries,
 * and passes it to EmailNotificationTask. Push notifications go to PushNotificationTask instead.
 * Exceptions from the senders are printed, not rethrown; for mail only AppException is caught.
 * Each send method returns false whenever it returns.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.EmailNotificationContract;
import com.evravan.workflow.contract.PushNotificationContract;
import com.evravan.workflow.contract.UserNotificationContract;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.UserNotificationVO;

import java.util.LinkedList;
import java.util.List;

public final class UserNotificationTask implements EmailNotificationContract, PushNotificationContract, UserNotificationContract {

	private static final long serialVersionUID = 1179010350395114199L;

	@Override
	public boolean sendUserNotification(final ContextContract context, final Object object, final int index) {
		// The object must be a UserNotificationVO or the cast throws ClassCastException, and its
		// to, cc and bcc lists must be non-null for the loops below.
		final UserNotificationVO userNotificationVO = (UserNotificationVO) object;
		final EmailVO emailVO = new EmailVO();
		emailVO.setBccList(userNotificationVO.getBccList());
		emailVO.setToList(userNotificationVO.getToList());
		emailVO.setCcList(userNotificationVO.getCcList());
		emailVO.setMessageText(userNotificationVO.getMessageText());
		emailVO.setMessageTemplate(userNotificationVO.getMessageTemplate());
		emailVO.setSubject(userNotificationVO.getSubject());
		emailVO.setMessageTemplateId(userNotificationVO.getMessageTemplateId());
		emailVO.setMessageType(userNotificationVO.getMessageType());
		// New lists collect the cleaned addresses, so the source lists are not changed while they
		// are iterated.
		final List<String> toList = new LinkedList<>();
		final List<String> ccList = new LinkedList<>();
		final List<String> bccList = new LinkedList<>();
		// Entries may be written as "prefix:address" or "prefix:prefix:address"; only the address is kept
		for (final String emailId : emailVO.getToList()) {
			// Example: "a:b" splits into [a, b] and keeps b, "a:b:c" keeps c, a plain address
			// keeps itself, and four or more parts fall back to the first part.
			final String[] userArray = emailId.split(":");
			if (userArray.length == 2) {
				toList.add(userArray[1]);
			} else if (userArray.length == 3) {
				toList.add(userArray[2]);
			} else {
				toList.add(userArray[0]);
			}
			// Setting the list inside the loop does no harm because the for-each iterator came
			// from the original list. When the source list is empty the loop never runs and the
			// original list stays.
			emailVO.setToList(toList);
		}
		for (final String emailId : emailVO.getCcList()) {
			final String[] userArray = emailId.split(":");
			if (userArray.length == 2) {
				ccList.add(userArray[1]);
			} else if (userArray.length == 3) {
				ccList.add(userArray[2]);
			} else {
				ccList.add(userArray[0]);
			}
			emailVO.setCcList(ccList);
		}
		for (final String emailId : emailVO.getBccList()) {
			final String[] userArray = emailId.split(":");
			if (userArray.length == 2) {
				bccList.add(userArray[1]);
			} else if (userArray.length == 3) {
				bccList.add(userArray[2]);
			} else {
				bccList.add(userArray[0]);
			}
			emailVO.setBccList(bccList);
		}
		// The result of the mail send is ignored.
		this.sendMailNotification(context, emailVO, index);
		return false;
	}

	@Override
	public boolean sendPushNotification(final ContextContract context, final Object object, final int index,
			final AppLogger workflowLogger) {
		try {
			// Any exception from the push sender is printed and swallowed.
			new PushNotificationTask().notify(context, object, index, workflowLogger);
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean sendMailNotification(final ContextContract context, final Object object, final int index) {
		final EmailNotificationTask emailNotificationTask = new EmailNotificationTask();
		try {
			emailNotificationTask.notify(context, object, index);
		} catch (final AppException e) {
			e.printStackTrace();
		}
		// Printed even when the send above failed.
		System.out.println("Sending Mail");
		return false;
	}
}
