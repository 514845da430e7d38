/*
 * Tests saving workflow definitions and reading them back. workflowVO builds the definition that
 * the other test classes save too: sprint S1, active, type DYNAMIC, object INTF_PROCESS_FLOWS,
 * user 1. Each test saves under a nanoTime-suffixed name. It then reads back by id, by name, or by
 * name and sprint, checks duplicates against their message codes, and derives inputs, outputs and
 * data flows from the stored process.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import com.evravan.appplatform.exception.BusinessException;
import com.evravan.base.db.HibernateUtils;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.engine.ProcessSamples;
import com.evravan.workflow.engine.ProcessXmlTest;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.engine.WorkflowParamGenerator;
import com.evravan.workflow.engine.WorkflowParser;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WorkflowVO;

public class WorkflowSaveTest {

	/**
	 * With a null ProcessVO, as the duplicate test passes, the object is used only for
	 * doesWorkflowAlreadyExist.
	 */
	public static WorkflowVO workflowVO(String name, ProcessVO processVO) {
		WorkflowVO workflowVO = new WorkflowVO();
		workflowVO.setName(name);
		workflowVO.setDisplayName(name);
		workflowVO.setSprintName("S1");
		workflowVO.setIsActive("Y");
		workflowVO.setType("DYNAMIC");
		workflowVO.setPfmObjectName("INTF_PROCESS_FLOWS");
		workflowVO.setLoggedUserId(1);
		workflowVO.setProcessVO(processVO);
		return workflowVO;
	}

	@Test
	void savedDefinitionIsFetchedBackById() throws Exception {
		String name = "saveTest" + System.nanoTime();
		Workflow workflow = new Workflow();

		// fetch is not used for the process here; the process is read back as stored bytes and
		// parsed.
		int workflowId = workflow.save(workflowVO(name, ProcessXmlTest.sampleProcess(name)), 1).getWorkflowId();
		WorkflowVO fetched = workflow.fetch(workflowId, 1);

		assertTrue(workflowId > 0);
		assertEquals(name, fetched.getDisplayName());
		assertEquals("INTF_PROCESS_FLOWS", fetched.getPfmObjectName());
		ProcessVO processVO = new WorkflowParser(workflow.getProcessObjectBytes(workflowId, 1)).parse();
		// @count was saved as 5 and comes back as the text "5".
		assertEquals("5", processVO.getVariableMap().get("@count").getValue());
		assertEquals(2, processVO.getActivityList().size());
	}

	/** Job 1: every element the generator writes, nested in one another, loads back as it was saved. */
	@Test
	void everyElementLoadsBackAsSaved() throws Exception {
		String name = "everyElement" + System.nanoTime();

		int workflowId = new Workflow().save(workflowVO(name, ProcessSamples.everyElement(name)), 1).getWorkflowId();

		// numbered is applied only to the expected side, so loading must return the process in its
		// numbered form rather than as it was built.
		String saved = ProcessSamples.json(ProcessSamples.numbered(ProcessSamples.everyElement(name)));
		assertEquals(saved, ProcessSamples.json(new WorkflowEngine().getProcessObject(workflowId, 1)));
		// Loading by name and sprint S1 must give the same result as loading by id.
		assertEquals(saved, ProcessSamples.json(new WorkflowEngine().getProcessObject(name, 1, "S1")));
	}

	/** Job 3: find a saved definition by id, by name, by name and sprint, in a session, and in the lists. */
	@Test
	void savedDefinitionIsFoundAndListed() throws Exception {
		String name = "findTest" + System.nanoTime();
		Workflow workflow = new Workflow();
		int workflowId = workflow.save(workflowVO(name, ProcessXmlTest.sampleProcess(name)), 1).getWorkflowId();

		assertEquals(name, workflow.fetch(workflowId, 1).getName());
		assertEquals(workflowId, workflow.fetch(name, 1).getWorkflowId());
		assertEquals(workflowId, workflow.fetch(name, 1, "S1").getWorkflowId());
		// The session overloads must find the row too; try-with-resources closes the session.
		try (Session session = HibernateUtils.getHibernateSession(1)) {
			assertEquals(name, workflow.fetch(session, workflowId).getName());
			assertEquals(workflowId, workflow.fetch(session, name).getWorkflowId());
			assertEquals(workflowId, workflow.fetch(session, name, "S1").getWorkflowId());
		}
		// fetchAll returns untyped elements, hence the cast.
		assertTrue(workflow.fetchAll(1, 1).stream().anyMatch(vo -> ((WorkflowVO) vo).getWorkflowId() == workflowId));
		// Rows are maps keyed by column name; WORKFLOW_ID is read through Number because the boxed
		// type of a column value depends on the driver.
		Map<?, ?> listed = workflow.fetchAllWithPrivilages(1, 1, "INTF_PROCESS_FLOWS").stream()
				.filter(row -> name.equals(row.get("NAME"))).findFirst().get();
		assertEquals(workflowId, ((Number) listed.get("WORKFLOW_ID")).intValue());
		// The stored process is XML text whose root element carries the workflow name.
		String xml = new String(workflow.getProcessObjectBytes(workflowId, 1), "UTF-8");
		assertTrue(xml.contains("<process name=\"" + name + "\">"));
		assertEquals(xml, new String(workflow.getProcessObjectBytes(name, 1), "UTF-8"));
		assertEquals(xml, new String(workflow.getProcessObjectBytes(name, 1, "S1"), "UTF-8"));
		UserProfileVO userProfileVO = new UserProfileVO();
		userProfileVO.setOrgId(1);
		userProfileVO.setUserId(1);
		// This only checks that a record privilege is attached for the object.
		assertNotNull(workflow.setDefaultValues(userProfileVO, "INTF_PROCESS_FLOWS").getRecordPrivilegeVO());
	}

	/** Job 3: a repeated name or display name in the sprint answers with its message code. */
	@Test
	void repeatedNameOrDisplayNameAnswersItsCode() throws Exception {
		String name = "twice" + System.nanoTime();
		Workflow workflow = new Workflow();
		workflow.save(workflowVO(name, ProcessXmlTest.sampleProcess(name)), 1);

		// A fresh name with a matching fresh display name passes without throwing.
		assertFalse(workflow.doesWorkflowAlreadyExist(workflowVO(name + "new", null), 1));
		// Each row holds a name, a display name, the code expected first, and the code expected
		// after setVersioningName(false). The first row clashes on name and the second on display
		// name.
		for (String[] clash : Arrays.asList(new String[] { name, "other", "WF8_005", "WF8_001" },
				new String[] { "other" + name, name, "WF8_006", "WF8_003" })) {
			WorkflowVO again = workflowVO(clash[0], null);
			again.setDisplayName(clash[1]);
			assertEquals(clash[2], assertThrows(BusinessException.class,
					() -> workflow.doesWorkflowAlreadyExist(again, 1)).getMessageVO().getCode());
			// Turning versioning name off changes the code a clash reports: WF8_005 becomes
			// WF8_001, and WF8_006 becomes WF8_003.
			again.setVersioningName(false);
			assertEquals(clash[3], assertThrows(BusinessException.class,
					() -> workflow.doesWorkflowAlreadyExist(again, 1)).getMessageVO().getCode());
		}
		// save runs the same check, so saving the first name again fails with the name-clash code.
		assertEquals("WF8_005", assertThrows(BusinessException.class,
				() -> workflow.save(workflowVO(name, ProcessXmlTest.sampleProcess(name)), 1)).getMessageVO().getCode());
	}

	/** Job 4: the inputs, outputs and data flows of a saved workflow. */
	@Test
	void inputsOutputsAndDataFlowsComeFromTheSavedDefinition() throws Exception {
		String name = "params" + System.nanoTime();
		ProcessVO processVO = ProcessSamples.everyElement(name);
		// Only @price changes from the sample. The expected maps put count among the inputs and
		// price among the outputs, keyed without the @.
		processVO.getVariableMap().get("@price").setParameter(true);
		int workflowId = new Workflow().save(workflowVO(name, processVO), 1).getWorkflowId();

		Map<String, VariableVO> inputs = new WorkflowEngine().getWorkflowUserInput(workflowId, 1);
		Map<String, VariableVO> outputs = new WorkflowEngine().getWorkflowUserOutput(workflowId, 1);
		Map<String, Map<String, VariableVO>> subProcessMap = new Workflow().getWorkFlowSubProcessMap(workflowId, 1);

		assertEquals(Collections.singleton("count"), inputs.keySet());
		assertEquals("5", inputs.get("count").getValue());
		assertEquals(Collections.singleton("price"), outputs.keySet());
		assertEquals("12.50", outputs.get("price").getValue());
		assertEquals(inputs.keySet(), subProcessMap.get("inputMap").keySet());
		assertEquals(outputs.keySet(), subProcessMap.get("outputMap").keySet());
		// Data flows are looked up by workflow name, not by id, and are expected to map 5 to 9.
		assertEquals(Collections.singletonMap("5", "9"), new WorkflowParamGenerator().getDataFlows(name));
	}
}
