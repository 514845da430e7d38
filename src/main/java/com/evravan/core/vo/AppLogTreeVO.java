/*
 * Holds one log-tree node as a plain serializable bean. It carries the process id and type, the
 * direct caller and the last caller as id/type pairs, and the log's title, description, file path
 * and file name. It also holds progression and status texts, the organisation and the logged user.
 * All values are set and read through plain accessors, with no checks.
 */
package com.evravan.core.vo;

import java.io.Serializable;

/**
 * One node of the platform's hierarchical log tree (a process run or one of its parallel/series branch logs).
 */
public class AppLogTreeVO implements Serializable {
	/**
	 * Changing this value makes previously serialized nodes fail to deserialize.
	 */
	private static final long serialVersionUID = -2749906187320458813L;

	private String processId;

	private String processType;

	/**
	 * The last-caller pair is held apart from the direct caller pair below, so the two may name
	 * different processes.
	 */
	private String lastCallerProcessId;

	private String lastCallerProcessType;

	private String callerProcessId;

	private String callerProcessType;

	private String logTitle;

	private String logDescription;

	/**
	 * The path and the file name are stored separately, and nothing here joins them.
	 */
	private String logFilePath;

	private String logFileName;

	/**
	 * This is a String, not the ProgressionStatus enum. ProgressionStatus.name() gives matching
	 * texts, but any text is accepted.
	 */
	private String progressionStatus;

	private String status;

	/**
	 * The ints default to 0 when unset, so a 0 cannot be told apart from a missing organisation or
	 * user.
	 */
	private int orgId;

	private int loggedUserId;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getLastCallerProcessId() {
		return lastCallerProcessId;
	}

	public void setLastCallerProcessId(String lastCallerProcessId) {
		this.lastCallerProcessId = lastCallerProcessId;
	}

	public String getLastCallerProcessType() {
		return lastCallerProcessType;
	}

	public void setLastCallerProcessType(String lastCallerProcessType) {
		this.lastCallerProcessType = lastCallerProcessType;
	}

	public String getCallerProcessId() {
		return callerProcessId;
	}

	public void setCallerProcessId(String callerProcessId) {
		this.callerProcessId = callerProcessId;
	}

	public String getCallerProcessType() {
		return callerProcessType;
	}

	public void setCallerProcessType(String callerProcessType) {
		this.callerProcessType = callerProcessType;
	}

	public String getLogTitle() {
		return logTitle;
	}

	public void setLogTitle(String logTitle) {
		this.logTitle = logTitle;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getProgressionStatus() {
		return progressionStatus;
	}

	public void setProgressionStatus(String progressionStatus) {
		this.progressionStatus = progressionStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getLoggedUserId() {
		return loggedUserId;
	}

	public void setLoggedUserId(int loggedUserId) {
		this.loggedUserId = loggedUserId;
	}
}
