package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.evravan.workflow.engine.ProcessXmlTest;
import com.evravan.workflow.engine.WorkflowParser;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.WorkflowVO;

class WorkflowSaveTest {

	@Test
	void savedDefinitionIsFetchedBackById() throws Exception {
		String name = "saveTest" + System.nanoTime();
		WorkflowVO workflowVO = new WorkflowVO();
		workflowVO.setName(name);
		workflowVO.setDisplayName(name);
		workflowVO.setSprintName("S1");
		workflowVO.setIsActive("Y");
		workflowVO.setType("DYNAMIC");
		workflowVO.setPfmObjectName("INTF_PROCESS_FLOWS");
		workflowVO.setLoggedUserId(1);
		workflowVO.setProcessVO(ProcessXmlTest.sampleProcess(name));
		Workflow workflow = new Workflow();

		int workflowId = workflow.save(workflowVO, 1).getWorkflowId();
		WorkflowVO fetched = workflow.fetch(workflowId, 1);

		assertTrue(workflowId > 0);
		assertEquals(name, fetched.getDisplayName());
		assertEquals("INTF_PROCESS_FLOWS", fetched.getPfmObjectName());
		ProcessVO processVO = new WorkflowParser(workflow.getProcessObjectBytes(workflowId, 1)).parse();
		assertEquals("5", processVO.getVariableMap().get("@count").getValue());
		assertEquals(2, processVO.getActivityList().size());
	}
}
