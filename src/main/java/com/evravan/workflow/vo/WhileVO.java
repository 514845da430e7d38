/*
 * Step holding a condition string, an AppVO activity list, a type string and an iterator variable
 * name.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public final class WhileVO extends SequenceVO {
	private static final long serialVersionUID = -4551123588770334111L;
	/**
	 * Raw text; nothing parses or evaluates it here.
	 */
	private String condition;
	/**
	 * Starts empty, while the string fields start null.
	 */
	private List<AppVO> activityList = new LinkedList<>();
	private String type;
	/**
	 * Stored apart from the condition; nothing here links the two.
	 */
	private String appIteratorVariable;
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
	public String getType() {
		return this.type;
	}
	public void setType(final String type) {
		this.type = type;
	}
	public String getAppIteratorVariable() {
		return this.appIteratorVariable;
	}
	public void setAppIteratorVariable(final String appIteratorVariable) {
		this.appIteratorVariable = appIteratorVariable;
	}
}
