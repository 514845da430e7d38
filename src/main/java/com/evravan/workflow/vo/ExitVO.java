/*
 * Exit step holding a list of AppVO activities.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public class ExitVO extends SequenceVO {
	private static final long serialVersionUID = 216345737947900655L;
	/**
	 * Starts empty rather than null; the setter replaces the list by reference.
	 */
	private List<AppVO> activityList = new LinkedList<>();

	public List<AppVO> getActivityList() {
		return this.activityList;
	}

	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}
}
