/*
 * Drives a saved workflow through WorkflowEngineExecutor the way a scheduler job would. It
 * initializes by workflow name, reads the input parameter structure, fills it, and then executes
 * once synchronously and once asynchronously. Both runs report to JobExecutionStatusRecorder under
 * the same random job execution id, so two COMPLETED updates are expected for it.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.WorkflowStartTest.awaitEnd;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.variables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.LinkedHashMap;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.evravan.appscheduler.contract.JobExecutionStatusRecorder;
import com.evravan.core.enumeration.JobTypeEnum;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.ParameterVO;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

class WorkflowEngineExecutorTest {

	@Test
	void schedulerRunsAWorkflowNamedByItsJob() throws Exception {
		ProcessVO processVO = ProcessXmlTest.sampleProcess("scheduled");
		processVO.getActivityList().remove(0);
		VariableVO count = processVO.getVariableMap().get("@count");
		// Making @count an IN parameter with display name count is what places it in the input
		// structure, keyed by that display name.
		count.setParameter(true);
		count.setType("IN");
		count.setDisplayName("count");
		String name = new Workflow().fetch(save(processVO), 1).getName();
		int jobExecutionId = new Random().nextInt(1_000_000_000);
		WorkflowEngineExecutor executor = new WorkflowEngineExecutor();
		executor.initialize(1, name, jobExecutionId, "SCHEDULER", 1, "S1");

		LinkedHashMap<String, ParameterVO> inputs = executor.getInputParamStructure(1);
		inputs.get("count").setParameterValue("1");
		// With count set to 1 the sample ends with @result "small". The sync call answers the new
		// execution id as a parameter value.
		int executionId = (Integer) executor.executeAsSync(inputs, 1).get("executionId").getParameterValue();

		assertEquals("COMPLETED", executor.getStatus(executionId).getProgressStatus());
		assertEquals("small", variables(executionId).get("@result").getValue());
		assertNotNull(executor.getOutputParamStructure());
		assertEquals("COMPLETED", awaitEnd(executor.executeAsAsync(inputs)));
		// The async run's COMPLETED update can arrive after awaitEnd returns, so this polls up to
		// 50 times at 100 ms.
		for (int i = 0; i < 50 && completedUpdates(jobExecutionId) < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, completedUpdates(jobExecutionId));
	}

	/** Counts the COMPLETED job updates the scheduler stand-in got for the job execution. */
	static int completedUpdates(int jobExecutionId) {
		// Only updates with this job execution id and a COMPLETED status are counted, so updates
		// from other tests in the shared recorder do not affect the total.
		int completed = 0;
		for (JobExecutionStatusVO update : JobExecutionStatusRecorder.getUpdates()) {
			if (update.getJobExecutionId() == jobExecutionId && update.getExecutionStatus() == JobTypeEnum.COMPLETED) {
				completed++;
			}
		}
		return completed;
	}
}
