/*
 * Chooses one branch of an if, else-if, else structure by evaluating conditions with
 * ConditionParser against the current variable map, then runs that branch's activities through
 * executeTaskList and returns the resulting map. The if branch is tested first. If it is false,
 * else-ifs are tested in list order, and the first matching else-if that has activities runs and
 * returns at once. A matching else-if with no activities ends nothing: later else-ifs are still
 * tested, and the else branch still runs afterwards. For example, with a false if, a true but
 * empty else-if and an else present, the else activities run. Failures in any step are caught and
 * reported as status false.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.IfVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IfProcessor extends ContextProcessor {
	public IfProcessor(ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeIndex) throws AppException, BusinessException, IOException {
		boolean status = false;
		ConditionParser conditionParser = new ConditionParser();
		Map<String, Object> returnMap = null;
		try {
			returnMap = new HashMap<String, Object>();
			// These defaults are returned when no condition matches and there is no else branch,
			// so the status is true.
			returnMap.put("status", true);
			returnMap.put("isPaused", false);

			if (!isLooped) {
				setCurrentProcess(object, index, resumeIndex);
			}

			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			workflowLogger.writeLine("If Processor: " + list.get(index));

			IfVO ifVO = (IfVO) object;
			List<AppVO> activityList = null;
			// When this branch runs, its map replaces the defaults, and the else-if and else
			// branches are skipped entirely.
			if (conditionParser.parseCondition(ifVO.getCondition(), getVariableMap(), workflowLogger)) {
				workflowLogger.writeLine("Inside -- IF condition");
				activityList = ifVO.getActivityList();
				returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
				workflowLogger
						.writeDeepLog("ReturnMap (if part) from 'executeTaskList' Method of 'IfProcessor' : " + returnMap);
				// A failed if branch returns its map at once. A successful one falls through to
				// the pause check and return at the end.
				if (returnMap != null && (!(boolean) returnMap.get("status"))) {
					return returnMap;
				}
				
			} else {
				List<ElseIfVO> lst = ifVO.getElseIfList();

				if (lst != null) {
					workflowLogger.writeLine("Inside -- Else IF condition");
					for (ElseIfVO elseIfVO : lst) {
						// Each else-if re-reads the variable map, so each condition sees the
						// current variable values.
						if (conditionParser.parseCondition(elseIfVO.getCondition(), getVariableMap(), workflowLogger)) {
							if (!isLooped) {
								// The current process is recorded for any matching else-if, even
								// one whose activity list is empty and therefore skipped.
								setCurrentProcess(elseIfVO, index, resumeIndex);
							}
							
							// A matching branch without activities falls through to the next one
							activityList = elseIfVO.getActivityList();
							if (activityList != null && activityList.size() > 0) {
								returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
								workflowLogger.writeDeepLog(
										"ReturnMap (else if part) from 'executeTaskList' Method of 'IfProcessor' : "
												+ returnMap);
								if (returnMap != null && returnMap.containsKey("isPaused")
										&& (boolean) returnMap.get("isPaused")) {
									workflowLogger.writeDeepLog("Status of activityExecutionEO from IfProcessor : PAUSED");
									return returnMap;
								}
								workflowLogger
										.writeDeepLog("Status of activityExecutionEO from IfProcessor : COMPLETED");
								return returnMap;
							}
						}
					}
				}
				// Reached when no else-if ran activities: none matched, all matches were empty, or
				// the list was null.
				ElseVO elseVO = ifVO.getElseVO();
				if (elseVO != null) {
					if (!isLooped) {
						setCurrentProcess(elseVO, index, resumeIndex);
					}
					workflowLogger.writeLine("Inside -- Else condition");
					activityList = elseVO.getActivityList();
					if (activityList != null && activityList.size() > 0) {
						returnMap = executeTaskList(activityList, isLooped, workflowLogger, index, resumeIndex);
						workflowLogger
								.writeDeepLog("ReturnMap (else part) from 'executeTaskList' Method of 'IfProcessor' : "
										+ returnMap);
					} else {
						// With an empty else, the default map is still in use, so status stays
						// true.
						returnMap.put("status", true);
					}
				}

			}
			// This check only picks the log line; the same map is returned either way.
			if (returnMap != null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused")) {
				workflowLogger.writeDeepLog("Status of activityExecutionEO from IfProcessor : PAUSED");
			} else {
				workflowLogger.writeDeepLog("Status of activityExecutionEO from IfProcessor : COMPLETED");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Exceptions, including condition parsing errors, are not rethrown; the caller sees
			// status false in the map built so far.
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;

	}

}
