/*
 * Else branch referenced by IfVO, holding its activities as a list of AppVO.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public final class ElseVO extends SequenceVO {
	private static final long serialVersionUID = -8179747807162797081L;
	/**
	 * Starts as an empty list, so the getter never returns null unless null is passed to the
	 * setter.
	 */
	private List<AppVO> activityList = new LinkedList<>();

	public List<AppVO> getActivityList() {
		return this.activityList;
	}
	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}
}
