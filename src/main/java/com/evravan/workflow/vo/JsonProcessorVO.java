/*
 * Settings for a JSON processing step: an iterator variable name, a JSON structure string, a batch
 * size and an output setting.
 */
package com.evravan.workflow.vo;

public final class JsonProcessorVO extends SequenceVO {
	private static final long serialVersionUID = -3757349814691652630L;
	private String jsonIteratorVariable;
	/**
	 * Stored as an unparsed string.
	 */
	private String jsonStructure;
	/**
	 * An int, so it is 0 until set; no lower bound is enforced here.
	 */
	private int recordsPerBatch;
	private String outputJsonAs;
	public String getJsonIteratorVariable() {
		return this.jsonIteratorVariable;
	}
	public void setJsonIteratorVariable(final String jsonIteratorVariable) {
		this.jsonIteratorVariable = jsonIteratorVariable;
	}
	public String getJsonStructure() {
		return this.jsonStructure;
	}
	public void setJsonStructure(final String jsonStructure) {
		this.jsonStructure = jsonStructure;
	}
	public int getRecordsPerBatch() {
		return this.recordsPerBatch;
	}
	public void setRecordsPerBatch(final int recordsPerBatch) {
		this.recordsPerBatch = recordsPerBatch;
	}
	public String getOutputJsonAs() {
		return this.outputJsonAs;
	}
	public void setOutputJsonAs(final String outputJsonAs) {
		this.outputJsonAs = outputJsonAs;
	}
}
