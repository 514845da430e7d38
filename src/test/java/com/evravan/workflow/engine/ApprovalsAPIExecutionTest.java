/*
 * Runs approval definitions through ApprovalsAPIExecution against the database. A run is started
 * on a connection for a caller execution, then each approver fetches the run and answers it
 * through answer(), which sends the fetched iteration, levels and execution id back with the
 * update. Both tests share one execution object, but each makes its own approval definition and
 * caller execution id.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.business.ApprovalsAPITest.define;
import static com.evravan.workflow.business.ApprovalsAPITest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.vo.UserProfileVO;

class ApprovalsAPIExecutionTest {

	ApprovalsAPIExecution execution = new ApprovalsAPIExecution();

	/** The approver's answer, sent back with the run's view as fetched for that approver. */
	JSONObject answer(UserProfileVO approver, String approvalId, String callerExecutionId) throws Exception {
		// The fetch must come first: the update body copies the run's current iteration, level,
		// approved level and approval execution id from it, so the answer targets the step this
		// approver is asked about now.
		JSONObject run = execution.fetchApprovalsExecution(approver, approvalId, callerExecutionId);
		JSONObject answer = new JSONObject().put("approvalType", run.getString("approvalType"))
				.put("approvalId", approvalId).put("objectType", "XTR_EXTRACTS")
				.put("objectReferenceExecutionId", callerExecutionId).put("approvalIteration", run.get("approvalIteration"))
				.put("approvalLevel", run.get("approvalLevel")).put("approvedLevel", run.get("currentApprovedLevel"))
				.put("approvalExecutionId", run.getString("currentApprovalExecutionId")).put("userStatus", "APPROVED")
				.put("comment", "fine");
		return new JSONObject(execution.updateApprovalsExecution(approver, answer.toString()));
	}

	@Test
	void hierarchicalRunAsksTheApproversManagerAndEndsApproved() throws Exception {
		String approvalId = define("HIERARCHICAL", 2, "employee");
		// The remainder of nanoTime changes from run to run, so each run of the test uses a caller
		// execution id of its own.
		String callerExecutionId = String.valueOf(System.nanoTime() % 1000000000);
		try (Connection connection = DatabaseUtilities.getDBConnection(1)) {
			HashMap<String, Object> details = execution.startApprovalsAPIProcess(connection, new HashMap<String, Object>(
					Map.of("callerObjectType", "XTR_EXTRACTS", "callerExecutionId", callerExecutionId)), approvalId,
					user(3, "employee"));
			assertEquals("HIERARCHICAL", details.get("TYPE"));
		}

		// After the first approver answers, the run is not finished, and the second entry of the
		// details names the manager as the next approver.
		JSONObject afterEmployee = answer(user(3, "employee"), approvalId, callerExecutionId);
		assertEquals(false, afterEmployee.get("isAllResponded"));
		assertEquals("manager", afterEmployee.getJSONArray("approvalDetailsArray").getJSONObject(1).get("userName"));
		JSONObject afterManager = answer(user(2, "manager"), approvalId, callerExecutionId);
		assertEquals(true, afterManager.get("isAllResponded"));
		assertEquals("APPROVED", afterManager.get("overAllApprovalStatus"));
	}

	@Test
	void startTimeShowsTheCalendarYear() throws Exception {
		String approvalId = define("SINGLE", 0, "manager");
		String callerExecutionId = String.valueOf(System.nanoTime() % 1000000000);
		try (Connection connection = DatabaseUtilities.getDBConnection(1)) {
			execution.startApprovalsAPIProcess(connection, new HashMap<String, Object>(Map.of("callerObjectType",
					"XTR_EXTRACTS", "callerExecutionId", callerExecutionId)), approvalId, user(2, "manager"));
			// START_TIME is overwritten directly in the table so that the fetched view is
			// formatted from a known instant.
			PreparedStatement statement = connection
					.prepareStatement("UPDATE APDT_APPROVAL_EXECUTIONS SET START_TIME = ? WHERE APPROVAL_ID = ?");
			statement.setLong(1, 1735516800000L); // 30 Dec 2024 00:00 UTC, in the first week of 2025
			statement.setString(2, approvalId);
			statement.executeUpdate();
		}

		JSONObject run = execution.fetchApprovalsExecution(user(2, "manager"), approvalId, callerExecutionId);

		// A pattern using the week-based year would print 2025 for this instant, while the
		// expected text holds the calendar year 2024.
		assertEquals("30-Dec-2024 00:00:00", run.getJSONArray("approvalDetailsArray").getJSONObject(0).get("startTime"));
	}
}
