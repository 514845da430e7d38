package com.evravan.workflow.vo;

import com.evravan.appplatform.vo.AppVO;

import java.util.LinkedList;
import java.util.List;

/**
 * An approval node. It is a sibling of UserConfirmationVO, not a subclass, because instanceof
 * chains test the two in either order. The approval's activity is held in activityVO; the
 * activity list is never filled.
 */
public final class ApprovalVO extends SequenceVO {
	private static final long serialVersionUID = 7519892148897856091L;
	/**
	 * SINGLE, PARALLEL or HIERARCHICAL.
	 */
	private String type;
	private int level;
	private ActivityVO activityVO;
	private List<AppVO> activityList = new LinkedList<AppVO>();

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public ActivityVO getActivityVO() {
		return this.activityVO;
	}

	public void setActivityVO(final ActivityVO activityVO) {
		this.activityVO = activityVO;
	}

	public List<AppVO> getActivityList() {
		return this.activityList;
	}
}
