/*
 * Holds the helpers that the other engine tests import, namely ADMIN, save, status, variables and
 * awaitEnd, plus the runDirect helper. It also tests starting a saved workflow synchronously and
 * asynchronously and running a process built in code. A typical test saves a process and starts it
 * as ADMIN. It then reads the stored status from WorkflowExecutionDAO and the run's variables from
 * the context the engine stores for the run. awaitEnd combines a status poll with a thread check
 * because the context is stored after the status changes.
 */
package com.evravan.workflow.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.WorkFlowContextUtil;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.business.WorkflowSaveTest;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ETLProcessVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WorkflowVO;

class WorkflowStartTest {

	/**
	 * Organization 1 and user 1, built once and passed as the acting user by the tests.
	 */
	static final UserProfileVO ADMIN = admin();

	static UserProfileVO admin() {
		UserProfileVO userProfileVO = new UserProfileVO();
		userProfileVO.setOrgId(1);
		userProfileVO.setUserId(1);
		return userProfileVO;
	}

	/** Saves the process under a unique name and answers its workflow id. */
	static int save(ProcessVO processVO) throws Exception {
		// The nanoTime suffix keeps names unique, so repeated saves of the same sample never
		// collide.
		String name = processVO.getName() + System.nanoTime();
		return new Workflow().save(WorkflowSaveTest.workflowVO(name, processVO), 1).getWorkflowId();
	}

	static String status(int executionId) throws Exception {
		return new WorkflowExecutionDAO().fetch(executionId, 1).getStatus();
	}

	static Map<String, VariableVO> variables(int executionId) {
		// Reads the VARIABLES attribute of the stored context rather than the live run, so a
		// caller should wait for the run to end before calling this.
		return (Map<String, VariableVO>) new WorkFlowContextUtil().getContextFromFile(executionId, ADMIN)
				.getAttribute("VARIABLES");
	}

	@Test
	void syncStartRunsToTheEndAndWritesItsLog() throws Exception {
		int workflowId = save(ProcessXmlTest.sampleProcess("start"));
		// The run overwrites the given @result and ends with it set to "big" and @count set to
		// "7".
		HashMap<String, Object> inputs = new HashMap<String, Object>(Map.of("@result", "given"));

		Map<String, Object> returnMap = new WorkflowEngine().startProcess(workflowId, inputs, true, 0, "", ADMIN);

		int executionId = (Integer) returnMap.get("executionId");
		assertEquals(true, returnMap.get("executionStatus"));
		assertEquals("COMPLETED", status(executionId));
		assertEquals("7", variables(executionId).get("@count").getValue());
		assertEquals("big", variables(executionId).get("@result").getValue());
		// Each run writes its log to node/logs/INTF_PROCESS_FLOWS/1/Execution/<executionId>.log.
		assertTrue(new File("node/logs/INTF_PROCESS_FLOWS/1/Execution/" + executionId + ".log").isFile());
		assertTrue(new WorkflowEngine().getLog(executionId, ADMIN).contains("Run Completed"));
	}

	@Test
	void asyncStartAnswersItsExecutionAndCompletes() throws Exception {
		int workflowId = save(ProcessXmlTest.sampleProcess("async"));

		Map<String, Object> returnMap = new WorkflowEngine().startProcess(workflowId, new HashMap<String, Object>(),
				false, 0, "", ADMIN);

		assertEquals("COMPLETED", awaitEnd((Integer) returnMap.get("executionId")));
	}

	/** Runs a process built in code, as no loading is needed, on a context the engine generates. */
	static WorkflowThread runDirect(ProcessVO processVO) throws Exception {
		// A context for WF_WORKFLOWS with zero ids. The test reads results back from processVO's
		// own variable map once doRun returns.
		ContextContract context = new WorkflowEngine().contextGeneration("WF_WORKFLOWS", null, 0, 0, "", 1, 1, null);
		context.setAttribute("OBJECT_NAME", "WF_WORKFLOWS");
		context.setAttribute("VARIABLES", processVO.getVariableMap());
		WorkflowThread workflowThread = new WorkflowThread(context, processVO);
		workflowThread.doRun();
		return workflowThread;
	}

	@Test
	void etlStepPassesThrough() throws Exception {
		ProcessVO processVO = ProcessXmlTest.sampleProcess("etl");
		ETLProcessVO etlProcessVO = new ETLProcessVO();
		etlProcessVO.setActive(true);
		// An active ETL step with no other settings is put first, and the run must still succeed
		// and reach the sample's result.
		processVO.getActivityList().add(0, etlProcessVO);

		assertTrue(runDirect(processVO).isExecutionStatus());
		assertEquals("big", processVO.getVariableMap().get("@result").getValue());
	}

	/** Polls the execution's status for up to ten seconds until it leaves START, then waits for its thread. */
	static String awaitEnd(int executionId) throws Exception {
		// Polls up to 100 times at 100 ms and stops once the status leaves START; the thread wait
		// that follows covers the later context write.
		for (int i = 0; i < 100 && "START".equals(status(executionId)); i++) {
			Thread.sleep(100);
		}
		awaitThread(executionId);
		return status(executionId);
	}

	/**
	 * Waits up to ten seconds while the run's thread still runs it: it stores the run's context after the run's
	 * status. A pooled thread keeps its name once the run is over, so what counts is a WorkflowThread frame.
	 */
	static void awaitThread(int executionId) throws Exception {
		for (int i = 0; i < 100 && isRunning(executionId); i++) {
			Thread.sleep(100);
		}
	}

	static boolean isRunning(int executionId) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String name = thread.getKey().getName();
			// Both ends of the thread name must match and the stack must hold a WorkflowThread
			// frame. The "_" in the suffix keeps id 5 from matching a thread whose name ends in
			// _15.
			if (name.startsWith("WorkflowThread_") && name.endsWith("_" + executionId) && Arrays.stream(thread.getValue())
					.anyMatch(frame -> frame.getClassName().equals(WorkflowThread.class.getName()))) {
				return true;
			}
		}
		return false;
	}

	/** An invoke step given a variable that has no value is recorded as failed, and its run too. */
	@Test
	void stepWhoseActionThrowsIsRecordedAsError() throws Exception {
		ActionVO actionVO = ProcessSamples.action("INVOKE");
		// The invoke target is written as class name, a dot, then method name, here
		// StringBuilder's append, with its text parameter taken from @note.
		actionVO.setObject(StringBuilder.class.getName() + ".append");
		actionVO.setMethodParamMap(ProcessSamples.map("text", "@note"));
		ActivityVO activityVO = ProcessSamples.activity("note", "METHOD_INVOKE", actionVO);
		activityVO.setReferenceType("DATA_OBJECT");
		ProcessVO processVO = ControlFlowTest.process(activityVO);
		processVO.getVariableMap().put("@note", ProcessXmlTest.variable("@note", null));

		int executionId = (Integer) new WorkflowEngine().startProcess(save(processVO), new HashMap<String, Object>(), true,
				0, "", ADMIN).get("executionId");

		assertEquals("ERROR", status(executionId));
		// The process has only this one step, so the first activity record is that step's record.
		assertEquals("ERROR", new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet().iterator().next()
				.getStatus());
	}
}
