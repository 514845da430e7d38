package com.evravan.workflow.contract;

import com.evravan.core.vo.ParameterVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Methods are identified by an int id here, not a name as in the data-flow contract.
 */
public interface SpringActivityContract {
	public Map<String, ParameterVO> getInputParamStructure(int methodId);

	public Map<String, ParameterVO> getOutputParamStructure(int methodId);

	public HashMap<String, Object> execute(HashMap<String, Object> inputMap);
}
