/*
 * Sends the start and end notifications of a workflow execution through EventNotificationSender.
 * Both public methods read USER_ID, ORG_ID and WORKFLOW_ID from the context, then load the
 * workflow and the execution record. They look up the notification configured for the event and
 * fill an ordered map of template attributes. They send only when a rule allows it, or when
 * recipients exist and there are no rules. The end mail differs only in its event identifier and
 * an added END_TIME attribute.
 */
package com.evravan.workflow.business;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.type.AppTimestamp;
import com.evravan.core.business.EventNotificationSender;
import com.evravan.core.contract.EventNotificationSenderContract;
import com.evravan.core.vo.EventNotificationVO;
import com.evravan.core.vo.NotificationRuleVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.vo.WorkflowVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class WorkflowNotification {

	/**
	 * Handles the "Process Flow Execution Start" event of the given execution. It returns without
	 * sending when no notification is configured or nothing permits it.
	 */
	public void sendExecutionStartMail(ContextContract context, int executionId) throws AppException {
		EventNotificationSenderContract eventNotificationSender = null;
		Map<String, Object> parameterMap = null;
		EventNotificationVO notificationEventVO = null;
		UserProfileVO userProfileVO = null;
		boolean isSendNotification = false;
		Map<String, String> emailTemplateAttributeMap = null;
		Map<String, Object> notificationEventmap = null;
		int orgId = 0;
		int userId = 0;
		int workflowId = 0;
		Workflow workflow = null;
		WorkflowVO workflowVO = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		WorkflowExecutionEO workflowExecutionEO = null;

		try {
			// These attributes are cast straight to int, so a missing or non-Integer attribute
			// throws here and is wrapped into an AppException.
			userId = (int) context.getAttribute("USER_ID");
			orgId = (int) context.getAttribute("ORG_ID");

			workflow = new Workflow();
			// The notification calls get a profile holding only the org and user id taken from the
			// context.
			userProfileVO = new UserProfileVO();
			userProfileVO.setOrgId(orgId);
			userProfileVO.setUserId(userId);

			workflowId = (int) context.getAttribute("WORKFLOW_ID");
			workflowVO = workflow.fetch(workflowId, orgId);

			workflowExecutionDAO = new WorkflowExecutionDAO();
			workflowExecutionEO = workflowExecutionDAO.fetch(executionId, orgId);

			parameterMap = new HashMap<String, Object>();
			parameterMap.put("userProfileVO", userProfileVO);
			parameterMap.put("notificationObjectName", "INTF_PF_NOTIFICATIONS");
			parameterMap.put("objectName", "INTF_PROCESS_FLOWS");
			parameterMap.put("eventIdentifier", "Process Flow Execution Start");
			parameterMap.put("objectDataId", workflowVO.getWorkflowId());

			eventNotificationSender = new EventNotificationSender();
			// A null or empty result means no notification is set up for this event, and nothing
			// is sent.
			notificationEventmap = eventNotificationSender.getEventNotificationVO(parameterMap);
			if (notificationEventmap != null && notificationEventmap.size() > 0) {
				notificationEventVO = (EventNotificationVO) notificationEventmap.get("eventNotificationVO");

				// LinkedHashMap keeps the attributes in the order they are put.
				emailTemplateAttributeMap = new LinkedHashMap<String, String>();
				emailTemplateAttributeMap.put("PROCESSFLOW_STATUS", workflowExecutionEO.getStatus());
				emailTemplateAttributeMap.put("PROCESSFLOW_NAME", workflowVO.getDisplayName());
				emailTemplateAttributeMap.put("EXECUTED_BY", workflowExecutionEO.getExecutedUserName());
				emailTemplateAttributeMap.put("SPRINT_NAME", workflowVO.getSprintName());
				emailTemplateAttributeMap.put("START_TIME", getDateWithTime(workflowExecutionEO.getStartTime()));

				if (notificationEventVO != null) {
					isSendNotification = isSendNotification(notificationEventVO, emailTemplateAttributeMap);
					// Fallback: with at least one recipient and no rules, the notification is sent
					// anyway. If rules exist but none match, nothing is sent; for example, a
					// single Always rule set to N with two recipients sends nothing.
					if (isSendNotification == false
							&& notificationEventVO.getNotificationRecipientSet() != null
							&& notificationEventVO.getNotificationRecipientSet().size() > 0
							&& (notificationEventVO.getNotificationRuleSet() == null
									|| notificationEventVO.getNotificationRuleSet().size() == 0)) {
						isSendNotification = true;
					}
				}
				if (isSendNotification) {
					parameterMap = new HashMap<String, Object>();
					parameterMap.put("userProfileVO", userProfileVO);
					parameterMap.put("eventNotificationVO", notificationEventVO);
					parameterMap.put("objectDataDisplayName", workflowVO.getDisplayName());
					parameterMap.put("emailTemplateAttributeMap", emailTemplateAttributeMap);
					eventNotificationSender.sendNotification(parameterMap);
				}
			}
		} catch (AppException appException) {
			// AppExceptions from the workflow, DAO or sender calls are rethrown as they are, and
			// only other exceptions are wrapped below.
			appException.printStackTrace();
			throw appException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowNotification", "sendExecutionStartMail", exception.getMessage(), exception);
		}
	}

	/**
	 * Same flow as the start mail, for the "Process Flow Execution End" event, with the execution
	 * record fetched afresh.
	 */
	public void sendExecutionEndMail(ContextContract context, int executionId) throws AppException {
		EventNotificationSender eventNotificationSender = null;
		Map<String, Object> parameterMap = null;
		EventNotificationVO notificationEventVO = null;
		UserProfileVO userProfileVO = null;
		boolean isSendNotification = false;
		Map<String, String> emailTemplateAttributeMap = null;
		Map<String, Object> notificationEventmap = null;
		int orgId = 0;
		int userId = 0;
		int workflowId = 0;
		Workflow workflow = null;
		WorkflowVO workflowVO = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		WorkflowExecutionEO workflowExecutionEO = null;

		try {
			userId = (int) context.getAttribute("USER_ID");
			orgId = (int) context.getAttribute("ORG_ID");

			workflow = new Workflow();
			userProfileVO = new UserProfileVO();
			userProfileVO.setOrgId(orgId);
			userProfileVO.setUserId(userId);

			workflowId = (int) context.getAttribute("WORKFLOW_ID");
			workflowVO = workflow.fetch(workflowId, orgId);

			workflowExecutionDAO = new WorkflowExecutionDAO();
			workflowExecutionEO = workflowExecutionDAO.fetch(executionId, orgId);

			parameterMap = new HashMap<String, Object>();
			parameterMap.put("userProfileVO", userProfileVO);
			parameterMap.put("notificationObjectName", "INTF_PF_NOTIFICATIONS");
			parameterMap.put("objectName", "INTF_PROCESS_FLOWS");
			parameterMap.put("eventIdentifier", "Process Flow Execution End");
			parameterMap.put("objectDataId", workflowVO.getWorkflowId());

			eventNotificationSender = new EventNotificationSender();
			notificationEventmap = eventNotificationSender.getEventNotificationVO(parameterMap);
			if (notificationEventmap != null && notificationEventmap.size() > 0) {
				notificationEventVO = (EventNotificationVO) notificationEventmap.get("eventNotificationVO");

				emailTemplateAttributeMap = new LinkedHashMap<String, String>();
				emailTemplateAttributeMap.put("PROCESSFLOW_STATUS", workflowExecutionEO.getStatus());
				emailTemplateAttributeMap.put("PROCESSFLOW_NAME", workflowVO.getDisplayName());
				emailTemplateAttributeMap.put("EXECUTED_BY", workflowExecutionEO.getExecutedUserName());
				emailTemplateAttributeMap.put("SPRINT_NAME", workflowVO.getSprintName());
				emailTemplateAttributeMap.put("START_TIME", getDateWithTime(workflowExecutionEO.getStartTime()));
				// END_TIME is the only attribute the start mail lacks.
				emailTemplateAttributeMap.put("END_TIME", getDateWithTime(workflowExecutionEO.getEndTime()));

				if (notificationEventVO != null) {
					isSendNotification = isSendNotification(notificationEventVO, emailTemplateAttributeMap);
					if (isSendNotification == false && notificationEventVO.getNotificationRecipientSet() != null
							&& notificationEventVO.getNotificationRecipientSet().size() > 0
							&& (notificationEventVO.getNotificationRuleSet() == null
									|| notificationEventVO.getNotificationRuleSet().size() == 0)) {
						isSendNotification = true;
					}
				}

				if (isSendNotification) {
					parameterMap = new HashMap<String, Object>();
					parameterMap.put("userProfileVO", userProfileVO);
					parameterMap.put("eventNotificationVO", notificationEventVO);
					parameterMap.put("objectDataDisplayName", workflowVO.getDisplayName());
					parameterMap.put("emailTemplateAttributeMap", emailTemplateAttributeMap);
					eventNotificationSender.sendNotification(parameterMap);
				}
			}
		} catch (AppException appException) {
			appException.printStackTrace();
			throw appException;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowNotification", "sendExecutionEndMail", exception.getMessage(), exception);
		}
	}

	/**
	 * Returns true if any rule allows sending: Always with field value Y, or Process flow Error
	 * with Y while PROCESSFLOW_STATUS is exactly ERROR. The flag is never reset, so one match is
	 * enough and set order is irrelevant; a null or empty set gives false. Example: rules Always N
	 * and Process flow Error Y give true only for status ERROR.
	 */
	private boolean isSendNotification(EventNotificationVO notificationEventVO,
			Map<String, String> notificationOverviewMap) throws AppException {
		String fieldValue = "";
		String rule = "";
		boolean isSendNotification = false;
		Set<NotificationRuleVO> notificationRuleVOSet = null;
		try {
			notificationRuleVOSet = notificationEventVO.getNotificationRuleSet();
			if (notificationRuleVOSet != null && !notificationRuleVOSet.isEmpty()) {
				for (NotificationRuleVO notificationRuleVO : notificationRuleVOSet) {
					rule = notificationRuleVO.getIdentifier();
					fieldValue = notificationRuleVO.getFieldValue();
					// Rules whose field value is null or empty are skipped entirely.
					if (fieldValue != null && !"".equals(fieldValue)) {
						if (rule != null && !"".equals(rule) && "Always".equalsIgnoreCase(rule)
								&& "Y".equals(fieldValue)) {
							isSendNotification = true;
						} else if (rule != null && !"".equals(rule) && "Process flow Error".equalsIgnoreCase(rule)
								&& "Y".equals(fieldValue) && notificationOverviewMap.get("PROCESSFLOW_STATUS").equals("ERROR")) {
							isSendNotification = true;
						}
					}
				}
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowNotification", "isSendNotification", exception.getMessage(), exception);
		}
		return isSendNotification;
	}

	/**
	 * Formats a timestamp as two-digit day, short month name, four-digit year, a literal comma
	 * with no space, then 12-hour time and an AM/PM marker. A null timestamp, or one with no time
	 * value, falls back to 0 ms and formats as the epoch instant in the JVM's default time zone
	 * and locale.
	 */
	private String getDateWithTime(AppTimestamp time) throws AppException {
		String dateWithTime = "";
		long timeInLong = 0L;
		AppTimestamp appTimestamp = null;
		Date date = null;
		SimpleDateFormat simpleDateFormat = null;
		try {
			if (time instanceof AppTimestamp) {
				appTimestamp = time;
				if (appTimestamp.getTime() != null) {
					timeInLong = time.getTime();
				}
			}
			date = new Date(timeInLong);
			// A new formatter is created per call, which keeps the non-thread-safe
			// SimpleDateFormat confined to one thread.
			simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy','hh:mm a");
			dateWithTime = simpleDateFormat.format(date);
		} catch (Exception exception) {
			throw new AppException("WorkflowNotification", "getDateWithTime", exception.getMessage(), exception);
		}
		return dateWithTime;
	}

}
