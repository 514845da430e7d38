/*
 * A test bean that describes one input, qty, and one output, total, for any method id. It prices
 * an order as three times the quantity followed by the unit, records calls in a shared list, and
 * has two methods that always throw so tests can check failed runs.
 */
package com.evravan.workflow.action;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.evravan.core.vo.ParameterVO;
import com.evravan.workflow.contract.SpringActivityContract;

/** A bean an application offers to workflow steps: prices an order and records the calls made to it. */
public class OrderBean implements SpringActivityContract {

	/**
	 * Static, so every instance adds to the one list the tests read; it is never cleared.
	 */
	static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	@Override
	public Map<String, ParameterVO> getInputParamStructure(int methodId) {
		return structure("qty");
	}

	@Override
	public Map<String, ParameterVO> getOutputParamStructure(int methodId) {
		return structure("total");
	}

	private static Map<String, ParameterVO> structure(String name) {
		ParameterVO parameterVO = new ParameterVO();
		parameterVO.setParameterName(name);
		Map<String, ParameterVO> map = new LinkedHashMap<String, ParameterVO>();
		map.put(name, parameterVO);
		return map;
	}

	@Override
	public HashMap<String, Object> execute(HashMap<String, Object> inputMap) {
		HashMap<String, Object> outputMap = new HashMap<String, Object>();
		// qty is read through toString, so "4" and 4 both work. With unit "boxes", 4*3 gives "12
		// boxes"; a missing unit yields "12 null".
		outputMap.put("total", Integer.parseInt(inputMap.get("qty").toString()) * 3 + " " + inputMap.get("unit"));
		outputMap.put("status", "DONE");
		return outputMap;
	}

	public void record(String first, String second) {
		CALLS.add(first + "/" + second);
	}

	public HashMap<String, Object> refuse(HashMap<String, Object> inputMap) {
		throw new IllegalStateException("no price for " + inputMap.get("qty"));
	}

	public void reject(String first, String second) {
		throw new IllegalStateException("cannot record " + first + "/" + second);
	}
}
