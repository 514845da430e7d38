/*
 * Tests the user lists that a run's monitor reads. runOf saves a one-step workflow and starts it
 * with a caller type and execution id. The test then stores one approval row and one confirmation
 * row under key 01,0 and reads them back with photo and status. It also checks all users, the
 * group members and the caller details. names flattens each list into sorted, comma-joined text,
 * so the row order from the database does not affect the comparison.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.dao.WorkflowStatusUpdaterDAO;
import com.evravan.workflow.engine.ProcessSamples;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.UserDetailsVO;
import com.evravan.workflow.vo.VariableVO;

/** The users a run's monitor shows: its approvers, confirming users, groups, photos and caller. */
class RunUsersTest {

	/** The seeded profile photo, as the monitor hands it out. */
	static final String PHOTO = new String(new byte[] { (byte) 0x89, 'P', 'N', 'G' });

	/**
	 * The caller type and id go straight to startProcess, and fillCallerDetails is expected to
	 * return them later.
	 */
	static int runOf(String callerObjectType, int callerExecutionId) throws Exception {
		ProcessVO processVO = new ProcessVO();
		processVO.setName("users");
		processVO.setVariableMap(new LinkedHashMap<String, VariableVO>());
		processVO.getVariableMap().put("@trace", ProcessSamples.variable("@trace", "", "STRING", "IN_OUT"));
		processVO.setActivityList(new LinkedList<AppVO>(List.of(ProcessSamples.assign("mark", "ran", "@trace"))));
		int workflowId = new Workflow().save(WorkflowSaveTest.workflowVO("users" + System.nanoTime(), processVO), 1)
				.getWorkflowId();
		UserProfileVO admin = new UserProfileVO();
		admin.setOrgId(1);
		admin.setUserId(1);
		return (Integer) new WorkflowEngine().startProcess(workflowId, new HashMap<String, Object>(), true,
				callerExecutionId, callerObjectType, admin).get("executionId");
	}

	static String names(List<Object> users) {
		// Each element is cast to UserDetailsVO, so a list holding anything else fails with
		// ClassCastException.
		return users.stream().map(user -> ((UserDetailsVO) user).getUserName() + ":" + ((UserDetailsVO) user).getPhoto()
				+ ":" + ((UserDetailsVO) user).getStatus()).sorted().collect(Collectors.joining(","));
	}

	@Test
	void runUsersComeFromTheirRows() throws Exception {
		int executionId = runOf("REPORT", 77);
		ApprovalExecutionEO approval = new ApprovalExecutionEO();
		approval.setExecutionId(executionId);
		approval.setUserName("manager");
		// The key stored here must equal the one that getApprovedUsers and getConfirmedUsers pass
		// below, or those reads would not return this row.
		approval.setValidateKey("01,0");
		approval.setStatus("APPROVED");
		new WorkflowStatusUpdaterDAO().saveApprovalDetails(approval, 1);
		UserConfirmationExecutionEO confirmation = new UserConfirmationExecutionEO();
		confirmation.setExecutionId(executionId);
		confirmation.setUserName("employee");
		confirmation.setValidateKey("01,0");
		confirmation.setStatus("CONFIRMED");
		new WorkflowStatusUpdaterDAO().saveUserConfirmation(confirmation, 1);
		Workflow workflow = new Workflow();

		assertEquals("manager:" + PHOTO + ":APPROVED", names(workflow.getApprovedUsers(executionId, 1, "01,0")));
		assertEquals("employee:" + PHOTO + ":CONFIRMED", names(workflow.getConfirmedUsers(executionId, 1, "01,0")));
		String withPhoto = names(workflow.fetchAllUsersWithPhoto(1));
		// contains is used here, so extra users in the listing do not fail the test; only each
		// name's photo prefix is checked.
		for (String name : List.of("admin", "manager", "employee")) {
			assertTrue(withPhoto.contains(name + ":" + PHOTO + ":"), name);
		}
		// getGroupUsers maps a group id to name:address strings; group 1 is expected to hold
		// manager and employee, and group 2 only admin.
		assertEquals(List.of("manager:manager@localhost", "employee:employee@localhost"), workflow.getGroupUsers(1).get(1));
		assertEquals(List.of("admin:admin@localhost"), workflow.getGroupUsers(1).get(2));
		// The id comes back as the integer 77, exactly as it was passed to runOf.
		assertEquals(Map.of("CALLER_OBJECT_TYPE", "REPORT", "CALLER_EXECUTION_ID", 77),
				workflow.fillCallerDetails(executionId, 1).toMap());
	}
}
