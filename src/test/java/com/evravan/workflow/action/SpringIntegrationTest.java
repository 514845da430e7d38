/*
 * Runs one-step saved workflows whose step calls OrderBean, either as a Spring bean or by method
 * invocation, then checks the run's stored status and the values copied back into its variables.
 * run builds the action and activity, saves a fresh workflow, starts it and checks its status;
 * value reads a variable from the context stored for the execution. The passing tests expect the
 * results of the bean's pricing and recording, while the failing ones expect ERROR and a false
 * execution status.
 */
package com.evravan.workflow.action;

import static com.evravan.workflow.engine.ProcessSamples.map;
import static com.evravan.workflow.engine.ProcessXmlTest.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.WorkFlowContextUtil;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.business.WorkflowSaveTest;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

/** Job 7: a saved workflow calls a Spring bean or a method from a step. */
class SpringIntegrationTest {

	/**
	 * Org 1, user 1. The same profile starts every run and reads its context and log back.
	 */
	static final UserProfileVO ADMIN = new UserProfileVO();
	static {
		ADMIN.setOrgId(1);
		ADMIN.setUserId(1);
	}

	/** Saves a workflow of the one step, starts it synchronously with qty=4, checks the run's status and answers its execution id. */
	static int run(String type, String appShortCode, String method, String status, boolean[] executionStatus) throws Exception {
		ActionVO actionVO = new ActionVO();
		actionVO.setType(type);
		// The object is the class's full name and the method name joined by a dot, for example
		// com.evravan.workflow.action.OrderBean.execute.
		actionVO.setObject(OrderBean.class.getName() + "." + method);
		actionVO.setAppShortCode(appShortCode);
		actionVO.setBeanId("orderBean");
		// qty comes from the variable @qty and unit is the literal "boxes", so execute sees 4 and
		// boxes, and record sees "4" and "boxes".
		actionVO.setMethodParamMap(map("qty", "@qty", "unit", "boxes"));
		actionVO.setOutputParamMap(map("total", "@total", "status", "@state"));
		ActivityVO activityVO = new ActivityVO();
		activityVO.setName("price");
		activityVO.setActive(true);
		activityVO.setType(type);
		activityVO.setReferenceType("DATA_OBJECT");
		activityVO.setAction(actionVO);
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		for (String name : new String[] { "@qty", "@total", "@state" }) {
			variables.put(name, variable(name, "none"));
		}
		ProcessVO processVO = new ProcessVO();
		processVO.setName("call");
		processVO.setVariableMap(variables);
		processVO.setActivityList(new LinkedList<AppVO>(List.of(activityVO)));
		// nanoTime gives each saved workflow a name that differs from earlier ones.
		String name = "call" + System.nanoTime();
		int workflowId = new Workflow().save(WorkflowSaveTest.workflowVO(name, processVO), 1).getWorkflowId();

		// The input key is qty without the @. The run takes it as the value of @qty, which is why
		// the total comes out as 4*3.
		Map<String, Object> returnMap = new WorkflowEngine().startProcess(workflowId,
				new HashMap<String, Object>(Map.of("qty", "4")), true, 0, "", ADMIN);

		int executionId = (Integer) returnMap.get("executionId");
		// The caller's one-element array carries the status out, since the method already returns
		// the execution id.
		executionStatus[0] = (Boolean) returnMap.get("executionStatus");
		assertEquals(status, new WorkflowExecutionDAO().fetch(executionId, 1).getStatus());
		return executionId;
	}

	static Object value(int executionId, String name) {
		return ((Map<String, VariableVO>) new WorkFlowContextUtil().getContextFromFile(executionId, ADMIN)
				.getAttribute("VARIABLES")).get(name).getValue();
	}

	@Test
	void springStepCallsTheApplicationsBeanAndCopiesItsOutputs() throws Exception {
		int executionId = run("SPRING_INTEGRATION", "ORD", "execute", "COMPLETED", new boolean[1]);

		assertEquals("12 boxes", value(executionId, "@total"));
		assertEquals("DONE", value(executionId, "@state"));
	}

	@Test
	void springStepOfThisNodesAppCallsANewInstanceOfTheClass() throws Exception {
		int executionId = run("SPRING_INTEGRATION", "WF", "execute", "COMPLETED", new boolean[1]);

		assertEquals("12 boxes", value(executionId, "@total"));
	}

	/** The invoke action calls the method with the step's arguments; the run completes with no exception logged. */
	@Test
	void methodInvokeCallsTheMethodWithItsArgumentsAndTheRunSucceeds() throws Exception {
		boolean[] executionStatus = new boolean[1];

		int executionId = run("METHOD_INVOKE", "WF", "record", "COMPLETED", executionStatus);

		// contains, not equality: CALLS is static and never cleared, so it keeps entries from
		// earlier runs.
		assertTrue(OrderBean.CALLS.contains("4/boxes"));
		assertTrue(executionStatus[0]);
		assertFalse(new WorkflowEngine().getLog(executionId, ADMIN).contains("EXCEPTION"));
	}

	@Test
	void springStepWhoseMethodThrowsFailsTheRun() throws Exception {
		boolean[] executionStatus = new boolean[1];

		run("SPRING_INTEGRATION", "WF", "refuse", "ERROR", executionStatus);

		assertFalse(executionStatus[0]);
	}

	@Test
	void methodInvokeWhoseMethodThrowsFailsTheRun() throws Exception {
		boolean[] executionStatus = new boolean[1];

		run("METHOD_INVOKE", "WF", "reject", "ERROR", executionStatus);

		assertFalse(executionStatus[0]);
	}
}
