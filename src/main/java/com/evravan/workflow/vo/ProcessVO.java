/*
 * Top-level process definition with a name, an ordered AppVO activity list and a map of VariableVO
 * entries keyed by string. Unlike the step classes, it implements Serializable directly rather
 * than extending SequenceVO.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ProcessVO implements Serializable {
	private static final long serialVersionUID = -498562797541723913L;
	private String name;
	/**
	 * Starts empty, while variableMap starts null.
	 */
	private List<AppVO> activityList = new LinkedList<>();
	private Map<String, VariableVO> variableMap;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public List<AppVO> getActivityList() {
		return this.activityList;
	}

	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}

	public Map<String, VariableVO> getVariableMap() {
		return this.variableMap;
	}

	public void setVariableMap(final Map<String, VariableVO> variableMap) {
		this.variableMap = variableMap;
	}
}
