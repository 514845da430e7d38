/*
 * Step type with no fields beyond those SequenceVO provides.
 */
package com.evravan.workflow.vo;

public final class ETLTaskVO extends SequenceVO {
	private static final long serialVersionUID = 1947938588434251139L;
}
