/*
 * Ordered list of activities, used as the entries of ParallelizeVO's series list.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public final class SeriesVO extends SequenceVO {
	private static final long serialVersionUID = 3405975605865878403L;
	/**
	 * Starts empty, so the getter returns a list until null is set.
	 */
	private List<AppVO> activityList = new LinkedList<>();

	public List<AppVO> getActivityList() {
		return this.activityList;
	}

	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}

}
