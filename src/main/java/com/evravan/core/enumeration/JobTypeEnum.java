package com.evravan.core.enumeration;

/**
 * States of a scheduled job execution as reported to the scheduler; the constant name is also the progress text.
 */
public enum JobTypeEnum {
	STARTED,
	INPROGRESS,
	COMPLETED,
	STOPPED
}
