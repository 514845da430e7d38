/*
 * Covers activities that run another saved workflow: SUBPROCESS steps in synchronous and
 * ASYNCHRONOUS mode, a DATAFLOW step, a synchronous child that pauses, and a child named by name
 * and sprint instead of by id. Most tests build a child and a parent with runParent, start the
 * parent synchronously with order set to "pens", and read status and stored variables back through
 * the WorkflowStartTest helpers. Asynchronous children are located by their workflow id in
 * WF_EXECUTIONS and waited for with awaitEnd, because the parent's run does not wait for them.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.map;
import static com.evravan.workflow.engine.ProcessXmlTest.variable;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.awaitEnd;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static com.evravan.workflow.engine.WorkflowStartTest.variables;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.SubProcessVO;
import com.evravan.workflow.vo.VariableVO;

/** Job 8: a saved workflow runs another saved workflow as a step, synchronously or as its own run. */
class SubProcessTest {

	/**
	 * Builds an unsaved process named "process". Its variables, in the given order, all start as
	 * "none", and its steps are the given activities in the given order.
	 */
	static ProcessVO process(String[] names, AppVO... activities) {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		for (String name : names) {
			variables.put(name, variable(name, "none"));
		}
		ProcessVO processVO = new ProcessVO();
		processVO.setName("process");
		processVO.setVariableMap(variables);
		processVO.setActivityList(new LinkedList<AppVO>(List.of(activities)));
		return processVO;
	}

	/** Saves a child that labels its item, and a parent whose one step calls it; answers the parent's run and the child. */
	static int[] runParent(String type, String processType, String... childVariables) throws Exception {
		// The child always declares @item, @unit and @label, plus any extra variables the caller
		// passes.
		List<String> names = new LinkedList<String>(List.of("@item", "@unit", "@label"));
		names.addAll(List.of(childVariables));
		List<AppVO> steps = new LinkedList<AppVO>(List.of(assign("label", "@item", "@label")));
		for (String name : childVariables) {
			// Each extra variable gets a step that sets it: names ending in Id receive "77" and
			// all others receive "COMPLETED_WITH_WARNING". The dataflow test then looks for these
			// values on the step record.
			steps.add(assign("set" + name, name.endsWith("Id") ? "77" : "COMPLETED_WITH_WARNING", name));
		}
		SubProcessVO subProcessVO = new SubProcessVO();
		subProcessVO.setName("child");
		subProcessVO.setActive(true);
		subProcessVO.setProcessId(save(process(names.toArray(new String[0]), steps.toArray(new AppVO[0]))));
		// Executable id 34 is the number that appears in the DATAFLOW variable names the dataflow
		// test passes, such as @INTF_DATA_FLOWS_34_dataFlowExecutionId.
		subProcessVO.setExecutableId(34);
		subProcessVO.setProcessType(processType);
		// The input pairs are child variable then source: @item takes the parent's @order, and
		// @unit takes the literal "boxes". The output entry maps "label" to the parent's @result.
		subProcessVO.setInputParamMap(map("@item", "@order", "@unit", "boxes"));
		subProcessVO.setOutputParamMap(map("label", "@result"));
		ActivityVO activityVO = new ActivityVO();
		activityVO.setName("callChild");
		activityVO.setActive(true);
		activityVO.setType(type);
		activityVO.setSubProcessVO(subProcessVO);
		int parentId = save(process(new String[] { "@order", "@result" }, activityVO));
		// Answers two numbers: index 0 is the parent's execution id, and index 1 is the child's
		// workflow id, which the async tests use to find the child's run.
		return new int[] { (Integer) new WorkflowEngine().startProcess(parentId,
				new HashMap<String, Object>(Map.of("order", "pens")), true, 0, "", ADMIN).get("executionId"),
				subProcessVO.getProcessId() };
	}

	@Test
	void syncSubProcessRunsTheChildOnItsInputsAndCopiesBackItsOutput() throws Exception {
		int executionId = runParent("SUBPROCESS", null)[0];

		assertEquals("COMPLETED", status(executionId));
		// The child's label step copied @item, which came from the parent's "pens", into @label,
		// and the output mapping brought it back as @result.
		assertEquals("pens", variables(executionId).get("@result").getValue());
	}

	@Test
	void asyncSubProcessStartsTheChildAsItsOwnRunOnItsInputs() throws Exception {
		int[] run = runParent("SUBPROCESS", "ASYNCHRONOUS");

		// With ASYNCHRONOUS the parent completes on its own. The child's run is checked
		// separately, including that the literal input "boxes" reached @unit.
		assertEquals("COMPLETED", status(run[0]));
		int childExecutionId = childExecution(run[1]);
		assertEquals("COMPLETED", awaitEnd(childExecutionId));
		assertEquals("pens", variables(childExecutionId).get("@label").getValue());
		assertEquals("boxes", variables(childExecutionId).get("@unit").getValue());
	}

	@Test
	void dataFlowStepRecordsTheFlowsRunAndStatus() throws Exception {
		int executionId = runParent("DATAFLOW", null, "@INTF_DATA_FLOWS_34_dataFlowExecutionId",
				"@INTF_DATA_FLOWS_34_dataflowExecutionStatus")[0];

		// The whole run ends with the status the child set, COMPLETED_WITH_WARNING, instead of
		// COMPLETED.
		assertEquals("COMPLETED_WITH_WARNING", status(executionId));
		ActivityExecutionEO step = new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet().stream()
				.filter(eo -> eo.getActivityName().equals("callChild")).findFirst().get();
		// The step record carries the 77 that the child assigned to its ...Id variable as the
		// object execution id.
		assertEquals(77, step.getObjectExecutionId());
		assertEquals("COMPLETED_WITH_WARNING", step.getStatus());
	}

	@Test
	void syncSubProcessPausedAtItsLastStepCompletesOnResume() throws Exception {
		SubProcessVO subProcessVO = new SubProcessVO();
		subProcessVO.setName("child");
		subProcessVO.setActive(true);
		subProcessVO.setProcessId(save(process(new String[] { "@label" }, assign("label", "seen", "@label"),
				PauseAndResumeTest.receive("NONE"))));
		// The input map is empty because this child needs nothing from the parent.
		subProcessVO.setInputParamMap(new LinkedHashMap<String, String>());
		subProcessVO.setOutputParamMap(map("label", "@result"));
		ActivityVO activityVO = new ActivityVO();
		activityVO.setName("callChild");
		activityVO.setActive(true);
		activityVO.setType("SUBPROCESS");
		activityVO.setSubProcessVO(subProcessVO);
		int[] executionId = new int[1];

		// pausesUntilCompleted must report exactly one pause, the child's receive step, and it
		// fills executionId[0] with the run's id.
		assertEquals(1, PauseAndResumeTest.pausesUntilCompleted(process(new String[] { "@result" }, activityVO), executionId));
		// The child's label step ran before the pause, and its output reached the parent's @result
		// once the resumed run completed.
		assertEquals("seen", variables(executionId[0]).get("@result").getValue());
	}

	@Test
	void asyncSubProcessNamedByItsNameAndSprintStartsThatChild() throws Exception {
		int childId = save(process(new String[] { "@item", "@label" }, assign("label", "@item", "@label")));
		SubProcessVO subProcessVO = new SubProcessVO();
		subProcessVO.setName("child");
		subProcessVO.setActive(true);
		// The child is referenced only by its stored name and sprint S1, with no process id set.
		// The name is fetched because save appended a unique suffix to it.
		subProcessVO.setProcessName(new Workflow().fetch(childId, 1).getName());
		subProcessVO.setSprintName("S1");
		subProcessVO.setProcessType("ASYNCHRONOUS");
		subProcessVO.setInputParamMap(map("@item", "@order"));
		subProcessVO.setOutputParamMap(new LinkedHashMap<String, String>());
		ActivityVO activityVO = new ActivityVO();
		activityVO.setName("callChild");
		activityVO.setActive(true);
		activityVO.setType("SUBPROCESS");
		activityVO.setSubProcessVO(subProcessVO);

		int executionId = (Integer) new WorkflowEngine().startProcess(save(process(new String[] { "@order" }, activityVO)),
				new HashMap<String, Object>(Map.of("order", "pens")), true, 0, "", ADMIN).get("executionId");

		assertEquals("COMPLETED", status(executionId));
		// Each childExecution call runs a fresh query for the child's run.
		assertEquals("COMPLETED", awaitEnd(childExecution(childId)));
		assertEquals("pens", variables(childExecution(childId)).get("@label").getValue());
	}

	/**
	 * Answers the EXECUTION_ID of the first row that WF_EXECUTIONS returns for the workflow id.
	 * Every child here is saved fresh and started once.
	 */
	static int childExecution(int workflowId) throws Exception {
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				PreparedStatement statement = connection
						.prepareStatement("SELECT EXECUTION_ID FROM WF_EXECUTIONS WHERE WORKFLOW_ID = ?")) {
			statement.setInt(1, workflowId);
			ResultSet resultSet = statement.executeQuery();
			resultSet.next();
			return resultSet.getInt(1);
		}
	}
}
