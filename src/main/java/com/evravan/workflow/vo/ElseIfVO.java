package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

/**
 * One elseif branch of an if. The activity list starts empty because the parser adds to it
 * without setting it.
 */
public final class ElseIfVO extends SequenceVO {
	private static final long serialVersionUID = -8356479913885248976L;
	private String condition;
	private List<AppVO> activityList = new LinkedList<AppVO>();

	public String getCondition() {
		return this.condition;
	}

	public void setCondition(final String condition) {
		this.condition = condition;
	}

	public List<AppVO> getActivityList() {
		return this.activityList;
	}
}
