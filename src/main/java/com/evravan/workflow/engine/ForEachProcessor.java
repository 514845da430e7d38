/*
 * Runs a counted loop over a list of child activities, passing each pass to executeTaskList.
 * Start, end and increment are read as integers from variables named in the ForEachVO. Loop
 * nesting is kept as an underscore-joined string in the shared LOOP_INDEX list at the given index:
 * a level is added on entry, its last segment is bumped on each pass, and the level is removed on
 * exit. On pause, that string is saved in PAUSED_LOOP_INDICES under the current process name. On
 * resume, it is restored and the counter is recomputed from it. The loop stops early on a stop
 * request, a false status or a pause.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class ForEachProcessor extends ContextProcessor {
	public ForEachProcessor(ContextContract context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeIndex) throws AppException, BusinessException, IOException {
		Map<String, Object> returnMap = null;
		String currProcess = null;
		List<String> loopIndexList = null;
		String loopIndexValue = "";
		String[] loopIndexArray = null;

		Map<String, String> pausedLoopIndices = null;
		Map<Integer, String> sequenceMap = null;

		
		try {
			returnMap = new HashMap<String, Object>();
			// Stays true if the loop never runs: start 5, end 5 gives no passes and reports
			// status true.
			returnMap.put("status", true);

			if (!isLooped) {
				setCurrentProcess(object, index, resumeIndex);
			}
			
			// Open a new nesting level in the loop index for this loop
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			// Requires an existing LOOP_INDEX entry at index; for example "3" becomes "3_0",
			// opening a counter for this loop that starts before the first pass.
			loopIndexValue = loopIndexList.get(index);
			loopIndexValue = loopIndexValue + "_0";
			loopIndexList.set(index, loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			ForEachVO forEachVO = (ForEachVO) object;
			List<AppVO> activityList = forEachVO.getActivityList();
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			currProcess = list.get(index);
			workflowLogger.writeLine("For Each: " + list.get(index));
			Map<String, VariableVO> variableMap = getVariableMap();
			// The VO holds variable names, not numbers. A missing variable or non-integer text
			// throws here, and the catch below turns that into status false.
			int startValue = Integer.parseInt(variableMap.get(forEachVO.getStartValue()).getValue().toString());
			workflowLogger.writeDeepLog("START VALUE: " + startValue);
			int endValue = Integer.parseInt(variableMap.get(forEachVO.getEndValue()).getValue().toString());
			workflowLogger.writeDeepLog("END VALUE: " + endValue);
			int incrValue = Integer.parseInt(variableMap.get(forEachVO.getIncrValue()).getValue().toString());
			workflowLogger.writeDeepLog("INCREMENT VALUE: " + incrValue);

			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");

			// The end value is exclusive: start 0, end 6, increment 2 gives passes 0, 2 and 4.
			// With increment 0, only a stop, failure or pause ends the loop.
			for (int strtValue = startValue; strtValue < endValue; strtValue = strtValue + incrValue) {
				// Checked before every pass, so a stop request for this organisation and execution
				// takes effect between passes, not during one.
				if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_"
						+ getContext().getAttribute("ORG_ID").toString() + "_"
						+ getContext().getAttribute("EXEC_ID").toString())) {
					workflowLogger.writeLine("Terminated");
					break;
				}
				
				
				// With no sequence entry for resumeIndex this is a normal pass, and the counter
				// becomes the 1-based pass number: "3_0" becomes "3_1" on the first pass.
				if (sequenceMap.get(resumeIndex) == null) {
					// Advance the innermost loop counter
					loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
					loopIndexValue = loopIndexList.get(index);
					loopIndexArray = loopIndexValue.split("_");
					loopIndexArray[loopIndexArray.length - 1] = String
							.valueOf(Integer.parseInt(loopIndexArray[loopIndexArray.length - 1]) + 1);
					loopIndexValue = String.join("_", loopIndexArray);
					loopIndexList.set(index, loopIndexValue);
					getContext().setAttribute("LOOP_INDEX", loopIndexList);
				} else {
					// Resuming: restore the loop index saved when the process was paused
					List<String> resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
					currProcess = resumeList.get(resumeIndex);
					pausedLoopIndices = (Map<String, String>) getContext()
							.getAttribute("PAUSED_LOOP_INDICES");
					loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
					loopIndexList.set(index, pausedLoopIndices.get(currProcess));
					getContext().setAttribute("LOOP_INDEX", loopIndexList);
					// Continue from the paused pass, not from the first one
					strtValue = startValue + (Integer.parseInt(
							loopIndexList.get(index).substring(loopIndexList.get(index).lastIndexOf("_") + 1)) - 1) * incrValue;
					// The saved index is consumed here and is written back only if this loop
					// pauses again.
					pausedLoopIndices.remove(currProcess);
				}
				// Each pass replaces returnMap, so the map returned is the one from the last pass
				// run.
				returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
				workflowLogger.writeLine("ReturnMap from 'executeTaskList' Method of ForEachProcessor : " + returnMap);
				// A null map or one without these keys lets the loop continue.
				if ((returnMap != null && returnMap.containsKey("status") && !((boolean) returnMap.get("status")))
						|| (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused"))) {
					break;
				}
				workflowLogger.writeLine("currProcess " + currProcess);
				// Writes this loop's process name back into CURR_PROCESS after each completed
				// pass; after a resume that name comes from RESUME_PROCESS.
				list.set(index, currProcess);
				getContext().setAttribute("CURR_PROCESS", list);
			}
			
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
				loopIndexValue = loopIndexList.get(index);
				pausedLoopIndices = (Map<String, String>) getContext()
						.getAttribute("PAUSED_LOOP_INDICES");
				// The saved string still includes this loop's level, such as "3_4", which the
				// resume branch above reads back.
				pausedLoopIndices.put(currProcess, loopIndexValue);
				getContext().setAttribute("PAUSED_LOOP_INDICES", pausedLoopIndices);
			}

			// Close this loop's nesting level in the loop index
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			loopIndexValue = loopIndexList.get(index);
			loopIndexArray = loopIndexValue.split("_");
			// Drops this loop's level, for example "3_4" back to "3", even when paused, so the
			// enclosing level's value is left as it was on entry.
			loopIndexArray = (String[]) ArrayUtils.remove(loopIndexArray, loopIndexArray.length - 1);
			loopIndexValue = String.join("_", loopIndexArray);
			loopIndexList.set(index, loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				workflowLogger.writeDeepLog("Status of activityExecutionEO from ForEachProcessor : PAUSED");
				return returnMap;
			}
			workflowLogger.writeDeepLog("Status of activityExecutionEO from ForEachProcessor : COMPLETED");
			return returnMap;
		} catch (Exception exception) {
			// Exceptions are not rethrown; the caller gets the current map with status forced to
			// false.
			exception.printStackTrace();
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}

}
