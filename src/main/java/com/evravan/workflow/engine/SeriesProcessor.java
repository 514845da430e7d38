/*
 * Runs a series activity, executing its child activities in order either from the start or from
 * the point where an earlier run paused. process records the series start, then chooses by the
 * SEQUENCE_MAP entry for resumeIndex: none means a fresh run through executeTaskList, any entry
 * means resumeSeriesProcess. A paused result marks the series PAUSED, anything else COMPLETED, so
 * a child's pause carries upward through the returned map. resumeSeriesProcess walks the children,
 * skipping them until the paused one is found, and hands each later child to a processor from
 * ProcessorFactory. The walk stops on the stopped-execution list, an exit activity, a failing or
 * pausing child, or a child that waits for a person.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.ProcessorContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.UserConfirmationVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesProcessor extends ContextProcessor {

	public SeriesProcessor(ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException {
		Map<String, Object> returnMap = null;
		SeriesVO seriesVO = null;
		List<AppVO> activityList = null;
		Map<Integer, String> sequenceMap = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		try {
			returnMap = new HashMap<String, Object>();
			// Defaults stand until the chosen path replaces the whole map.
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			if (!isLooped) {
				setCurrentProcess(object,index,resumeIndex);
			}
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
			seriesVO = (SeriesVO) object;
			activityList = seriesVO.getActivityList();
			workflowLogger.writeLine("SeriesProcessor -- activityStart --Start");
			activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger,resumeIndex);
			workflowLogger.writeLine("SeriesProcessor -- activityStart --End");
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			
			// A pausing child such as ReceiveProcessor leaves a non-null entry here; SEQUENCE_MAP
			// missing from the context throws and is caught below.
			if (sequenceMap.get(resumeIndex) == null) {
				returnMap = executeTaskList(activityList, false, workflowLogger, index, resumeIndex);
				workflowLogger.writeDeepLog("ReturnMap from 'executeTaskList' Method of SeriesProcessor: "+returnMap);
			}else {
				returnMap = resumeSeriesProcess(activityList, false, workflowLogger, index, resumeIndex);
				workflowLogger.writeDeepLog("ReturnMap from 'resumeSeriesProcess' Method of SeriesProcessor: "+returnMap);
			}
			// A paused child pauses the series, which the caller sees through the same isPaused
			// key.
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				activityExecutionEO.setStatus("PAUSED");
				workflowStatusUpdater.activityComplete(activityExecutionEO,workflowLogger);
				workflowLogger.writeDeepLog("Status of activityExecutionEO from SeriesProcessor"+activityExecutionEO.getStatus());

			} else {
				activityExecutionEO.setStatus("COMPLETED");
				workflowStatusUpdater.activityComplete(activityExecutionEO,workflowLogger);
				workflowLogger.writeDeepLog("Status of activityExecutionEO from SeriesProcessor"+activityExecutionEO.getStatus());

			}
		} catch (Exception exception) {
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERRRO MESSAGE : " + exception.getMessage() + " </font>");
			// The series failed: status false, and a started series is recorded as ERROR.
			returnMap.put("status", false);
			if (activityExecutionEO != null) {
				activityExecutionEO.setStatus("ERROR");
				workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
			}
		}

		return returnMap;
	}

	/**
	 * Skips children until it reaches the paused one, so children before it never
	 * run again. If none matches, nothing runs and status stays false.
	 */
	public Map<String, Object> resumeSeriesProcess(List<AppVO> activityList, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException {
		System.out.println("Size: " + activityList.size());
		ProcessorContract processor = null;
		boolean resumePointReached = false;
		boolean isPaused = false;
		String currProcess = null;
		String seqId = null;
		Map<String, Object> returnMap = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		String loopIndex  = null;
		Map<Integer, String> sequenceMap = null;

		try {
			workflowLogger.writeDeepLog("Inside 'resumeSeriesProcess' Method of 'SeriesProcessor'");
			workflowLogger.writeDeepLog("Size: " + activityList.size());
			returnMap = new HashMap<String, Object>();
			returnMap.put("status", false);
			returnMap.put("isPaused", isPaused);

			// The series' own entry is saved so it can be restored before each child sets its
			// current process.
			List<String> resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
			String seriesResumeProcess = resumeList.get(resumeIndex);
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			int executionId = (int) getContext().getAttribute("EXEC_ID");
			// The loop index for this position is passed to updateStatus when the paused child is
			// marked completed.
			loopIndex = ((List<String>) getContext().getAttribute("LOOP_INDEX")).get(index);
			for (Object object : activityList) {
				// Checked before each child, so a stopped execution halts the walk between
				// children; the key has the same format ReceiveProcessor uses.
				if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_" + (getContext().getAttribute("ORG_ID")).toString()
						+ "_" + getContext().getAttribute("EXEC_ID").toString())) {
					workflowLogger.writeLine("Terminated");
					break;
				}
				if (object instanceof ExitVO) {
					workflowLogger.writeLine("Exit break");
					break;
				} else {

					// Inactive activities are skipped without execution
					if (!((SequenceVO) object).isActive()) {
						workflowLogger.writeLine("Activity " + ((SequenceVO) object).getName() + " is inactive");
						continue;
					} else {
						
						// While the entry is non-null the walk is still searching for the paused
						// child, and each child starts from the saved series entry.
						if(sequenceMap.get(resumeIndex) != null) {
							resumeList.set(resumeIndex, seriesResumeProcess);
							setCurrentProcess(object,index,resumeIndex);
							resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
							currProcess = resumeList.get(resumeIndex);
							seqId = sequenceMap.get(resumeIndex);
							// The paused child is the one whose sequence id is its process id or
							// starts with it and "_", so child "P_1" does not take "P_10" for its
							// own. The last "_" segment is cut, so "P_2_3" becomes "P_2". An id
							// without "_" throws here.
							if (seqId.equals(currProcess) || seqId.startsWith(currProcess + "_")) {
								resumePointReached = true;
								currProcess = currProcess.substring(0,currProcess.lastIndexOf("_"));
								resumeList.set(resumeIndex, currProcess);
								// A confirmation, approval or receive child already ran before the
								// pause, so it is marked COMPLETED and its entry cleared instead
								// of running again, and the walk moves to the next child.
								if (object instanceof UserConfirmationVO || object instanceof ApprovalVO
										|| object instanceof ReceiveVO) {
									workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
									workflowStatusUpdater.updateStatus(executionId, seqId, loopIndex, "COMPLETED",workflowLogger);
									workflowLogger.writeDeepLog("From resumeSeriesProcess --- updateStatus --- 'COMPLETED' ");
									sequenceMap.put(resumeIndex, null);
									continue;
								}
							}
							
						}
						
						// Only children at or after the resume point run; earlier ones fall
						// through without doing anything.
						if (resumePointReached) {
							if (sequenceMap.get(resumeIndex) == null) {
								// Once the entry is cleared, the current process at this index
								// takes the trimmed id from the match.
								List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
								list.set(index, currProcess);
								getContext().setAttribute("CURR_PROCESS", list);
							}
							processor = ProcessorFactory.getProcessor(object, getContext(),workflowLogger);
							returnMap = processor.process(object, isLooped, workflowLogger, index, resumeIndex);
							workflowLogger.writeDeepLog("ReturnMap  from 'resumeSeriesProcess' Method of 'SeriesProcessor' : "+returnMap);
							// A confirmation or approval child always ends the walk as paused,
							// whatever its processor returned.
							if (object instanceof UserConfirmationVO) {
								System.out.println("Waiting for User Confirmation ");
								workflowLogger.writeLine("Waiting for User Confirmation ");
								isPaused = true;
								returnMap.put("isPaused", isPaused);
								break;
							} else if (object instanceof ApprovalVO) {
								System.out.println("Waiting for Approval");
								workflowLogger.writeLine("Waiting for Approval");
								isPaused = true;
								returnMap.put("isPaused", isPaused);
								break;
							} else if ((returnMap != null && !((boolean) returnMap.get("status")))
									|| (returnMap != null && returnMap.containsKey("isPaused")
											&& ((boolean) returnMap.get("isPaused")))) {
								break;
							}

						}

					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");

		}
		return returnMap;
	}

}
