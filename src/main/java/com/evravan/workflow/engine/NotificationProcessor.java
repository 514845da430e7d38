/*
 * Runs a notification step: it opens an activity execution record, hands the wrapped ActivityVO to
 * ActivityProcessor, and closes the record as PAUSED or COMPLETED according to the inner result's
 * isPaused flag. Shared state comes only through the context, whose CURR_PROCESS list is read at
 * index for logging. The method returns the inner processor's map. Any exception is caught and
 * logged, and status is set to false in whatever map is held at that point.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.NotificationVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationProcessor extends ContextProcessor {

	public NotificationProcessor(ContextContract ctx) {
		super(ctx);
	}

	/**
	 * On success the status value is whatever the inner ActivityProcessor put there, because
	 * nothing here sets status to true.
	 */
	@Override
	public Map<String, Object> process(Object vo, boolean isLooped, AppLogger wfLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException {
		WorkflowStatusUpdater statusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		Map<String, Object> returnMap = null;

		try {
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			// Only a non-looped call registers vo as the current process for index and resumeIndex.
			if (!isLooped)
				setCurrentProcess(vo, index, resumeIndex);
			statusUpdater = new WorkflowStatusUpdater(getContext());

			wfLogger.writeLine("NotificationProcessor -- activityStart --Start");
			// activityStart must run before activityComplete, since the record it returns is the
			// one later given its final status and passed back.
			activityExecutionEO = statusUpdater.activityStart(vo, index, wfLogger, resumeIndex);
			wfLogger.writeLine("NotificationProcessor -- activityStart --End");

			@SuppressWarnings("unchecked")
			List<String> processList = (List<String>) getContext().getAttribute("CURR_PROCESS");
			// CURR_PROCESS must already hold an entry at index, or get throws and the catch below
			// turns the call into a failure.
			wfLogger.writeLine("Notification: " + processList.get(index));

			NotificationVO notificationVO = (NotificationVO) vo;
			ActivityVO activityVO = notificationVO.getActivityVO();
			ActivityProcessor processor = new ActivityProcessor(getContext());
			// The inner activity is called with isLooped true, so it works under the index and resumeIndex
			// already set here. Its map replaces the defaults put above.
			returnMap = processor.process(activityVO, true, wfLogger, index, resumeIndex);
			wfLogger.writeDeepLog("ReturnMap from 'process' Method of NotificationProcessor: " + returnMap);

			wfLogger.writeLine(activityVO.getType() + "-- activityComplete -- Start");
			// Only a present and true isPaused gives PAUSED. A null map or a missing key falls
			// through to COMPLETED.
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				activityExecutionEO.setStatus("PAUSED");
				statusUpdater.activityComplete(activityExecutionEO, wfLogger);
				wfLogger.writeDeepLog(
						"Status of activityExecutionEO from NotificationProcessor" + activityExecutionEO.getStatus());

			} else {
				activityExecutionEO.setStatus("COMPLETED");
				statusUpdater.activityComplete(activityExecutionEO, wfLogger);
				wfLogger.writeDeepLog(
						"Status of activityExecutionEO from NotificationProcessor" + activityExecutionEO.getStatus());

			}
			wfLogger.writeLine(activityVO.getType() + "-- activityComplete -- End");
		} catch (Exception e) {
			// Errors from the inner activity end here too. The caller learns of the failure
			// through the map's status, not through a thrown exception.
			e.printStackTrace();
			returnMap.put("status", false);
			wfLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			wfLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");


		}

		return returnMap;
	}

}
