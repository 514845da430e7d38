/*
 * Exercises two engine controls on saved workflows: re-processing a completed run into a new run,
 * and terminating a paused run either as a whole or at one step sequence. Each test saves a
 * process through WorkflowStartTest.save and starts it synchronously as ADMIN. It then acts on the
 * returned execution id and checks the stored execution and its activity records through
 * WorkflowExecutionDAO. The reprocess path needs generateReprocessContext to be called first,
 * because the new run's id is only available from the context it returns.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ControlFlowTest.process;
import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.ifVO;
import static com.evravan.workflow.engine.ProcessXmlTest.variable;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.awaitEnd;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static com.evravan.workflow.engine.WorkflowStartTest.variables;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.vo.ProcessVO;

/** A finished run re-processed, and a paused run terminated. */
class ReprocessAndTerminateTest {

	@Test
	void reprocessedRunStartsAgainFromItsParentsVariables() throws Exception {
		ProcessVO processVO = process(assign("mark", "ran", "@trace"));
		// The three id variables are declared with a placeholder "0". The final assertions then
		// check that @workflowExecutionId holds the new run's id rather than the parent's.
		for (String name : new String[] { "@workflowExecutionId", "@callerExecutionId", "@lastCallerExecutionId" }) {
			processVO.getVariableMap().put(name, variable(name, "0"));
		}
		int workflowId = save(processVO);
		WorkflowEngine engine = new WorkflowEngine();
		int parentId = (Integer) engine.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN)
				.get("executionId");

		ContextContract context = engine.generateReprocessContext(parentId, null, ADMIN);
		// The new execution id is read from the context's EXEC_ID attribute, and reProcess is
		// given that same id as its last argument.
		int executionId = (Integer) context.getAttribute("EXEC_ID");
		engine.reProcess(context, workflowId, 1, executionId);

		assertEquals("COMPLETED", awaitEnd(executionId));
		// This polls up to 100 times at 100 ms, about ten seconds, for the "Run Completed" line.
		// The loop itself asserts nothing, so a timeout only shows up in the assertions that
		// follow.
		for (int i = 0; i < 100 && !engine.getLog(executionId, ADMIN).contains("Run Completed"); i++) {
			Thread.sleep(100);
		}
		WorkflowExecutionEO executionEO = new WorkflowExecutionDAO().fetch(executionId, 1);
		// After a first reprocess, both the parent id and the origin id point at the run it was
		// made from.
		assertEquals(parentId, executionEO.getParentEexecutionId());
		assertEquals(parentId, executionEO.getOrginExecutionId());
		assertEquals(executionId, variables(executionId).get("@workflowExecutionId").getValue());
		assertEquals("ran", variables(executionId).get("@trace").getValue());
	}

	@Test
	void terminatedRunEndsWithItsPausedStep() throws Exception {
		WorkflowEngine engine = new WorkflowEngine();
		// The process has a single receive step, so the run stops paused on it and the returned id
		// belongs to a waiting run.
		int executionId = (Integer) engine.startProcess(save(process(PauseAndResumeTest.receive("NONE"))),
				new HashMap<String, Object>(), true, 0, "", ADMIN).get("executionId");

		// An empty step argument terminates the run as a whole, and the paused step's record must
		// follow it to TERMINATED.
		engine.terminate(executionId, "", ADMIN);

		assertEquals("TERMINATED", status(executionId));
		ActivityExecutionEO waiting = new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet()
				.iterator().next();
		assertEquals("TERMINATED", waiting.getStatus());
	}

	@Test
	void terminatedStepLeavesASiblingThatSharesItsDigits() throws Exception {
		// Ten steps in one if block give the sequence keys "01_1" and "01_10", so the first key is
		// a string prefix of the last; receive steps sit at both ends.
		AppVO[] steps = new AppVO[10];
		steps[0] = PauseAndResumeTest.receive("NONE");
		for (int i = 1; i < 9; i++) {
			steps[i] = assign("step" + (i + 1), "ran", "@trace");
		}
		steps[9] = PauseAndResumeTest.receive("NONE");
		int workflowId = save(process(ifVO("block", "@state; == 'go'", steps)));
		WorkflowEngine engine = new WorkflowEngine();
		int executionId = (Integer) engine.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN)
				.get("executionId");
		// Resuming releases the first receive step, and the run is expected to pause again at the
		// receive step in position ten.
		engine.resumeProcess(workflowId, executionId, new HashMap<String, Object>(), true, 0, ADMIN);

		// Terminating "01_1" must match that key exactly; a prefix match would also end "01_10",
		// which has to stay PAUSED.
		engine.terminate(executionId, "01_1", ADMIN);

		Map<String, String> statuses = new HashMap<String, String>();
		for (ActivityExecutionEO eo : new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet()) {
			statuses.put(eo.getCurrentProcess(), eo.getStatus());
		}
		assertEquals("TERMINATED", statuses.get("01_1"));
		assertEquals("PAUSED", statuses.get("01_10"));
	}
}
