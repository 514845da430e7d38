package com.evravan.workflow.contract;

import java.util.HashMap;
import java.util.Map;

/**
 * Input structure depends on a data-flow name; output structure takes no argument.
 */
public interface DataFlowActivityContract {
	public Map<String, String> getInputParamStructure(String dataFlowName);

	public Map<String, String> getOutputParamStructure();

	/**
	 * Declares no checked exceptions, unlike the Spring and params contracts.
	 */
	public HashMap<String, Object> execute(HashMap<String, Object> inputMap);
}
