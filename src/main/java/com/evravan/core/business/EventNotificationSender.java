/*
 * getEventNotificationVO gathers, for one organisation, object, event and data id, the recipient
 * addresses and rules from COR_EVENT_NOTIFICATIONS into an EventNotificationVO under the key
 * eventNotificationVO. sendNotification reads that VO from its params, builds a plain-text body
 * and a subject, takes the SMTP account from WorkflowExecutionDAO.getDomainDetails and passes a
 * MailVO to NotificationSender.sendMail. The map returned by the first method supplies the entry
 * the second reads.
 */
package com.evravan.core.business;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.evravan.appplatform.colloborate.notify.NotificationSender;
import com.evravan.appplatform.vo.MailVO;
import com.evravan.base.db.SpringUtils;
import com.evravan.core.contract.EventNotificationSenderContract;
import com.evravan.core.vo.EventNotificationVO;
import com.evravan.core.vo.NotificationRuleVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.dao.WorkflowExecutionDAO;

/**
 * Event notifications configured in COR_EVENT_NOTIFICATIONS: the recipients and rules of an event of
 * an object, and the mail that tells them of it.
 */
public class EventNotificationSender implements EventNotificationSenderContract {

	@Override
	public Map<String, Object> getEventNotificationVO(Map<String, Object> params) throws Exception {
		UserProfileVO userProfileVO = (UserProfileVO) params.get("userProfileVO");
		// Insertion-ordered set, so an address repeated across rows is mailed once, in first-seen
		// order.
		Set<String> recipients = new LinkedHashSet<String>();
		Set<NotificationRuleVO> rules = new LinkedHashSet<NotificationRuleVO>();
		for (Map<String, Object> row : new SpringUtils(userProfileVO.getOrgId()).queryForList(
				"SELECT RECIPIENT_EMAIL_ID, RULE_IDENTIFIER, RULE_VALUE FROM COR_EVENT_NOTIFICATIONS"
						+ " WHERE ORGANIZATION_ID = ? AND OBJECT_NAME = ? AND EVENT_IDENTIFIER = ? AND OBJECT_DATA_ID = ?",
				new Object[] { userProfileVO.getOrgId(), params.get("objectName"), params.get("eventIdentifier"),
						params.get("objectDataId") })) {
			recipients.add((String) row.get("recipient_email_id"));
			// Rows without a rule identifier add only their recipient.
			if (row.get("rule_identifier") != null) {
				NotificationRuleVO rule = new NotificationRuleVO();
				rule.setIdentifier((String) row.get("rule_identifier"));
				rule.setFieldValue((String) row.get("rule_value"));
				rules.add(rule);
			}
		}
		// No matching row gives an empty, unmodifiable map rather than one holding null.
		if (recipients.isEmpty()) {
			return Collections.emptyMap();
		}
		EventNotificationVO eventNotificationVO = new EventNotificationVO();
		eventNotificationVO.setNotificationRecipientSet(recipients);
		eventNotificationVO.setNotificationRuleSet(rules);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("eventNotificationVO", eventNotificationVO);
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void sendNotification(Map<String, Object> params) throws Exception {
		UserProfileVO userProfileVO = (UserProfileVO) params.get("userProfileVO");
		EventNotificationVO eventNotificationVO = (EventNotificationVO) params.get("eventNotificationVO");
		Map<String, String> attributes = (Map<String, String>) params.get("emailTemplateAttributeMap");
		StringBuilder message = new StringBuilder();
		// Each attribute becomes a line "key : value", e.g. STATUS=Done gives "STATUS : Done", in
		// the map's iteration order.
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			message.append(attribute.getKey()).append(" : ").append(attribute.getValue()).append("\n");
		}
		Map<String, String> mailDomainMap = new WorkflowExecutionDAO().getDomainDetails(userProfileVO.getUserId(),
				userProfileVO.getOrgId());
		MailVO mailVO = new MailVO();
		mailVO.setMailDomainMap(mailDomainMap);
		// The sender address is the account's USERNAME value.
		mailVO.setFromAddress(mailDomainMap.get("USERNAME"));
		mailVO.setToAddress(eventNotificationVO.getNotificationRecipientSet().toArray(new String[0]));
		// E.g. display name Order 7 with PROCESSFLOW_STATUS Approved gives "Order 7 : Approved"; a
		// missing status prints as null.
		mailVO.setSubject(params.get("objectDataDisplayName") + " : " + attributes.get("PROCESSFLOW_STATUS"));
		mailVO.setMessage(message.toString());
		NotificationSender.sendMail(mailVO, userProfileVO.getUserId(), userProfileVO.getOrgId());
	}
}
