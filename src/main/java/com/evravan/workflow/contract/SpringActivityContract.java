package com.evravan.workflow.contract;

import com.evravan.core.vo.ParameterVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Structures are looked up for an int org id here, not a name as in the data-flow contract.
 */
public interface SpringActivityContract {
	public Map<String, ParameterVO> getInputParamStructure(int orgId);

	public Map<String, ParameterVO> getOutputParamStructure(int orgId);

	public HashMap<String, Object> execute(HashMap<String, Object> inputMap);
}
