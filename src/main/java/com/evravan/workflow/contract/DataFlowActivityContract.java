package com.evravan.workflow.contract;

import java.util.HashMap;
import java.util.Map;

/**
 * Input structure depends on a method name; output structure takes no method argument.
 */
public interface DataFlowActivityContract {
	public Map<String, String> getInputParamStructure(String methodName);

	public Map<String, String> getOutputParamStructure();

	/**
	 * Declares no checked exceptions, unlike the Spring and params contracts.
	 */
	public HashMap<String, Object> execute(HashMap<String, Object> inputMap);
}
