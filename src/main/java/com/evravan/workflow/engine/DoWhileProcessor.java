/*
 * Runs a do-while step: its child list goes through executeTaskList, then runs again while
 * ConditionParser finds the step's condition true against the context variables. It opens a new
 * counter level in LOOP_INDEX for its nesting slot, raises it on each pass and removes it on exit.
 * When a pass pauses, the counter is saved in PAUSED_LOOP_INDICES under the loop's process path
 * and restored from there on resume, so numbering carries on. A stop request, child failure or
 * pause ends the loop early.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.DoWhileVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 *	DoWhileProcessor Class which extends ContextProcessor Class. It is used to execute both
 *  task and sub tasks and re-run whenever the condition evaluates to true. The execution is repeated till the desired condition evaluates to false.
 *
 */
public class DoWhileProcessor extends ContextProcessor {
	/**
	 * Constructor for DoWhileProcessor Class.
	 * @param context
	 */
	public DoWhileProcessor(ContextContract context) {
		super(context);
	}
	/**
	 * This method is used to do certain task and re-run whenever the condition evaluates to true. The execution is repeated till the desired condition evaluates to false.
	 * @param object
	 * @param isLooped 
	 * @param workflowLogger
	 * @param index
	 * @param resumeIndex
	 * @return returnMap
	 * @throws AppException,BusinessException,IOException
	 */
	@Override
	public Map<String, Object> process(Object object ,boolean isLooped,AppLogger workflowLogger,int index,int resumeIndex) throws AppException, BusinessException, IOException {
		Map<String,Object> returnMap = null;//Return map object
		String currProcess =null;
		List<String> list = null;
		List<String> loopIndexList = null;
		String loopIndexValue = "";
		String[] loopIndexArray = null;
		Map<String, String> pausedLoopIndices = null;
		Map<Integer, String> sequenceMap = null;
		try{
			sequenceMap = new HashMap<Integer, String>();
			returnMap = new HashMap<String, Object>();
			returnMap.put("status", false);
			if(!isLooped){
				// When isLooped is true the path is left as the caller set it.
				setCurrentProcess(object, index, resumeIndex);	
			}
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			loopIndexValue = loopIndexList.get(index);
			// Opens this loop's counter level, e.g. "2" becomes "2_0"; the first normal pass
			// raises it to "2_1".
			loopIndexValue += "_0";
			loopIndexList.set(index, loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			DoWhileVO doWhileVO = (DoWhileVO)object;
			List<AppVO> activityList = doWhileVO.getActivityList();
			list = (List<String>)getContext().getAttribute("CURR_PROCESS");
			// The loop's own path, which keys the saved counter if the first pass pauses.
			currProcess = list.get(index);
			workflowLogger.writeLine("Do While: " + list.get(index)); 
			ConditionParser conParser = new ConditionParser();
			// Each pass runs its children with isLooped false, so each child records its own path.
			isLooped = false;
			do {
				// Checked before each pass, so a stop request ends the loop without running the
				// children again.
				if(WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_"+getContext().getAttribute("ORG_ID").toString()+"_"+getContext().getAttribute("EXEC_ID").toString())){
					workflowLogger.writeLine("Terminated");
					break;
				}
				sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
				if(sequenceMap.get(resumeIndex)==null){
					loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
					loopIndexValue = loopIndexList.get(index);
					loopIndexArray = loopIndexValue.split("_");
					// Normal pass: the last segment is raised, "2_1" becoming "2_2", so each pass
					// has its own index.
					loopIndexArray[loopIndexArray.length-1] = String.valueOf(Integer.parseInt(loopIndexArray[loopIndexArray.length-1])+1);
					loopIndexValue = String.join("_", loopIndexArray);
					loopIndexList.set(index, loopIndexValue);
					getContext().setAttribute("LOOP_INDEX", loopIndexList);
				}else{
					List<String> resumeList = (List<String>)getContext().getAttribute("RESUME_PROCESS");
					currProcess = resumeList.get(resumeIndex);
					pausedLoopIndices = (Map<String, String>) getContext().getAttribute("PAUSED_LOOP_INDICES");
					loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
					// Resume pass: the counter saved at the pause replaces the "_0" level opened
					// above and is not raised. Its entry is then removed, so later passes count on
					// from it; the resume path must match the key used when saving.
					loopIndexList.set(index, pausedLoopIndices.get(currProcess));
					getContext().setAttribute("LOOP_INDEX", loopIndexList);
					pausedLoopIndices.remove(currProcess);
				}
				returnMap = executeTaskList(activityList, isLooped, workflowLogger,index,resumeIndex);
				workflowLogger.writeDeepLog("ReturnMap from 'executeTaskList' Method of DoWhileProcessor: "+returnMap);
				if((returnMap != null && returnMap.containsKey("status") && !(Boolean) returnMap.get("status"))||(returnMap != null && returnMap.containsKey("isPaused") 
						&& (Boolean) returnMap.get("isPaused"))){
					// A failed or paused pass ends the loop before the condition is checked again.
					break;
				}
				// Cuts the last child's "_<n>" to put back this loop's own process entry, which also
				// keys a pause in the next pass.
				list = (List<String>)getContext().getAttribute("CURR_PROCESS");
				currProcess = list.get(index);
				currProcess = currProcess.substring(0,currProcess.lastIndexOf("_"));
				workflowLogger.writeDeepLog("CurrProcess from DoWhileProcessor : "+currProcess);
				list.set(index, currProcess);
				getContext().setAttribute("CURR_PROCESS", list);
			} while (conParser.parseCondition(doWhileVO.getCondition(), this.getVariableMap(), workflowLogger));
			if(returnMap != null && returnMap.containsKey("isPaused") && (Boolean) returnMap.get("isPaused")){
				loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
				loopIndexValue = loopIndexList.get(index);
				pausedLoopIndices = (Map<String, String>) getContext().getAttribute("PAUSED_LOOP_INDICES");
				// Saves e.g. "2_2" under the loop's path, so a resumed run continues pass 2
				// instead of starting at 1.
				pausedLoopIndices.put(currProcess, loopIndexValue);
				getContext().setAttribute("PAUSED_LOOP_INDICES", pausedLoopIndices);
			}
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			loopIndexValue = loopIndexList.get(index);
			loopIndexArray = loopIndexValue.split("_");
			// Closes this loop's counter level, "2_3" becoming "2", which restores the enclosing
			// value whether the loop ended or paused.
			loopIndexArray = (String[]) ArrayUtils.remove(loopIndexArray, loopIndexArray.length-1);
			loopIndexValue = String.join("_", loopIndexArray);
			loopIndexList.set(index, loopIndexValue);
			getContext().setAttribute("LOOP_INDEX", loopIndexList);
			workflowLogger.writeLine("DoWhileProcessortart -- activityComplete --Start");
			if(returnMap != null && returnMap.containsKey("isPaused") && (Boolean) returnMap.get("isPaused")){
				workflowLogger.writeDeepLog("Status of activityExecutionEO from WhileProcessor : PAUSED");
			}else{
				workflowLogger.writeDeepLog("Status of activityExecutionEO from WhileProcessor : COMPLETED");
			}
			workflowLogger.writeLine("DoWhileProcessor -- activityComplete --End");
		}catch(Exception exception){
			exception.printStackTrace();
			// Any exception, including a failing condition, reports status false.
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}
}
