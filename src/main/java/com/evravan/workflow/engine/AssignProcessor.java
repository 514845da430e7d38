/*
 * Runs an assign step: each copy entry, in list order, sets a target variable's value either from
 * another variable or from the literal "from" string. Targets are looked up by exact name in the
 * variable map, while sources go through getVariableVO, which also resolves a child of a two-part
 * parent name. The result carries status true on success and false once any copy fails; copies
 * made before a failure stay applied.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignProcessor extends ContextProcessor {

	public AssignProcessor(final ContextContract context) {
		super(context);
	}

	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index,
			int resumeIndex) throws IOException {
		Map<String, Object> returnMap = null;
		VariableVO toVariableVO = null;
		int incr = 1;
		try {
			returnMap = new HashMap<String, Object>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			if(!isLooped) {
				setCurrentProcess(object, index, resumeIndex);
			}

			AssignVO assignVO = (AssignVO) object;
			Map<String, VariableVO> variableMap = getVariableMap();

			List<CopyVO> copyList = assignVO.getCopyList();
			Object assignValue = null;
			workflowLogger.writeLine("copyList size: " + copyList.size());

			// a "from" value starting with "@" refers to a variable, otherwise it is a literal
			for (CopyVO copyVO : copyList) {
				workflowLogger.writeLine("TO:" + incr + " " + copyVO.getTo());
				workflowLogger.writeLine("FROM:" + incr + " " + copyVO.getFrom());
				// A target missing from the map gives null here, and setValue then fails into the
				// catch with status false.
				toVariableVO = variableMap.get(copyVO.getTo());
				if (copyVO.getFrom().startsWith("@")) {
					// The whole from string, "@" included, is the lookup key.
					VariableVO fromVariableVO = getVariableVO(copyVO.getFrom(), variableMap);
					assignValue = fromVariableVO.getValue();
				} else {
					assignValue = copyVO.getFrom();
				}
				toVariableVO.setValue(assignValue);
				workflowLogger.writeLine("copyVO.getTo() : " + assignValue);
				incr++;
			}
			
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			workflowLogger.writeLine("Assign " + list.get(index));

			if (returnMap != null && returnMap.containsKey("isPaused") && (Boolean) returnMap.get("isPaused")) {
				workflowLogger.writeDeepLog("Status of activityExecutionEO from AssignProcessor : PAUSED");
			} else {
				workflowLogger.writeDeepLog("Status of activityExecutionEO from AssignProcessor : COMPLETED");
			}
			returnMap.put("status", true);
			return returnMap;
		} catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");

			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}

		return returnMap;
	}

	public VariableVO getVariableVO(String variableHierarchy, Map<String, VariableVO> variableMap) {
		VariableVO variableVO = null;
		String[] variableSplits = null;
		try {
			variableVO = variableMap.get(variableHierarchy);
			// not found directly: resolve "a.b.child" through the child map of "a.b"
			if (variableVO == null) {
				variableSplits = variableHierarchy.split("\\.");
				variableVO = variableMap.get(variableSplits[0] + "." + variableSplits[1]);
				variableVO = variableVO.getChildVariableVOMap().get(variableSplits[2]);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return variableVO;

	}
}
