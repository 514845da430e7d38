/*
 * Runs a workflow step that calls a named method with one HashMap of inputs. The target is either
 * a bean fetched from another node through NodeContext or a new local instance created by
 * reflection. Inputs come from the action's parameter map, with "@" references resolved against
 * the context's VARIABLES map; activity-sourced parameter variables are wrapped as ParameterVO.
 * Reference id, reference type and execution id are added to each input map. The returned map is
 * copied into variables named by the action's output map, and a returned "status" entry becomes
 * objetStatus.
 */
package com.evravan.workflow.action;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.base.constants.BaseConstants;
import com.evravan.core.vo.ParameterVO;
import com.evravan.workflow.contract.ActionContract;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.enumeration.VariableSourceTypeEnum;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.MethodUtils;

/**
 * SpringIntegrationAction : To Define how to do Spring Integration Action
 * 
 *
 */
public class SpringIntegrationAction implements ActionContract{
	/**
	 * Runs a named method either on a bean from another node or on a locally created instance.
	 * Named outputs are copied back into workflow variables. Returns null when the object has no
	 * dot, otherwise a map holding "status" and possibly "objetStatus". A failed call answers status
	 * false and objetStatus "ERROR".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> doAction(ContextContract context, ActionVO actionVO, AppLogger workflowLogger, int index,
			String activityExecutionId) throws IOException {
		// Define Variable Declaration
		String object = actionVO.getObject();
		String className = null;
		String methodName = null;
		Object clzObj = null;
		Object rmiClzObj = null;
		Object outputValue = null;
		Map<String, String> paramMap = actionVO.getMethodParamMap();
		Map<String, String> outputMap = actionVO.getOutputParamMap();
		Map<String, VariableVO> variableMap = null;
		Map<String, Object> returnMap = null;
		variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
		HashMap<String, Object> inputParameter = new HashMap<>();
		HashMap<String, Object> outputValueMap = null;
		VariableVO variableVO = null;
		ParameterVO parameterVO = null;

		// Without a dot, returnMap stays null and that null is returned; the finally block only
		// runs inside this branch.
		if (object.indexOf(".") != -1) {
			className = object.substring(0, object.lastIndexOf("."));
			methodName = object.substring(object.lastIndexOf(".") + 1);
			try {
				// Created first inside the try so the catch and finally blocks have a map to write
				// status into.
				returnMap = new HashMap<>();
				workflowLogger.writeLine("SpringIntegrationAction -- Started");
				if (paramMap != null) {
					workflowLogger.writeLine("<font color='Green'><b> Input Params : </b></font> ");
					for (Map.Entry<String, String> methodParams : paramMap.entrySet()) {

						// method param is variable
						if (methodParams.getValue().startsWith("@")) {
							variableVO = getVariableVO(methodParams.getValue(), variableMap);
							// A referenced variable is passed as its raw value unless it is a
							// parameter whose source type is ACTIVITY; only that case is wrapped
							// with its full metadata.
							if (!variableVO.isParameter()
									|| !variableVO.getSourceType().equals(VariableSourceTypeEnum.ACTIVITY.toString())) {
								inputParameter.put(methodParams.getKey(), variableVO.getValue());
								workflowLogger.writeLine(
										methodParams.getKey() + " = Value -> " + variableVO.getValue());
							}
							// activity parameter is passed on as a ParameterVO
							else {
								parameterVO = new ParameterVO();
								parameterVO.setParameterName(variableVO.getVariableName());
								parameterVO.setParameterDisplayName(variableVO.getDisplayName());
								parameterVO.setDisplayStructure(variableVO.getDisplayStructure());
								parameterVO.setParameterIndex(variableVO.getParameterIndex());
								parameterVO.setDataType(variableVO.getDataType());
								parameterVO.setValueSetName(variableVO.getValueSetName());
								parameterVO.setParameterValue(variableVO.getValue());
								parameterVO.setParameterValueLabel(variableVO.getParameterValueLabel());
								parameterVO.setInputParamValueId(variableVO.getInputParamValueId());
								// The boolean mandatory flag is carried as the string "Y" or "N".
								if (variableVO.isMandatory())
									parameterVO.setIsMandatory("Y");
								else
									parameterVO.setIsMandatory("N");
								inputParameter.put(methodParams.getKey(), parameterVO);
								workflowLogger
										.writeLine(methodParams.getKey() + " = Value Label -> " + parameterVO.getParameterValueLabel()
												+ " & Value -> " + parameterVO.getParameterValue());

							}
						}
						// method param is string
						else {
							inputParameter.put(methodParams.getKey(), methodParams.getValue());
							workflowLogger
									.writeLine(methodParams.getKey() + " = Value -> " + methodParams.getValue());
						}
					}
				}

				if (inputParameter != null) {
					// The index picks this action's reference entries in the context; for index 2
					// the keys read are REFERENCE_ID_2 and REFERENCE_TYPE_2. These three puts
					// overwrite any input parameter with the same name.
					inputParameter.put("referenceId", context.getAttribute("REFERENCE_ID_" + index));
					inputParameter.put("referenceType", context.getAttribute("REFERENCE_TYPE_" + index));
					inputParameter.put("activityExecutionId", activityExecutionId);
				}
				workflowLogger.writeLine(" <font color='Green'><b> Spring Integration Process Start: </b></font>");
				workflowLogger.writeDeepLog("<font color='Green'><b> Class Name :  " + actionVO.getObject() + " </b></font> ");
				Properties appplatformProperty = BaseConstants.APPPLATFORM_PROPERTIES;
				// When node_type in the platform properties differs from the action's app short
				// code, the bean is fetched from another node by org, app short code, user and
				// bean id; otherwise the class is instantiated locally.
				if (!appplatformProperty.getProperty("node_type").equals(actionVO.getAppShortCode())) {
					// ORG_ID and USER_ID must be stored as Integer; any other type fails the cast
					// and lands in the catch block.
					int orgId = (int) context.getAttribute("ORG_ID");
					int userId = (int) context.getAttribute("USER_ID");
					workflowLogger.writeLine("RMI CALL");
					workflowLogger.writeDeepLog(" actionVO.getBeanId(): "+actionVO.getBeanId());
					workflowLogger.writeDeepLog(" actionVO.getAppShortCode(): "+actionVO.getAppShortCode());
					rmiClzObj = NodeContext.getContext(orgId, actionVO.getAppShortCode(), userId, actionVO.getBeanId());
					workflowLogger.writeLine("index: "+index +" rmi object:"+rmiClzObj.hashCode());
					// invokeExactMethod takes parameter types exactly from the argument's class,
					// so the target must declare a single HashMap parameter. Its result must be a
					// HashMap, or the cast throws.
					outputValueMap = (HashMap<String, Object>) MethodUtils.invokeExactMethod(rmiClzObj, methodName,inputParameter);
				} else {
					workflowLogger.writeLine("Reflection CALL");
					clzObj = Class.forName(className).newInstance();
					outputValueMap = (HashMap<String, Object>) MethodUtils.invokeExactMethod(clzObj, methodName,inputParameter);
				}
				workflowLogger.writeLine("<font color='Green'><b> Spring Integration End to the Process </b></font>");
			}catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
			returnMap.put("objetStatus", "ERROR");
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
			}finally {
			// Output mapping runs even after the call failed. When this block raises nothing and
			// the call did not fail, "status" is set to true.
			try{	
			// Mapping runs only when the call returned a non-empty map and the action names
			// outputs; each output entry maps a result key to a variable key.
			if (outputValueMap != null && outputValueMap.size() > 0)	
				if(outputMap != null && outputMap.size() > 0){
					workflowLogger.writeLine("<font color='Green'><b> Output Params :</b></font>");
					for (Map.Entry<String, String> outputParams : outputMap.entrySet()) {
						workflowLogger.writeLine("key ->" + outputParams.getKey());
						outputValue = outputValueMap.get(outputParams.getKey());
						// A ParameterVO result is unwrapped to its parameter value before being
						// stored.
						if (outputValue instanceof ParameterVO) {
							outputValue = ((ParameterVO) outputValueMap.get(outputParams.getKey())).getParameterValue();
						}
						// A null result leaves the variable's previous value in place, and that
						// unchanged value is what gets logged.
						if (outputValue != null) {
							variableMap.get(outputParams.getValue()).setValue(outputValue);
						}
						workflowLogger.writeDeepLog(variableMap.get(outputParams.getValue()).getVariableName() + " = Value -> "
								+ variableMap.get(outputParams.getValue()).getValue());
						// A result key "status" in any letter case copies the mapped variable's
						// value, cast to String, into objetStatus.
						if (outputParams.getKey().equalsIgnoreCase("status")) {
							String objetStatus = (String) variableMap.get(outputParams.getValue()).getValue();
							returnMap.put("objetStatus", objetStatus);
						}
					}
				}
			// putIfAbsent keeps a false status set by the catch block; if an exception leaves this
			// block before here after a successful call, status stays unset.
			returnMap.putIfAbsent("status", true);
			}catch (Exception exception) {
				exception.printStackTrace();
				workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
				workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
			}
		}
	}

		return returnMap;
	}

	
	public VariableVO getVariableVO(String variableHierarchy, Map<String, VariableVO> variableMap) {
		VariableVO variableVO = null;
		String[] variableSplits = null;
		try {
			variableVO = variableMap.get(variableHierarchy);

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
