/*
 * Saves small processes with receive steps of type "NONE", runs them synchronously and resumes
 * them through WorkflowEngine until they complete, counting the pauses. pausesUntilCompleted()
 * also requires every activity execution record to end COMPLETED, so a step left unfinished on
 * resume fails the test, and the pause count shows a step that ran twice. The other tests cover a
 * failing receive, resumes inside branches, loops and a parallelize, and building a resume thread.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ControlFlowTest.process;
import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.ReceiveVO;

/** Runs that pause at a receive step and are resumed. */
class PauseAndResumeTest {

	/** A receive step of a type that calls nobody: it only pauses the run. */
	static ReceiveVO receive(String webServiceType) {
		ReceiveVO receiveVO = new ReceiveVO();
		receiveVO.setName("wait");
		receiveVO.setActive(true);
		receiveVO.setWebServiceType(webServiceType);
		// The input and output maps are empty, so the step passes nothing in or out.
		receiveVO.setInputMap(new LinkedHashMap<String, String>());
		receiveVO.setOutputMap(new LinkedHashMap<String, String>());
		return receiveVO;
	}

	/** Starts the saved process, resumes it while it pauses, and answers how often it paused. */
	static int pausesUntilCompleted(ProcessVO processVO, int executionId[]) throws Exception {
		return pausesUntilCompleted(processVO, executionId, 0);
	}

	/** As above, resuming the step that paused at the given index (a series of a parallelize has its own). */
	static int pausesUntilCompleted(ProcessVO processVO, int executionId[], int index) throws Exception {
		int workflowId = save(processVO);
		WorkflowEngine engine = new WorkflowEngine();
		// executionId is a one-element array, so the caller gets the run's id back as well as the
		// count.
		executionId[0] = (Integer) engine.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN)
				.get("executionId");
		int pauses = 0;
		// Resumes while the run is PAUSED and gives up after five tries, so a run that keeps
		// pausing ends at the assertion below instead of looping forever.
		while ("PAUSED".equals(status(executionId[0])) && pauses++ < 5) {
			engine.resumeProcess(workflowId, executionId[0], new HashMap<String, Object>(), true, index, ADMIN);
		}
		assertEquals("COMPLETED", status(executionId[0]));
		for (ActivityExecutionEO eo : new WorkflowExecutionDAO().fetch(executionId[0], 1).getActivityExecutionSet()) {
			// The loop index is the failure message, naming the pass of a loop that left a step
			// unfinished.
			assertEquals("COMPLETED", eo.getStatus(), eo.getLoopIndex());
		}
		return pauses;
	}

	@Test
	void doWhilePausedInItsFirstPassResumes() throws Exception {
		DoWhileVO doWhileVO = new DoWhileVO();
		doWhileVO.setName("once");
		doWhileVO.setActive(true);
		doWhileVO.setCondition("@state; == 'again'");
		doWhileVO.getActivityList().add(receive("NONE"));
		doWhileVO.getActivityList().add(assign("mark", "ran", "@trace"));

		// The condition is false from the start, so the body runs once and pauses once.
		assertEquals(1, pausesUntilCompleted(process(doWhileVO), new int[1]));
	}

	@Test
	void resumedForEachDoesNotRepeatItsEarlierPasses() throws Exception {
		ForEachVO forEachVO = new ForEachVO();
		forEachVO.setName("each");
		forEachVO.setActive(true);
		forEachVO.setStartValue("@zero");
		forEachVO.setEndValue("@three");
		forEachVO.setIncrValue("@one");
		forEachVO.getActivityList().add(receive("NONE"));
		forEachVO.getActivityList().add(assign("mark", "ran", "@trace"));

		// Three passes with one wait each give three pauses; a resume that replayed an earlier
		// pass would pause more often.
		assertEquals(3, pausesUntilCompleted(process(forEachVO), new int[1]));
	}

	@Test
	void stepAfterAnInactiveOneIsResumed() throws Exception {
		AssignVO inactive = assign("skipped", "skipped", "@trace");
		// The skipped step still sits before the receive, so the resume must get past both to
		// reach the last assign.
		inactive.setActive(false);
		int[] executionId = new int[1];

		pausesUntilCompleted(process(inactive, receive("NONE"), assign("after", "after", "@trace")), executionId);

		assertEquals("after", WorkflowStartTest.variables(executionId[0]).get("@trace").getValue());
	}

	@Test
	void runWhoseLastStepFailsEndsItsThreadAndRecordsTheStepFailed() throws Exception {
		ReceiveVO failing = receive("REST");
		// A REST receive that requires a session id fails here, and since it is the last step, its
		// failure ends the run.
		failing.setSessionIdRequired(true);

		Map<String, Object> returnMap = new WorkflowEngine().startProcess(save(process(failing)),
				new HashMap<String, Object>(), true, 0, "", ADMIN);

		assertFalse((Boolean) returnMap.get("executionStatus"));
		// The log must still show that the run ended, while both the step and the run are recorded
		// as ERROR.
		assertTrue(new WorkflowEngine().getLog((Integer) returnMap.get("executionId"), ADMIN).contains("Run Completed"));
		WorkflowExecutionEO run = new WorkflowExecutionDAO().fetch((Integer) returnMap.get("executionId"), 1);
		assertEquals("ERROR", run.getActivityExecutionSet().iterator().next().getStatus());
		assertEquals("ERROR", run.getStatus());
	}

	@Test
	void stepAfterABranchPausedAtItsLastStepIsResumed() throws Exception {
		int[] executionId = new int[1];

		pausesUntilCompleted(process(ProcessSamples.ifVO("branch", "@state; == 'go'", assign("a", "set", "@one"),
				receive("NONE")), assign("after", "after", "@trace")), executionId);

		assertEquals("after", WorkflowStartTest.variables(executionId[0]).get("@trace").getValue());
	}

	/** Ten steps: a wait, eight assigns and a wait, so the last wait's position starts with the first's. */
	static AppVO[] tenSteps() {
		AppVO[] steps = new AppVO[10];
		steps[0] = receive("NONE");
		for (int i = 1; i < 9; i++) {
			steps[i] = assign("set" + i, "set", "@one");
		}
		steps[9] = receive("NONE");
		return steps;
	}

	@Test
	void tenthStepOfASeriesIsResumedAsItself() throws Exception {
		// Index 1 resumes the series' step, and the wait at its start and the tenth step each
		// pause once.
		assertEquals(2, pausesUntilCompleted(process(ProcessSamples.parallelize("both", ProcessSamples.series("only",
				tenSteps()))), new int[1], 1));
	}

	@Test
	void tenthStepOfABranchIsResumedAsItself() throws Exception {
		assertEquals(2, pausesUntilCompleted(process(ProcessSamples.ifVO("branch", "@state; == 'go'", tenSteps())),
				new int[1]));
	}

	@Test
	void doWhileOfTenStepsResumesItsSecondPass() throws Exception {
		DoWhileVO doWhileVO = new DoWhileVO();
		doWhileVO.setName("twice");
		doWhileVO.setActive(true);
		doWhileVO.setCondition("@state; == 'go'");
		AppVO[] steps = tenSteps();
		// In the first pass, @state copies @trace ("go") and @trace becomes "stop", so the
		// condition holds and a second pass runs. In that pass @state copies "stop" and the loop
		// ends, so the wait at step ten pauses once per pass.
		steps[0] = assign("copy", "@trace", "@state");
		steps[1] = assign("mark", "stop", "@trace");
		doWhileVO.getActivityList().addAll(Arrays.asList(steps));

		assertEquals(2, pausesUntilCompleted(process(doWhileVO), new int[1]));
	}

	@Test
	void resumeThreadTakesItsExecutionIdFromItsArgument() {
		// Only the org, user, object name and an empty sequence map are set, with no EXEC_ID, so
		// the thread must take the id 7 from its argument without throwing.
		ContextContract context = new WorkflowContext();
		context.setAttribute("ORG_ID", 1);
		context.setAttribute("USER_ID", 1);
		context.setAttribute("OBJECT_NAME", "WF_WORKFLOWS");
		context.setAttribute("SEQUENCE_MAP", new HashMap<Integer, String>());

		assertDoesNotThrow(() -> new WorkflowThread(context, process(), 0, 7));
	}
}
