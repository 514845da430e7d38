/*
 * Step type that adds no fields of its own to SequenceVO.
 */
package com.evravan.workflow.vo;

public final class ETLProcessVO extends SequenceVO {
	private static final long serialVersionUID = 1947938588434251139L;
}
