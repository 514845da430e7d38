/*
 * Confirmation step holding a type string, an AppVO activity list and a single ActivityVO; only
 * the list starts non-null.
 */
package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

public class UserConfirmationVO extends SequenceVO {
	private static final long serialVersionUID = -7795126925557018884L;
	private String type;
	private List<AppVO> activityList = new LinkedList<>();
	/**
	 * Separate from activityList; setting one does not change the other.
	 */
	private ActivityVO activityVO;
	public ActivityVO getActivityVO() {
		return this.activityVO;
	}
	public void setActivityVO(final ActivityVO activityVO) {
		this.activityVO = activityVO;
	}
	public String getType() {
		return this.type;
	}
	public void setType(final String type) {
		this.type = type;
	}
	public List<AppVO> getActivityList() {
		return this.activityList;
	}
	public void setActivityList(final List<AppVO> activityList) {
		this.activityList = activityList;
	}
}
