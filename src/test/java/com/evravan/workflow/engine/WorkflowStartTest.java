package com.evravan.workflow.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.WorkFlowContextUtil;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WorkflowVO;

class WorkflowStartTest {

	static final UserProfileVO ADMIN = admin();

	static UserProfileVO admin() {
		UserProfileVO userProfileVO = new UserProfileVO();
		userProfileVO.setOrgId(1);
		userProfileVO.setUserId(1);
		return userProfileVO;
	}

	/** Saves the process under a unique name and answers its workflow id. */
	static int save(ProcessVO processVO) throws Exception {
		String name = processVO.getName() + System.nanoTime();
		WorkflowVO workflowVO = new WorkflowVO();
		workflowVO.setName(name);
		workflowVO.setDisplayName(name);
		workflowVO.setSprintName("S1");
		workflowVO.setIsActive("Y");
		workflowVO.setType("DYNAMIC");
		workflowVO.setPfmObjectName("INTF_PROCESS_FLOWS");
		workflowVO.setLoggedUserId(1);
		workflowVO.setProcessVO(processVO);
		return new Workflow().save(workflowVO, 1).getWorkflowId();
	}

	static String status(int executionId) throws Exception {
		return new WorkflowExecutionDAO().fetch(executionId, 1).getStatus();
	}

	static Map<String, VariableVO> variables(int executionId) {
		return (Map<String, VariableVO>) new WorkFlowContextUtil().getContextFromFile(executionId, ADMIN)
				.getAttribute("VARIABLES");
	}

	@Test
	void syncStartRunsToTheEnd() throws Exception {
		int workflowId = save(ProcessXmlTest.sampleProcess("start"));
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("result", "given");

		Map<String, Object> returnMap = new WorkflowEngine().startProcess(workflowId, inputs, true, 0, "", ADMIN);

		int executionId = (Integer) returnMap.get("executionId");
		assertEquals(true, returnMap.get("executionStatus"));
		assertEquals("COMPLETED", status(executionId));
		assertEquals("big", variables(executionId).get("@result").getValue());
		for (ActivityExecutionEO eo : new WorkflowExecutionDAO().fetch(executionId, 1).getActivityExecutionSet()) {
			System.out.println(eo.getActivityName() + " " + eo.getActivityType() + " " + eo.getCurrentProcess() + " " + eo.getStatus() + " " + eo.getLoopIndex());
		}
		System.out.println(new WorkflowEngine().getLog(executionId, ADMIN));
		assertTrue(new WorkflowEngine().getLog(executionId, ADMIN).contains("Run Completed"));
	}
}
