/*
 * Runs a parallelize activity, in which each SeriesVO branch of a ParallelizeVO is executed by a
 * SeriesProcessorThread. On a fresh run every branch gets its own slot in the shared per-index
 * context lists and is submitted to a fixed pool sized to the branch count. The caller then waits
 * for the pool to finish and records each branch's pause flag in PARALLELIZEMAP under the activity
 * name. On a resume, only the branch named by the SEQUENCE_MAP id runs, on the calling thread, and
 * its flag is replaced. Any paused or unsettled branch marks the whole activity PAUSED; otherwise
 * it is COMPLETED.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.logs.AppLoggerFactory;
import com.evravan.core.business.AppLogTreeFactory;
import com.evravan.core.enumeration.ProgressionStatus;
import com.evravan.core.vo.AppLogTreeVO;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.SeriesVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParallelizeProcessor extends ContextProcessor {

	public ParallelizeProcessor(ContextContract ctx) {
		super(ctx);
	}

	/**
	 * Returns status and isPaused. Status becomes true only once the activity record has been
	 * completed without an exception.
	 */
	@Override
	public Map<String, Object> process(Object vo, boolean isLooped, AppLogger wfLogger, int index, int resumeIndex)
			throws IOException {
		Map<String, Object> returnMap = null;
		List<String> processList = null;
		List<HashMap<String, String>> receiveMapList = null;
		List<String> loopIndexList = null;
		Map<Integer, String> sequenceMap = null;
		Map<String, Integer> seriesIndex = null;
		WorkflowStatusUpdater statusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		AppLogger workflowParallelizeLogger = null;
		String executionMode = null;
		// Builds the path from OBJECT_NAME and ORG_ID; for example, FLOW and 12 give
		// FLOW/12/Execution.
		String logPath = (String) getContext().getAttribute("OBJECT_NAME") + "/"
				+ (int) getContext().getAttribute("ORG_ID") + "/Execution";

		try {
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);

			executionMode = (String) getContext().getAttribute("EXECUTION_MODE");
			ParallelizeVO parallelizeVO = (ParallelizeVO) vo;

			// Each parallelize activity writes to its own log file named EXEC_ID_activityName, for
			// example 40_P1. The finally block closes it.
			workflowParallelizeLogger = AppLoggerFactory.getLogger((int) getContext().getAttribute("ORG_ID"),
					(int) getContext().getAttribute("USER_ID"),
					(int) getContext().getAttribute("EXEC_ID") + "_" + parallelizeVO.getName(), null, false, true,
					logPath);

			if (!isLooped)
				setCurrentProcess(vo, index, resumeIndex);
			// SEQUENCE_MAP must be present and is keyed by resumeIndex. Whether it holds an entry
			// decides between a fresh run and a resume below.
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			statusUpdater = new WorkflowStatusUpdater(getContext());

			// A null SEQUENCE_MAP entry for resumeIndex means a fresh run, not a resume. Only then, and
			// only in INTF_PROCESS_FLOWS mode, is a log-tree entry opened.
			if ((sequenceMap.get(resumeIndex) == null) && "INTF_PROCESS_FLOWS".equalsIgnoreCase(executionMode))
				invokeLogTree(parallelizeVO.getName());

			workflowParallelizeLogger.writeLine("ParallelizeProcessor -- activityStart -- Start");
			activityExecutionEO = statusUpdater.activityStart(vo, index, workflowParallelizeLogger, resumeIndex);
			workflowParallelizeLogger.writeLine("ParallelizeProcessor -- activityStart -- End");

			processList = (List<String>) getContext().getAttribute("CURR_PROCESS");
			List<String> resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
			receiveMapList = (List<HashMap<String, String>>) getContext().getAttribute("RECEIVEMAP_LIST");
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			seriesIndex = (Map<String, Integer>) getContext().getAttribute("SERIES_INDEX");
			// currProcess and loopIndex are read at the caller's index before the loop reassigns
			// index to each branch's own slot.
			String currProcess = processList.get(index);
			String loopIndex = loopIndexList.get(index);

			workflowParallelizeLogger.writeDeepLog("Parallelize: " + processList.get(index));

			List<SeriesVO> seriesActivityList = parallelizeVO.getSeriesActivityList();
			// With no branches, both execution paths are skipped and the activity is completed
			// with isPaused still false.
			if (seriesActivityList != null && seriesActivityList.size() > 0) {
				workflowParallelizeLogger.writeLine("Inside seriesActivityList");
				if (sequenceMap.get(resumeIndex) == null) {
					ConcurrentHashMap<String, HashMap<Integer, Object>> paraMap = (ConcurrentHashMap<String, HashMap<Integer, Object>>) getContext()
							.getAttribute("PARALLELIZEMAP");
					HashMap<Integer, Object> seriesMap = new HashMap<>();
					// The thread objects are kept so their pause flags can be read after the pool
					// has finished.
					SeriesProcessorThread[] sptArr = new SeriesProcessorThread[seriesActivityList.size()];
					// One thread per branch lets every branch run at the same time.
					ExecutorService parallelWorkflowThreadService = Executors
							.newFixedThreadPool(seriesActivityList.size());

					for (int i = 0; i < seriesActivityList.size(); i++) {

						// Each branch owns a slot in the shared per-index lists, found in
						// SERIES_INDEX under currProcess_(i+1); the second branch of P1 uses
						// "P1_2". On the first visit a slot is appended to every list so they stay
						// the same length, and index becomes the new last position.
						if (seriesIndex.get(currProcess + "_" + (i + 1)) == null) {
							processList.add(currProcess);
							resumeList.add(null);
							receiveMapList.add(null);
							// For example, if CURR_PROCESS held three entries, the first new
							// branch gets index 3 and the second gets 4.
							index = processList.size() - 1;
							seriesIndex.put(currProcess + "_" + (i + 1), index);
							// Inserting at index acts as an append, which keeps LOOP_INDEX aligned
							// when it had the same length as CURR_PROCESS.
							loopIndexList.add(index, loopIndex);
							// The updated lists and maps are written back to the context, so the
							// branch threads and later resumes see the new slots.
							getContext().setAttribute("CURR_PROCESS", processList);
							getContext().setAttribute("RECEIVEMAP_LIST", receiveMapList);
							getContext().setAttribute("SEQUENCE_MAP", sequenceMap);
							getContext().setAttribute("SERIES_INDEX", seriesIndex);
							getContext().setAttribute("RESUME_PROCESS", resumeList);
						} else {
							// On a later visit the slot recorded earlier is reused, and only its
							// CURR_PROCESS entry is refreshed.
							index = seriesIndex.get(currProcess + "_" + (i + 1));
							processList.set(index, currProcess);
							getContext().setAttribute("CURR_PROCESS", processList);
						}
						workflowParallelizeLogger.writeLine("SeriesProcessorThread Logger Start");
						workflowParallelizeLogger.writeLine("SeriesActivityList:--------- " + i);
						sptArr[i] = new SeriesProcessorThread(getContext(), seriesActivityList.get(i), index, resumeIndex,
								parallelizeVO.getName());
						parallelWorkflowThreadService.execute(sptArr[i]);

						// Each branch is first marked RUNNING and later replaced by its boolean
						// pause flag.
						seriesMap.put(i + 1, "RUNNING");
						workflowParallelizeLogger.writeLine("SeriesProcessorThread Logger End");
					}

					// Stored under the activity name so that a resume can find the state of every
					// branch.
					paraMap.put(parallelizeVO.getName(), seriesMap);

					// shutdown refuses new tasks but lets the submitted branches run to their end,
					// so isTerminated can eventually become true.
					parallelWorkflowThreadService.shutdown();

					// wait until every series thread has finished
					while (!parallelWorkflowThreadService.isTerminated()) {

					}
					workflowParallelizeLogger.writeDeepLog("SeriesProcessorThread Join Completed");

					// Every branch still marked RUNNING takes its thread's pause flag.
					for (int i = 0; i < seriesActivityList.size(); i++) {
						if (seriesMap.get(i + 1).equals("RUNNING"))
							seriesMap.put((i + 1), sptArr[i].isPaused());
					}

					// Keys run from 1 to the size. Any true flag, or any value that is not a
					// Boolean, marks the activity paused; for example, {1=false, 2=true} gives
					// isPaused true.
					for (int i = 0; i < seriesMap.size(); i++) {
						if (seriesMap.get(i + 1) instanceof Boolean) {
							boolean isPaused = (boolean) seriesMap.get(i + 1);
							if (isPaused)
								returnMap.put("isPaused", true);
						} else
							returnMap.put("isPaused", true);
					}

				} else {
					ConcurrentHashMap<String, HashMap<Integer, Object>> paraMap = (ConcurrentHashMap<String, HashMap<Integer, Object>>) getContext()
							.getAttribute("PARALLELIZEMAP");
					// This is the branch state saved by the earlier fresh run of this activity.
					HashMap<Integer, Object> seriesMap = paraMap.get(parallelizeVO.getName());
					resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
					sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
					String seqId = sequenceMap.get(resumeIndex);
					String resumeProcess = resumeList.get(resumeIndex);

					// resume only the first series branch the sequence id belongs to
					for (int i = 0; i < seriesActivityList.size(); i++) {
						int seriesNumber = i + 1;
						workflowParallelizeLogger.writeDeepLog("seqId " + seqId);

						// The trailing underscore separates branch numbers. A seqId of P1_12_x
						// matches branch 12 but not branch 1, because it does not start with
						// P1_1_.
						if (seqId != null && seqId.startsWith(resumeProcess + "_" + (i + 1) + "_")) {
							// Reuses the slot that the fresh run allocated for this branch.
							index = seriesIndex.get(resumeProcess + "_" + (i + 1));
							resumeList.set(index, resumeProcess);
							getContext().setAttribute("RESUME_PROCESS", resumeList);
							workflowParallelizeLogger.writeLine("SeriesProcessorThread Logger Start");
							workflowParallelizeLogger.writeLine("SeriesActivityList:--------- " + i);
							SeriesProcessorThread seriesProcessorThread = new SeriesProcessorThread(getContext(),
									seriesActivityList.get(i), index, resumeIndex, parallelizeVO.getName());
							// doRun executes the branch on the current thread, so it has finished
							// before its flag is read.
							seriesProcessorThread.doRun();
							workflowParallelizeLogger.writeLine("SeriesProcessorThread Logger End");

							workflowParallelizeLogger.writeDeepLog("SeriesProcessorThread Join Completed");

							// Only the resumed branch gets a new flag. The other branches keep
							// their earlier values.
							seriesMap.put(seriesNumber, seriesProcessorThread.isPaused());
							break;
						}

					}
					// A branch that stayed paused and was not resumed this time still keeps the
					// whole activity paused.
					for (int i = 0; i < seriesMap.size(); i++) {
						int seriesNumber = i + 1;
						if (seriesMap.get(seriesNumber) instanceof Boolean) {
							boolean isPaused = (boolean) seriesMap.get(seriesNumber);
							if (isPaused)
								returnMap.put("isPaused", true);
						} else
							returnMap.put("isPaused", true);
					}
				}
			}

			workflowParallelizeLogger.writeLine("ParallelizeProcessor -- activityComplete --start");
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				activityExecutionEO.setStatus("PAUSED");
				statusUpdater.activityComplete(activityExecutionEO, workflowParallelizeLogger);
				workflowParallelizeLogger.writeDeepLog(
						"Status of activityExecutionEO from ParallelizeProcessor " + activityExecutionEO.getStatus());

			} else {
				activityExecutionEO.setStatus("COMPLETED");
				statusUpdater.activityComplete(activityExecutionEO, workflowParallelizeLogger);
				workflowParallelizeLogger.writeDeepLog(
						"Status of activityExecutionEO from ParallelizeProcessor " + activityExecutionEO.getStatus());

			}
			returnMap.put("status", true);
		} catch (Exception e) {
			// A failure anywhere, including in the branch threads' setup or in completing the
			// record, is reported through status false, not thrown.
			returnMap.put("status", false);
			e.printStackTrace();
			workflowParallelizeLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowParallelizeLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");

		} finally {
			// Closing the logger is attempted on every path. An error while closing is only
			// printed and does not change the returned map.
			try {
				if (workflowParallelizeLogger != null) {
					workflowParallelizeLogger.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnMap;
	}

	/**
	 * Registers a work-in-progress log-tree entry for this parallelize activity. Its file path
	 * matches the logger's path only when OBJECT_NAME is INTF_PROCESS_FLOWS. Any error is printed
	 * and swallowed, so a log-tree failure never stops the activity.
	 */
	private void invokeLogTree(String activityName) throws AppException {
		AppLogTreeVO appLogTreeVO = null;
		Map<String, Object> logTreeParamMap = null;

		int userId = 0, executionId = 0, orgId = 0;
		String callerObjectType = null;
		int callerExecutionId = 0;

		try {
			appLogTreeVO = new AppLogTreeVO();
			logTreeParamMap = new HashMap<>();

			executionId = (int) getContext().getAttribute("EXEC_ID");
			userId = (int) getContext().getAttribute("USER_ID");
			orgId = (int) getContext().getAttribute("ORG_ID");
			callerObjectType = (String) getContext().getAttribute("CALLER_OBJECT_TYPE");
			callerExecutionId = (int) getContext().getAttribute("CALLER_EXECUTION_ID");

			appLogTreeVO.setProcessId(String.valueOf(executionId));
			// For example, an activity named P1 gives INTF_PROCESS_FLOWS_P1Threads.
			appLogTreeVO.setProcessType("INTF_PROCESS_FLOWS_" + activityName + "Threads");
			appLogTreeVO.setLastCallerProcessId(String.valueOf(executionId));
			appLogTreeVO.setLastCallerProcessType("INTF_PROCESS_FLOWS");

			// A run started by SCHEDULER is linked to the scheduler's execution id. Any other
			// caller type is linked to this execution's own id.
			if ("SCHEDULER".equalsIgnoreCase(callerObjectType)) {
				appLogTreeVO.setCallerProcessType(callerObjectType);
				appLogTreeVO.setCallerProcessId(String.valueOf(callerExecutionId));
			} else {
				appLogTreeVO.setCallerProcessType("INTF_PROCESS_FLOWS");
				appLogTreeVO.setCallerProcessId(String.valueOf(executionId));
			}

			appLogTreeVO.setLogTitle("Parallelize");
			appLogTreeVO.setLogDescription(activityName);
			appLogTreeVO.setLogFilePath("INTF_PROCESS_FLOWS/" + orgId + "/Execution");
			appLogTreeVO.setLogFileName(String.valueOf(executionId) + "_" + activityName);
			appLogTreeVO.setProgressionStatus(ProgressionStatus.WIP.toString());
			appLogTreeVO.setOrgId(orgId);
			appLogTreeVO.setLoggedUserId(userId);

			logTreeParamMap.put("appLogTreeVO", appLogTreeVO);
			AppLogTreeFactory.initiate(logTreeParamMap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
