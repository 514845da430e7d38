package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

/**
 * A loop whose condition is checked after each pass. The activity list starts empty because the
 * parser adds to it without setting it.
 */
public final class DoWhileVO extends SequenceVO {
	private static final long serialVersionUID = 6686437729333118086L;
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
