/*
 * Declares adding and removing String execution-id keys; either operation may throw AppException.
 */
package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;

public interface WorkflowStopProcessorContract {
	public void addKey(String executionId) throws AppException;

	public void removeKey(String executionId) throws AppException;
}
