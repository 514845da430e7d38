/*
 * Workflow activity node that holds a type string and references to an ActionVO and a
 * SubProcessVO, both null until set. Nothing here checks which of them matches the type.
 */
package com.evravan.workflow.vo;

public final class ActivityVO extends SequenceVO {
	private static final long serialVersionUID = 5688109481735487341L;
	private String type;
	private ActionVO action;
	private SubProcessVO subProcessVO;

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public ActionVO getAction() {
		return this.action;
	}

	public void setAction(final ActionVO action) {
		this.action = action;
	}

	public SubProcessVO getSubProcessVO() {
		return this.subProcessVO;
	}

	public void setSubProcessVO(final SubProcessVO subProcessVO) {
		this.subProcessVO = subProcessVO;
	}
}
