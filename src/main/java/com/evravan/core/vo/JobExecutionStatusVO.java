/*
 * Bundles one execution's id, enum state, free progress text, start and end timestamps and the
 * user's profile into a serializable bean. The scheduler receives it, and Executable.getStatus
 * returns it.
 */
package com.evravan.core.vo;

import java.io.Serializable;

import com.evravan.base.type.AppTimestamp;
import com.evravan.core.enumeration.JobTypeEnum;

/**
 * Status of a job execution, reported to the scheduler and returned by Executable.getStatus.
 */
public class JobExecutionStatusVO implements Serializable {
	/**
	 * Changing this value breaks deserialization of status objects that were already serialized.
	 */
	private static final long serialVersionUID = 5093316472801925164L;

	/**
	 * Carries the user's profile inside the status object, so it is serialized along with the
	 * status.
	 */
	private UserProfileVO userProfileVO;

	private int jobExecutionId;

	private JobTypeEnum executionStatus;

	/**
	 * This text is independent of executionStatus. Since JobTypeEnum names double as progress
	 * texts, the two usually agree, but nothing here keeps them in step.
	 */
	private String progressStatus;

	/**
	 * Both timestamps stay null until set.
	 */
	private AppTimestamp startTime;

	private AppTimestamp endTime;

	public UserProfileVO getUserProfileVO() {
		return userProfileVO;
	}

	public void setUserProfileVO(UserProfileVO userProfileVO) {
		this.userProfileVO = userProfileVO;
	}

	public int getJobExecutionId() {
		return jobExecutionId;
	}

	public void setJobExecutionId(int jobExecutionId) {
		this.jobExecutionId = jobExecutionId;
	}

	public JobTypeEnum getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(JobTypeEnum executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getProgressStatus() {
		return progressStatus;
	}

	public void setProgressStatus(String progressStatus) {
		this.progressStatus = progressStatus;
	}

	public AppTimestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(AppTimestamp startTime) {
		this.startTime = startTime;
	}

	public AppTimestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(AppTimestamp endTime) {
		this.endTime = endTime;
	}
}
