package com.evravan.workflow.engine;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

/**
 *	 ConditionParser Class. It is used to evaluate the condition against the variable values.
 *
 */
public class ConditionParser {
	
	/**
	 * This method is used to evaluate the condition against the variable values.
	 * @param conditionString
	 * @param variableMap
	 * @param workflowLogger
	 * @return boolean
	 * @throws IOException
	 */
	public boolean parseCondition(String conditionString, Map<String, VariableVO> variableMap, AppLogger workflowLogger)
			throws IOException {
		JexlEngine engine = new JexlEngine();
		// create a context and add data
		MapContext context = new MapContext();
		VariableVO variableVO = null;
		String varName = null;
		// split the variables 
		String[] variableNames = conditionString.split(";");
		conditionString = conditionString.replaceAll(";", "");
		String frameConditionString = conditionString;
		// create an expression based on condition string
		Expression expression = engine.createExpression(conditionString);
		if (variableNames != null && variableNames.length > 0) {
			// get the values for the variables in the condition string
			for (int i = 0; i < variableNames.length; i++) {
				varName = "@" + variableNames[i].substring(variableNames[i].indexOf("@") + 1);
				variableVO = variableMap.get(varName);
				if (variableVO != null) {
					context.set(variableVO.getVariableName(), variableVO.getValue());
					if (variableVO.getValue() != null) {
						frameConditionString = frameConditionString.replace(varName, variableVO.getValue().toString());
					}
				}
			}
		}
		if (workflowLogger != null) {
			workflowLogger.writeLine("Condition :" + conditionString);
			workflowLogger.writeLine("Values for  Given Condition :" + frameConditionString);
		}
		return (Boolean) expression.evaluate(context);
	}
	/**
	 * This method is used to evaluate the condition against the variable values.
	 * 
	 * @param conditionString
	 * @param variableMap
	 * @return boolean
	 * @throws IOException
	 */
	public boolean parseCondition(String conditionString, Map<String, VariableVO> variableMap)
			throws IOException {
		return parseCondition(conditionString, variableMap, null);
	}
	public static void main(String[] args) throws IOException {
		String con = "";
		ConditionParser conditionParser = new ConditionParser();

		Map<String, VariableVO> variableMap = new LinkedHashMap<String, VariableVO>();
		VariableVO variableVO = new VariableVO();
		variableVO.setVariableName("@LDR_LOADERS_23173_recordsForDataLoading");
		variableVO.setValue(null);
		variableMap.put(variableVO.getVariableName(), variableVO);

		variableVO = new VariableVO();
		variableVO.setVariableName("@Game");
		variableVO.setValue("Delta");
		variableMap.put(variableVO.getVariableName(), variableVO);

		variableVO = new VariableVO();
		variableVO.setVariableName("@Value");
		variableVO.setValue("Delta");
		variableMap.put(variableVO.getVariableName(), variableVO);

		con = "'Y'!='Y'";
		
		System.out.println(conditionParser.parseCondition(con, variableMap));
	}

}
