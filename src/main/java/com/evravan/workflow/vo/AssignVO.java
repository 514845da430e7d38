/*
 * Assignment step holding a list of CopyVO entries, null until set and stored by reference.
 */
package com.evravan.workflow.vo;

import java.util.List;

public final class AssignVO extends SequenceVO {
	private static final long serialVersionUID = 1866534009151609483L;

	private List<CopyVO> copyList;

	public List<CopyVO> getCopyList() {
		return this.copyList;
	}

	public void setCopyList(final List<CopyVO> copyList) {
		this.copyList = copyList;
	}
}
