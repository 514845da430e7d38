/*
 * Enumerates the twelve kinds of activity a workflow step can have.
 */
package com.evravan.workflow.enumeration;

public enum ActivityTypeEnum {

	NOTIFICATION,
	APPROVAL,
	CONFIRM,
	SUBPROCESS,
	SPRING_INTEGRATION,
	DATAFLOW,
	METHOD_INVOKE,
	INTEGRATION,
	MESSAGE,
	SERVICE,
	DATA_OBJECT,
	DATA_EXTRACT;
}
