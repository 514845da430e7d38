/*
 * Builds small workflow processes from value objects, saves them and runs them synchronously
 * through WorkflowEngine, then checks variables, the log or the stored activity execution records.
 * process() gives every test the same variable set. run() asserts that the run is COMPLETED before
 * it returns the id, and value() reads a stored variable back by that id. The last test runs the
 * unsaved process directly and reads values from the process object itself.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.ifVO;
import static com.evravan.workflow.engine.ProcessXmlTest.variable;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static com.evravan.workflow.engine.WorkflowStartTest.variables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.business.AppIterator;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

/** Each control-flow step in a saved workflow run synchronously to its end. */
class ControlFlowTest {

	/** Rows handed to an app-iterator while, one per name. */
	static class Rows implements AppIterator {
		/**
		 * next() polls the names in order and returns null once the list is empty, so a loop over
		 * it sees exactly two rows.
		 */
		private final LinkedList<String> names = new LinkedList<String>(Arrays.asList("ann", "bob"));

		@Override
		public Map<String, Object> next() {
			return names.isEmpty() ? null : new HashMap<String, Object>(Map.of("name", names.poll()));
		}
	}

	static ProcessVO process(AppVO... activities) {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		// Every variable starts as "go", so conditions written "@state; == 'go'" hold until a step
		// assigns @state. The three numeric ones are then set to 0, 3 and 1 for the for-each
		// bounds.
		for (String name : new String[] { "@state", "@trace", "@zero", "@three", "@one" }) {
			variables.put(name, variable(name, "go"));
		}
		variables.get("@zero").setValue("0");
		variables.get("@three").setValue("3");
		variables.get("@one").setValue("1");
		// @rows has no value of its own; its child "name" receives each row's "name" column in the
		// app-iterator test.
		VariableVO rows = variable("@rows", null);
		rows.setChildVariableVOMap(new LinkedHashMap<String, VariableVO>(Map.of("name", variable("name", ""))));
		variables.put("@rows", rows);
		ProcessVO processVO = new ProcessVO();
		processVO.setName("flow");
		processVO.setVariableMap(variables);
		processVO.setActivityList(new LinkedList<AppVO>(Arrays.asList(activities)));
		return processVO;
	}

	/** Saves and runs the process synchronously; answers its execution id once it is COMPLETED. */
	static int run(ProcessVO processVO, HashMap<String, Object> inputs) throws Exception {
		// The third argument true runs the process synchronously, so the status can be checked as
		// soon as startProcess returns.
		Map<String, Object> returnMap = new WorkflowEngine().startProcess(save(processVO), inputs, true, 0, "", ADMIN);
		int executionId = (Integer) returnMap.get("executionId");
		assertEquals("COMPLETED", status(executionId));
		return executionId;
	}

	static Object value(int executionId, String name) {
		return variables(executionId).get(name).getValue();
	}

	static WhileVO loop(String type, String condition, AppVO body) {
		WhileVO whileVO = new WhileVO();
		whileVO.setName("loop");
		whileVO.setActive(true);
		whileVO.setType(type);
		whileVO.setCondition(condition);
		whileVO.setAppIteratorVariable("@rows");
		whileVO.getActivityList().add(body);
		return whileVO;
	}

	@Test
	void ifTakesTheMatchingElseIf() throws Exception {
		IfVO ifVO = new IfVO();
		ifVO.setName("check");
		ifVO.setActive(true);
		// @state starts as "go", so this condition fails and the else-if, whose condition holds,
		// runs instead; @trace therefore ends as "elseif", not "if" or "else".
		ifVO.setCondition("@state; == 'stop'");
		ifVO.getActivityList().add(assign("a", "if", "@trace"));
		ElseIfVO elseIfVO = new ElseIfVO();
		elseIfVO.setName("maybe");
		elseIfVO.setActive(true);
		elseIfVO.setCondition("@state; == 'go'");
		elseIfVO.getActivityList().add(assign("b", "elseif", "@trace"));
		ifVO.setElseIfList(new LinkedList<ElseIfVO>(List.of(elseIfVO)));
		ElseVO elseVO = new ElseVO();
		elseVO.setName("otherwise");
		elseVO.setActive(true);
		elseVO.getActivityList().add(assign("c", "else", "@trace"));
		ifVO.setElseVO(elseVO);

		assertEquals("elseif", value(run(process(ifVO), new HashMap<String, Object>()), "@trace"));
	}

	@Test
	void standardWhileRunsWhileItsConditionHolds() throws Exception {
		// The body sets @state to "done", so the condition holds for the first pass only and the
		// loop ends after one pass.
		int executionId = run(process(loop("STANDARD", "@state; == 'go'", assign("stop", "done", "@state"))),
				new HashMap<String, Object>());

		assertEquals("done", value(executionId, "@state"));
	}

	@Test
	void appIteratorWhileCopiesEachRowIntoTheChildVariables() throws Exception {
		// The rows are passed as the input "rows", which fills the @rows variable that the loop
		// reads.
		HashMap<String, Object> inputs = new HashMap<String, Object>(Map.of("rows", new Rows()));

		int executionId = run(process(loop("APP_ITERATOR", null, assign("seen", "yes", "@trace"))), inputs);

		// After both rows are walked, the child variable keeps the last row copied into it, "bob".
		assertEquals("bob", variables(executionId).get("@rows").getChildVariableVOMap().get("name").getValue());
		assertEquals("yes", value(executionId, "@trace"));
	}

	@Test
	void doWhileRunsItsBodyBeforeTheCondition() throws Exception {
		DoWhileVO doWhileVO = new DoWhileVO();
		doWhileVO.setName("once");
		doWhileVO.setActive(true);
		// @state is "go" and never "again", so the condition is false from the start; @trace
		// becomes "ran" only if the body runs before the first check.
		doWhileVO.setCondition("@state; == 'again'");
		doWhileVO.getActivityList().add(assign("mark", "ran", "@trace"));

		assertEquals("ran", value(run(process(doWhileVO), new HashMap<String, Object>()), "@trace"));
	}

	@Test
	void forEachRunsOncePerStep() throws Exception {
		ForEachVO forEachVO = new ForEachVO();
		forEachVO.setName("each");
		forEachVO.setActive(true);
		forEachVO.setStartValue("@zero");
		forEachVO.setEndValue("@three");
		forEachVO.setIncrValue("@one");
		forEachVO.getActivityList().add(assign("mark", "ran", "@trace"));

		int executionId = run(process(forEachVO), new HashMap<String, Object>());

		String log = new WorkflowEngine().getLog(executionId, ADMIN);
		// Splitting by the step's log label gives one piece more than the number of times the
		// label occurs; start 0, end 3 and step 1 must log the assign three times.
		assertEquals(3, log.split("Assign 01_1").length - 1);
	}

	@Test
	void parallelizeRunsEverySeries() throws Exception {
		ParallelizeVO parallelizeVO = new ParallelizeVO();
		parallelizeVO.setName("both");
		parallelizeVO.setActive(true);
		List<SeriesVO> seriesList = new LinkedList<SeriesVO>();
		for (String to : new String[] { "@state", "@trace" }) {
			SeriesVO seriesVO = new SeriesVO();
			seriesVO.setName("series" + to);
			seriesVO.setActive(true);
			seriesVO.getActivityList().add(assign("set", "set", to));
			seriesList.add(seriesVO);
		}
		parallelizeVO.setSeriesActivityList(seriesList);

		int executionId = run(process(parallelizeVO), new HashMap<String, Object>());

		assertEquals("set", value(executionId, "@state"));
		assertEquals("set", value(executionId, "@trace"));
		List<String> types = new LinkedList<String>();
		// Each activity execution is recorded with its type and status, and both the parallelize
		// and its series must show COMPLETED.
		for (ActivityExecutionEO eo : new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet()) {
			types.add(eo.getActivityType() + " " + eo.getStatus());
		}
		assertTrue(types.containsAll(List.of("PARELLELIZE COMPLETED", "SERIES COMPLETED")), types.toString());
	}

	@Test
	void exitEndsTheRun() throws Exception {
		ExitVO exitVO = new ExitVO();
		exitVO.setName("stop");
		exitVO.setActive(true);

		// The assign after the exit never runs, so @trace keeps "before".
		int executionId = run(process(assign("a", "before", "@trace"), exitVO, assign("b", "after", "@trace")),
				new HashMap<String, Object>());

		assertEquals("before", value(executionId, "@trace"));

		// Inside a branch, after a step that succeeded, the exit ends the run as well.
		executionId = run(process(ifVO("branch", "@state; == 'go'", assign("a", "set", "@state"), exitVO),
				assign("c", "after", "@trace")), new HashMap<String, Object>());

		// The branch's assign ran, but the assign after the if did not, so @trace keeps its start
		// value "go".
		assertEquals("set", value(executionId, "@state"));
		assertEquals("go", value(executionId, "@trace"));
	}

	@Test
	void falseIfWithoutElseAndForEachWithoutPassLetTheRunGoOn() throws Exception {
		IfVO ifVO = new IfVO();
		ifVO.setName("never");
		ifVO.setActive(true);
		ifVO.setCondition("@state; == 'stop'");
		ForEachVO forEachVO = new ForEachVO();
		forEachVO.setName("none");
		forEachVO.setActive(true);
		// Start and end are both 3, so the for-each makes no pass, yet the run must still reach
		// the last assign.
		forEachVO.setStartValue("@three");
		forEachVO.setEndValue("@three");
		forEachVO.setIncrValue("@one");
		ProcessVO processVO = process(ifVO, forEachVO, assign("last", "after", "@trace"));

		// runDirect runs the process object without saving it, so the result is read from
		// processVO's own variable map.
		assertTrue(WorkflowStartTest.runDirect(processVO).isExecutionStatus());
		assertEquals("after", processVO.getVariableMap().get("@trace").getValue());
	}
}
