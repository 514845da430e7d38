/*
 * Conditional step holding a condition string, the AppVO activities for that branch, an optional
 * list of ElseIfVO branches and an ElseVO.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public final class IfVO extends SequenceVO {
	private static final long serialVersionUID = -4952459136794747443L;

	/**
	 * Kept as raw text; it is neither parsed nor checked here.
	 */
	private String condition;
	/**
	 * Starts empty, while elseIfList and elseVO start null, so callers must null-check those two.
	 */
	private List<AppVO> activityList = new LinkedList<>();
	private List<ElseIfVO> elseIfList;
	private ElseVO elseVO;

	public String getCondition() {
		return this.condition;
	}
	public void setCondition(final String condition) {
		this.condition = condition;
	}
	public List<AppVO> getActivityList() {
		return this.activityList;
	}
	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}
	public List<ElseIfVO> getElseIfList() {
		return this.elseIfList;
	}
	public void setElseIfList(final List<ElseIfVO> elseIfList) {
		this.elseIfList = elseIfList;
	}
	public ElseVO getElseVO() {
		return this.elseVO;
	}
	public void setElseVO(final ElseVO elseVO) {
		this.elseVO = elseVO;
	}

}
