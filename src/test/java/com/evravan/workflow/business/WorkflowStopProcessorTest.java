/*
 * Tests that a workflow caught in an endless loop can be stopped. A while activity keeps @state at
 * go, so its condition never turns false. The run is started and stop keys are set.
 * stopWorkFlowExecution is then called in a committed transaction and the keys are cleared. The
 * stored execution must end up STOPPED with an end time.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.db.HibernateUtils;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.engine.ProcessSamples;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

class WorkflowStopProcessorTest {

	@Test
	void endlessRunStopsAtItsStopKey() throws Exception {
		WhileVO whileVO = ProcessSamples.whileVO("endless", ProcessSamples.assign("again", "go", "@state"));
		// The body assigns go on every pass, so this condition holds every time.
		whileVO.setCondition("@state; == 'go'");
		ProcessVO processVO = new ProcessVO();
		processVO.setName("endless");
		processVO.setVariableMap(new LinkedHashMap<String, VariableVO>());
		processVO.getVariableMap().put("@state", ProcessSamples.variable("@state", "go", "STRING", "IN_OUT"));
		processVO.setActivityList(new LinkedList<AppVO>(List.of(whileVO)));
		int workflowId = new Workflow().save(WorkflowSaveTest.workflowVO("endless" + System.nanoTime(), processVO), 1)
				.getWorkflowId();
		UserProfileVO admin = new UserProfileVO();
		admin.setOrgId(1);
		admin.setUserId(1);
		int executionId = (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), false, 0, "", admin).get("executionId");
		WorkflowStopProcessor stopProcessor = new WorkflowStopProcessor();

		// Keys are added before the stop call and removed after it in reverse order; the explicit
		// key is built from WF_WORKFLOWS, org 1 and the execution id.
		stopProcessor.addStopKeyToNodes(admin, executionId, "WF_WORKFLOWS");
		stopProcessor.addKey("WF_WORKFLOWS_1_" + executionId);
		Session session = HibernateUtils.getHibernateSession(1);
		session.beginTransaction();
		// The status change goes through this session, so it must be committed before the DAO
		// reads it back.
		stopProcessor.stopWorkFlowExecution(admin, executionId, session);
		session.getTransaction().commit();
		session.close();
		stopProcessor.removeKey("WF_WORKFLOWS_1_" + executionId);
		stopProcessor.removeStopKeyToNodes(admin, executionId, "WF_WORKFLOWS");

		WorkflowExecutionEO executionEO = new WorkflowExecutionDAO().fetch(executionId, 1);
		assertEquals("STOPPED", executionEO.getStatus());
		assertNotNull(executionEO.getEndTime());
	}
}
