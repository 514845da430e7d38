/*
 * Describes a call from a step to another process: its int process and executable ids, sprint,
 * name and display name, a run type, and maps of input and output parameters. The class only
 * stores these values; nothing here checks or converts them.
 */
package com.evravan.workflow.vo;

import java.util.Map;

/**
 * A sub-process called from an activity. The parameter maps stay null unless the process XML has
 * in_param or out_param children.
 */
public final class SubProcessVO extends SequenceVO {
	/**
	 * Fixed so that stored serialised copies still load after field changes.
	 */
	private static final long serialVersionUID = -3136430017055302140L;
	/**
	 * Both ids are ints, so an id that is never set reads as 0 rather than null.
	 */
	private int processId;
	private int executableId;
	private String sprintName;
	private String processName;
	private String processDisplayName;
	/**
	 * "ASYNCHRONOUS" (any case) starts the child run asynchronously.
	 */
	private String processType;
	private Map<String, String> inputParamMap;
	private Map<String, String> outputParamMap;

	public int getProcessId() {
		return this.processId;
	}

	public void setProcessId(final int processId) {
		this.processId = processId;
	}

	public int getExecutableId() {
		return this.executableId;
	}

	public void setExecutableId(final int executableId) {
		this.executableId = executableId;
	}

	public String getSprintName() {
		return this.sprintName;
	}

	public void setSprintName(final String sprintName) {
		this.sprintName = sprintName;
	}

	public String getProcessName() {
		return this.processName;
	}

	public void setProcessName(final String processName) {
		this.processName = processName;
	}

	public String getProcessDisplayName() {
		return this.processDisplayName;
	}

	public void setProcessDisplayName(final String processDisplayName) {
		this.processDisplayName = processDisplayName;
	}

	public String getProcessType() {
		return this.processType;
	}

	public void setProcessType(final String processType) {
		this.processType = processType;
	}

	/**
	 * Hands back the stored map itself, so changes made through it are seen by everything holding
	 * this node.
	 */
	public Map<String, String> getInputParamMap() {
		return this.inputParamMap;
	}

	public void setInputParamMap(final Map<String, String> inputParamMap) {
		this.inputParamMap = inputParamMap;
	}

	public Map<String, String> getOutputParamMap() {
		return this.outputParamMap;
	}

	public void setOutputParamMap(final Map<String, String> outputParamMap) {
		this.outputParamMap = outputParamMap;
	}
}
