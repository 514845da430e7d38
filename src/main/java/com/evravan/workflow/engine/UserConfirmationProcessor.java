/*
 * Runs a user-confirmation step of a workflow. It records the activity start, runs the wrapped
 * activity through ActivityProcessor, then marks the step PAUSED and parks the shared context in
 * WfCoreConstants.CONTEXT_MAP so the run can be picked up again later. The context carries
 * SEQUENCE_MAP, CURR_PROCESS and OBJECT_STATUS between processors. Errors are caught, logged and
 * reported through a false status and an ERROR entry in OBJECT_STATUS.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.UserConfirmationVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserConfirmationProcessor extends ContextProcessor {
	public UserConfirmationProcessor(ContextContract context) {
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
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			// Only a call that is not nested in a loop records this object as the current process
			// at index; looped calls keep the entry already there.
			if (!isLooped)
				setCurrentProcess(object, index, resumeIndex);
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			workflowLogger.writeLine("UserConfirmationProcessor -- activityStart -- Start");
			activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger, resumeIndex);
			workflowLogger.writeLine("UserConfirmationProcessor -- activityStart -- End");
			UserConfirmationVO confirmVO = (UserConfirmationVO) object;
			getContext().setAttribute("USER_CONFIRMATION_NAME", confirmVO.getName());
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			// The key is the process name at index plus "_EXEC_ID", so a process named "approve"
			// is stored under "approve_EXEC_ID".
			getContext().setAttribute(list.get(index) + "_EXEC_ID", activityExecutionEO.getActivityExecutionId());
			ActivityVO activityVO = confirmVO.getActivityVO();
			ActivityProcessor processor = new ActivityProcessor(getContext());
			workflowLogger.writeDeepLog("Type-------------" + activityVO.getType());
			// The wrapped activity runs with isLooped true and the same index, and its result map
			// becomes this method's result.
			returnMap = processor.process(activityVO, true, workflowLogger, index, resumeIndex);
			workflowLogger
					.writeDeepLog("ReturnMap from 'process' Method of UserConfirmationProcessor: " + returnMap);
			// Forcing isPaused to true makes every confirmation halt the run after its inner
			// activity, and WhileProcessor breaks out of its loops when it sees this flag.
			returnMap.put("isPaused", true);
			workflowLogger.writeLine(activityVO.getType() + " -- activityComplete --" + "Start");
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				activityExecutionEO.setStatus("PAUSED");
				// Entering the process name at this index into SEQUENCE_MAP marks the step as
				// paused; WhileProcessor looks up SEQUENCE_MAP by resumeIndex to tell a resume
				// from a fresh pass.
				sequenceMap.put(index, list.get(index));
				getContext().setAttribute("SEQUENCE_MAP", sequenceMap);
				// For ORG_ID 7 and EXEC_ID 42 the key is "WF_WORKFLOWS_7_42", the same form
				// WhileProcessor checks against STOPPED_EXECUTION_LIST.
				String contextKey = "WF_WORKFLOWS_" + getContext().getAttribute("ORG_ID") + "_"
						+ getContext().getAttribute("EXEC_ID");
				// The whole context, with its loop indices and sequence map, is kept in the static
				// map so a later resume can continue from it.
				WfCoreConstants.CONTEXT_MAP.put(contextKey, getContext());
				// The status is set to PAUSED before activityComplete runs, so the completion
				// records the step as paused rather than finished.
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				workflowLogger.writeDeepLog(
						"Status of activityExecutionEO from UserConfirmationProcessor" + activityExecutionEO.getStatus());
			} else {
				activityExecutionEO.setStatus("COMPLETED");
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				workflowLogger.writeDeepLog(
						"Status of activityExecutionEO from UserConfirmationProcessor" + activityExecutionEO.getStatus());
			}
			workflowLogger.writeLine(activityVO.getType() + "-- activityComplete -- End");
		} catch (Exception exception) {
			returnMap.put("status", false);
			((Map<String, String>) getContext().getAttribute("OBJECT_STATUS")).put("ERROR", "ERROR");
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}
}
