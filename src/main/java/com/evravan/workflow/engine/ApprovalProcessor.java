/*
 * Runs an approval step of a workflow run: it records the activity start, saves one pending
 * approval execution per recipient of the step's email action, hands the step's activity to
 * ActivityProcessor, then marks the activity PAUSED and stores the shared context in
 * WfCoreConstants.CONTEXT_MAP. State passes between these steps through context attributes such as
 * CURR_PROCESS, SEQUENCE_MAP, LOOP_INDEX, EXEC_ID, ORG_ID and OBJECT_STATUS. The activity
 * execution id must be put in the context before the recipient loop, because saveApprovalDetails
 * reads it back from there.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.EmailVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalProcessor extends ContextProcessor {

	public ApprovalProcessor(final ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeIndex) throws AppException, BusinessException, IOException {
		WorkflowStatusUpdater workflowStatusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		Map<String, Object> returnMap = null;
		Map<Integer, String> sequenceMap = null;
		try {
			List<String> list = null;
			// The map starts as status false and isPaused false, so a failure before
			// ActivityProcessor runs still returns a map with both keys.
			returnMap = new HashMap<String, Object>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			if (!isLooped) {
				// Only a non-looped call registers this object as the current process; a looped
				// call leaves the existing current-process state for this index as it is.
				setCurrentProcess(object, index, resumeIndex);
			}
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			String contextKey;

			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			workflowLogger.writeLine("ApprovalProcessor -- activityStart -- start");
			activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger, resumeIndex);
			workflowLogger.writeLine("ApprovalProcessor -- activityStart -- End");
			list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			// The key is the step name at this index plus "_EXEC_ID", e.g. "Approve1_EXEC_ID";
			// saveApprovalDetails reads this same key, so this step must run before the recipient
			// loop.
			getContext().setAttribute(list.get(index) + "_EXEC_ID",
					activityExecutionEO.getActivityExecutionId());

			workflowLogger.writeLine("Approval: " + list.get(index));

			ApprovalVO approvalVO = (ApprovalVO) object;
			getContext().setAttribute("APPROVAL_NAME", approvalVO.getName());
			ActivityVO activityVO = approvalVO.getActivityVO();
			ActivityProcessor processor = new ActivityProcessor(getContext());
			ActionVO actionVO = activityVO.getAction();
			EmailVO emailVO = actionVO.getEmailVO();
			String[] userArray = null;
			// each recipient entry has the form "userName:emailId"
			for (String emailId : emailVO.getToList()) {
				// For the entry "u1:mailbox" the user name is "u1" and the email part is
				// "mailbox"; an entry without ":" has no element 1, and the resulting exception
				// ends the method through the catch with status false.
				userArray = emailId.split(":");
				String userName = userArray[0];
				saveApprovalDetails(userName, userArray[1], emailVO.getMessageTemplateId(), index, approvalVO,
						emailVO.getMessageText());
			}
			if (activityVO != null) {
				// Passing isLooped true keeps ActivityProcessor from resetting the current
				// process; the map it returns replaces the initial one, and "isPaused" is then
				// forced to true.
				returnMap = processor.process(activityVO, true, workflowLogger, index, resumeIndex);
			}
			workflowLogger.writeDeepLog("ReturnMap from 'process' Method of 'ApprovalProcessor' : " + returnMap);

			// an approval always pauses the workflow until the approvers respond
			returnMap.put("isPaused", true);
			workflowLogger.writeLine("Start -- activityComplete --" + activityVO.getType());
			if (returnMap != null && returnMap.containsKey("isPaused") && (Boolean) returnMap.get("isPaused")) {
				activityExecutionEO.setStatus("PAUSED");
				// SEQUENCE_MAP maps the paused index to its step name and is written back to the
				// context before the context itself is stored.
				sequenceMap.put(index, list.get(index));
				getContext().setAttribute("SEQUENCE_MAP", sequenceMap);
				// With ORG_ID 7 and EXEC_ID 42 the key is "WF_WORKFLOWS_7_42"; the static
				// CONTEXT_MAP keeps this context reachable by that key after this call returns.
				contextKey = "WF_WORKFLOWS_" + getContext().getAttribute("ORG_ID") + "_"
						+ getContext().getAttribute("EXEC_ID");
				WfCoreConstants.CONTEXT_MAP.put(contextKey, getContext());
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				workflowLogger
						.writeDeepLog("Status of activityExecutionEO from ApprovalProcessor" + activityExecutionEO.getStatus());
			} else {
				activityExecutionEO.setStatus("COMPLETED");
				returnMap.put("status", true);
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				workflowLogger
						.writeDeepLog("Status of activityExecutionEO from ApprovalProcessor" + activityExecutionEO.getStatus());
			}
			workflowLogger.writeLine("End -- activityComplete --" + activityVO.getType());
			return returnMap;
		} catch (Exception exception) {
			// Failures are logged, not thrown; callers see status false, and the run is marked ERROR.
			exception.printStackTrace();
			returnMap.put("status", false);
			((Map<String, String>) getContext().getAttribute("OBJECT_STATUS")).put("ERROR", "ERROR");
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");

			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}

	/*
	 * saveApprovalDetails() -- Save the approval details of a user
	 */

	private int saveApprovalDetails(String userName, String emailId, int messageTemplateId, int index,
			ApprovalVO approvalVO, String messageText) throws AppException {
		// Returns the saved approval execution id. A failure is printed and thrown on, so process
		// returns status false without mailing or marking the step PAUSED.
		ApprovalExecutionEO approvalExecutionEO = null;
		int approvalExecutionId = 0;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		List<String> currProcessList = null;
		List<String> loopIndexList = null;
		String validateKey = "";
		int executionId = 0;
		String activityExecutionId="";
		try {
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			currProcessList = (List<String>) getContext().getAttribute("CURR_PROCESS");
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			// The step name and its loop index entry are joined with a comma, e.g. "Approve1" and
			// "0" give "Approve1,0"; CURR_PROCESS and LOOP_INDEX must both have an entry at index.
			validateKey = currProcessList.get(index) + "," + loopIndexList.get(index);
			// EXEC_ID must be stored as an Integer; any other type fails this cast and comes out
			// as AppException.
			executionId = (Integer) getContext().getAttribute("EXEC_ID");
			approvalExecutionEO = new ApprovalExecutionEO();
			approvalExecutionEO.setExecutionId(executionId);
			approvalExecutionEO.setEmailId(emailId);
			approvalExecutionEO.setMessageTemplateId(messageTemplateId);
			approvalExecutionEO.setUserName(userName);
			// "-" marks a recipient who has not responded; the status roll-up in
			// ApprovalsAPIExecution treats "-" the same way.
			approvalExecutionEO.setStatus("-");
			approvalExecutionEO.setType(approvalVO.getType());
			approvalExecutionEO.setValidateKey(validateKey);
			activityExecutionId=(String) getContext().getAttribute(currProcessList.get(index)+"_EXEC_ID");
			approvalExecutionEO.setActivityExecutionId(activityExecutionId);
			approvalExecutionEO.setApprovalLevel(approvalVO.getLevel());
			approvalExecutionEO.setMessageText(messageText);
			approvalExecutionEO = workflowStatusUpdater.saveApprovalDetails(approvalExecutionEO);
			approvalExecutionId = approvalExecutionEO.getApprovalExecutionId();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("ApprovalProcessor", "saveApprovalDetails", exception.getMessage(), exception);
		}
		return approvalExecutionId;
	}

}
