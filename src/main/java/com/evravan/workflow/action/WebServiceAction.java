/*
 * Implements the workflow action contract for a web service step; doAction takes the context,
 * action, logger, index and execution id but uses none of them and returns null.
 */
package com.evravan.workflow.action;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ActionContract;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ActionVO;

import java.util.Map;

/**
 * WebServiceAction : To define how to do web wervice action
 * 
 * 
 */
public final class WebServiceAction implements ActionContract {
	@Override
	public Map<String, Object> doAction(ContextContract context, ActionVO actionVO, AppLogger workflowLogger,
			int index, String activityExecutionId) {
		return null;
	}
}
