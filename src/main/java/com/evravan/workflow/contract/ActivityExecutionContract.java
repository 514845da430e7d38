/*
 * Declares a single activity step that turns an input HashMap into an output HashMap and may throw
 * AppException.
 */
package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;

import java.util.HashMap;

public interface ActivityExecutionContract {
	public HashMap<String, Object> execute(HashMap<String, Object> inputMap) throws AppException;
}
