/*
 * Starts a saved run whose second step is a receive of type "NONE", so the run stops PAUSED. It
 * then checks that each monitor call on WorkflowEngine reports the pause: the current process, the
 * activity fetch, the execution sequence, the workflow status and the log.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ControlFlowTest.process;
import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.workflow.vo.ActivityExecutionVO;

/** A run paused at a receive step, as the monitor calls report it. */
class MonitorTest {

	@Test
	void pausedRunIsReportedByEachMonitorCall() throws Exception {
		int workflowId = save(process(assign("first", "one", "@trace"), PauseAndResumeTest.receive("NONE")));
		WorkflowEngine engine = new WorkflowEngine();
		int executionId = (Integer) engine.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN)
				.get("executionId");

		assertEquals(Map.of("PAUSED", ""), engine.getCurrentProcess(executionId, 1));
		// "02" is the sequence of the receive, the second step of the process, and the first
		// activity listed there is that paused step.
		List<?> activities = (List<?>) engine.fetch(executionId, "02", "0", 1, "", "").get("activityList");
		assertEquals("wait", ((ActivityExecutionVO) activities.get(0)).getActivityName());
		assertEquals("PAUSED", ((ActivityExecutionVO) activities.get(0)).getStatus());
		// Looking up the step by its name "wait" returns its sequence and the id of the saved
		// workflow.
		Map<String, String> sequence = engine.getCurrentExecutionSequence(executionId, 0, ADMIN, "wait");
		assertEquals("02", sequence.get("sequence"));
		assertEquals(String.valueOf(workflowId), sequence.get("workflow_Id"));
		assertEquals("PAUSED", engine.getWorkflowStatus(executionId, 0, "wait", 1));
		assertTrue(engine.getLog(executionId, ADMIN).contains("Receive : [02]"));
	}
}
