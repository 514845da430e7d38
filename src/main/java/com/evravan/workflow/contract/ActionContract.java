package com.evravan.workflow.contract;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.vo.ActionVO;

import java.io.IOException;
import java.util.Map;

/**
 * Implementations return their results as a map and may throw IOException.
 */
public interface ActionContract {
	/**
	 * index is numeric but activityExecutionId is a String, so the two cannot be swapped.
	 */
	public Map<String, Object> doAction(ContextContract contextObj, ActionVO input, AppLogger appLogger, int index, String activityExecutionId) throws IOException;
}
