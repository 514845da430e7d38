/*
 * Declares a single lookup that returns nested String maps of parameter structure for a class name
 * and a data-flow name, or throws AppException.
 */
package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;

import java.util.Map;

public interface DataFlowActivityParamsContract {
	public Map<String, Map<String, String>> getParamStruture(String className, String dataFlowName) throws AppException;
}
