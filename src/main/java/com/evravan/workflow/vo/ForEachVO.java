package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

/**
 * A counted loop. startValue, endValue and incrValue name process variables whose values must
 * parse as int. The activity list starts empty because the parser adds to it without setting it.
 */
public final class ForEachVO extends SequenceVO {
	private static final long serialVersionUID = 6174469537726283061L;
	private String startValue;
	private String endValue;
	private String incrValue;
	private List<AppVO> activityList = new LinkedList<AppVO>();

	public String getStartValue() {
		return this.startValue;
	}

	public void setStartValue(final String startValue) {
		this.startValue = startValue;
	}

	public String getEndValue() {
		return this.endValue;
	}

	public void setEndValue(final String endValue) {
		this.endValue = endValue;
	}

	public String getIncrValue() {
		return this.incrValue;
	}

	public void setIncrValue(final String incrValue) {
		this.incrValue = incrValue;
	}

	public List<AppVO> getActivityList() {
		return this.activityList;
	}
}
