/*
 * Loads a data flow activity class by name through reflection and returns its input and output
 * parameter structures under the keys inputMap and outputMap. The LinkedHashMap keeps them in that
 * insertion order.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.exception.AppException;
import com.evravan.workflow.contract.DataFlowActivityContract;
import com.evravan.workflow.contract.DataFlowActivityParamsContract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches the input and output param structure of the specified flow
 * through the given data flow activity class.
 */
public final class DataFlowActivityParams implements DataFlowActivityParamsContract {

	@Override
	public Map<String, Map<String, String>> getParamStruture(String className, String dataFlowName)
			throws AppException {
		DataFlowActivityContract dataFlowContract = null;
		Map<String, Map<String, String>> paramStructureMap = null;
		try {
			paramStructureMap = new LinkedHashMap<String, Map<String,String>>(); 
			// Needs an accessible no-argument constructor. A missing class, a failed construction
			// or a class that does not implement the contract throws; the error is printed and
			// rethrown as AppException.
			dataFlowContract = (DataFlowActivityContract) Class.forName(className).newInstance();
			paramStructureMap.put("inputMap", dataFlowContract.getInputParamStructure(dataFlowName));
			paramStructureMap.put("outputMap", dataFlowContract.getOutputParamStructure());
			return paramStructureMap;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "getParamStruture", exception.getMessage(), exception);
		}
	}
}
