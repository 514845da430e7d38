/*
 * Runs a loop step in one of two ways. APP_ITERATOR walks the maps returned by an AppIterator held
 * in a workflow variable, copies each map into that variable's children and runs the body;
 * STANDARD reruns the body while ConditionParser accepts the condition. Both track passes in
 * LOOP_INDEX: the loop appends a "_0" segment for its nesting level, bumps it before each pass and
 * strips it at the end. When a pass pauses, the index is saved in PAUSED_LOOP_INDICES and, for
 * iterators, the current map in APP_ITERATOR_MAP; a later call whose resumeIndex has a
 * SEQUENCE_MAP entry restores them instead of advancing. A stop request in STOPPED_EXECUTION_LIST
 * ends the loop before the next pass.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.business.AppIterator;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.enumeration.WhileTypeEnum;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class WhileProcessor extends ContextProcessor {
	boolean parent = false;

	public WhileProcessor(ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeIndex) throws AppException, BusinessException, IOException {
		String loopIndexValue = "";
		String[] loopIndexArray = null;
		Map<String, Object> returnMap = null;
		Map<String, VariableVO> variableMap = null;
		VariableVO appIteratorVariableVO = null;
		AppIterator appIterator = null;
		Map<String, Object> appIteratorMap = null;
		WhileVO whileVO = null;
		List<AppVO> activityList = null;
		Map<String, VariableVO> childVariableVOMap = null;
		List<String> loopIndexList = null;
		List<String> list = null;
		String currProcess = null;
		Map<String, String> pausedLoopIndices = null;
		Map<Integer, String> sequenceMap = null;
		try {
			returnMap = new HashMap<>();
			// Status starts true, so a loop whose body never runs reports success.
			returnMap.put("status", true);
			sequenceMap = new HashMap<>();
			if (!isLooped)
				setCurrentProcess(object, index, resumeIndex);
			// Open a new nesting level in the loop index; it is removed again when the loop ends
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			loopIndexValue = loopIndexList.get(index);
			// For example "1_2" becomes "1_2_0"; the new segment is bumped to 1 before the first
			// pass, so passes count from 1.
			loopIndexValue = loopIndexValue + "_0";
			loopIndexList.set(index,loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			whileVO = (WhileVO) object;
			// The body activities always run with isLooped false, whatever flag this loop was
			// called with.
			isLooped = false;
			activityList = whileVO.getActivityList();
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			currProcess = list.get(index);
			if (whileVO.getType() != null && whileVO.getType().equals(WhileTypeEnum.APP_ITERATOR.toString())) {
				variableMap = getVariableMap();
				appIteratorVariableVO = variableMap.get(whileVO.getAppIteratorVariable());
				if (appIteratorVariableVO.getValue() != null && !appIteratorVariableVO.getValue().equals("null"))
					appIterator = (AppIterator) appIteratorVariableVO.getValue();
				// A SEQUENCE_MAP entry at resumeIndex means a paused pass is being resumed, so the
				// element saved at pause time is reused instead of pulling a new one, and the
				// interrupted element is not skipped.
				if (sequenceMap.get(resumeIndex) != null)
					appIteratorMap = (Map<String, Object>) ((List<?>) getContext().getAttribute("APP_ITERATOR_MAP"))
							.get(index);
				else if (appIterator != null)
					appIteratorMap = appIterator.next();
				while (appIteratorMap != null) {
					workflowLogger.writeDeepLog("loopIndexList.get(index).." +loopIndexValue);
					// On a fresh pass the last segment is bumped, so "1_2_3" becomes "1_2_4".
					if (sequenceMap.get(resumeIndex) == null) {
						loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
						loopIndexValue = loopIndexList.get(index);
						loopIndexArray = loopIndexValue.split("_");
						loopIndexArray[loopIndexArray.length-1] =String.valueOf(Integer.parseInt(loopIndexArray[loopIndexArray.length-1])+1);
						loopIndexValue = String.join("_",loopIndexArray);
						loopIndexList.set(index,loopIndexValue);
						getContext().setAttribute("LOOP_INDEX", loopIndexList);
					} else {
						// When resuming, the index saved under the process name from
						// RESUME_PROCESS is restored and then removed, so it is applied only once.
						List<String> resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
						currProcess = resumeList.get(resumeIndex);
						pausedLoopIndices = (Map<String, String>) getContext().getAttribute("PAUSED_LOOP_INDICES");
						loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
						loopIndexList.set(index, pausedLoopIndices.get(currProcess));
						getContext().setAttribute("LOOP_INDEX", loopIndexList);
						pausedLoopIndices.remove(currProcess);
					}
					// The stop list is checked once per pass, so a stop takes effect between
					// passes rather than in the middle of the body.
					if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_" + getContext().getAttribute("ORG_ID").toString()
							+ "_" + getContext().getAttribute("EXEC_ID").toString())) {
						workflowLogger.writeLine("Terminated");
						break;
					}
					variableMap = getVariableMap();
					appIteratorVariableVO = variableMap.get(whileVO.getAppIteratorVariable());
					childVariableVOMap = appIteratorVariableVO.getChildVariableVOMap();
					// Each child variable takes whatever the current element holds under that
					// variable's name.
					for (VariableVO variableVO : childVariableVOMap.values())
						variableVO.setValue(appIteratorMap.get(variableVO.getVariableName()));
					returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
					workflowLogger
							.writeDeepLog("ReturnMap (APP_ITERATOR) from 'executeTaskList' Method of WhileProcessor: "
									+ returnMap);
					if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
						((List) getContext().getAttribute("APP_ITERATOR_MAP")).set(index, appIteratorMap);
						break;
					}
					workflowLogger.writeLine("CURR_PROCESS : " + currProcess);
					// CURR_PROCESS at index is reset to the name captured for this loop before
					// moving to the next element.
					list.set(index, currProcess);
					getContext().setAttribute("CURR_PROCESS", list);
					// The loop ends when next() returns null.
					appIteratorMap = appIterator.next();
				}
				returnMap.put("status", true);
			} else if (whileVO.getType() != null && whileVO.getType().equals(WhileTypeEnum.STANDARD.toString())) {
				ConditionParser conParser = new ConditionParser();
				// The condition is evaluated against a freshly read variable map on every pass, so
				// changes the body makes to variables can end the loop.
				while (conParser.parseCondition(whileVO.getCondition(), getVariableMap(), workflowLogger)) {
					if (sequenceMap.get(resumeIndex) == null) {
						loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
						loopIndexValue = loopIndexList.get(index);
						loopIndexArray = loopIndexValue.split("_");
						loopIndexArray[loopIndexArray.length-1] = String.valueOf(Integer.parseInt(loopIndexArray[loopIndexArray.length-1])+1);
						loopIndexValue = String.join("_",loopIndexArray);
						loopIndexList.set(index, loopIndexValue);
						getContext().setAttribute("LOOP_INDEX", loopIndexList);
					} else {
						List<String> resumeList = (List<String>) getContext().getAttribute("RESUME_PROCESS");
						currProcess = resumeList.get(resumeIndex);
						pausedLoopIndices = (Map<String, String>) getContext().getAttribute("PAUSED_LOOP_INDICES");
						loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
						loopIndexList.set(index, pausedLoopIndices.get(currProcess));
						getContext().setAttribute("LOOP_INDEX", loopIndexList);
						pausedLoopIndices.remove(currProcess);
					}
					if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_" + getContext().getAttribute("ORG_ID").toString()
							+ "_" + getContext().getAttribute("EXEC_ID").toString())) {
						workflowLogger.writeLine("Terminated");
						break;
					}
					returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
					workflowLogger
							.writeDeepLog("ReturnMap (STANDARD) from 'executeTaskList' Method of WhileProcessor: "
									+ returnMap);
					// The STANDARD loop stops on a failed pass as well as on a pause, while the
					// APP_ITERATOR loop stops only on a pause.
					if ((returnMap != null && !(boolean) returnMap.get("status"))
							|| (returnMap != null && returnMap.containsKey("isPaused")
									&& (boolean) returnMap.get("isPaused")))
						break;
					list.set(index, currProcess);
					getContext().setAttribute("CURR_PROCESS", list);
				}
			}
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
				loopIndexValue = loopIndexList.get(index);
				pausedLoopIndices = (Map<String, String>) getContext().getAttribute("PAUSED_LOOP_INDICES");
				// The paused index is stored under currProcess; on a resume that name came from
				// RESUME_PROCESS, so the same key is looked up next time.
				pausedLoopIndices.put(currProcess, loopIndexValue);
				getContext().setAttribute("PAUSED_LOOP_INDICES", pausedLoopIndices);
			}
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			loopIndexValue = loopIndexList.get(index);
			loopIndexArray = loopIndexValue.split("_");
			// Dropping this loop's segment turns "1_2_4" back into "1_2", restoring the enclosing
			// level's index whether the loop finished or paused.
			loopIndexArray = (String[]) ArrayUtils.remove(loopIndexArray,loopIndexArray.length-1);
			loopIndexValue = String.join("_",loopIndexArray);
			loopIndexList.set(index, loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			workflowLogger.writeLine("WhileProcessor -- activityComplete -- Start");
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused"))
				workflowLogger.writeDeepLog("Status of activityExecutionEO from WhileProcessor : PAUSED");
			else
				workflowLogger.writeDeepLog("Status of activityExecutionEO from WhileProcessor : COMPLETED");
			workflowLogger.writeLine("WhileProcessor -- activityComplete -- End");
		} catch (Exception exception) {
			exception.printStackTrace();
			// A false status tells the caller that the loop failed.
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}
}
