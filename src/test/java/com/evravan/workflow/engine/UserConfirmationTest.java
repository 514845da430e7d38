/*
 * Tests a CONFIRM step that mails a list of users and pauses the run until one of them answers
 * through userConfirmationResume. Each test saves and starts a new workflow with
 * startConfirmation, which also stores the workflow id in a field that the answers then pass back,
 * so it must be called first. The answers use the step key "01,0", which matches the confirm node
 * placed first in the process.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.action;
import static com.evravan.workflow.engine.ProcessSamples.activity;
import static com.evravan.workflow.engine.ProcessSamples.node;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

class UserConfirmationTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/**
	 * This field is set by startConfirmation. JUnit creates a new instance for each test, so each
	 * test sees only its own workflow.
	 */
	int workflowId;

	/** Starts a saved workflow whose first step (sequence "01") asks employee and manager; answers the execution id. */
	int startConfirmation() throws Exception {
		ActionVO actionVO = action("EMAIL");
		actionVO.setEmailVO(NotificationTest.mail("TEXT", "employee:employee@localhost", "manager:manager@localhost"));
		UserConfirmationVO confirmVO = node(new UserConfirmationVO(), "confirm");
		confirmVO.setType("CONFIRM");
		confirmVO.setActivityVO(activity("ask", "CONFIRM", actionVO));
		ProcessVO processVO = ProcessXmlTest.sampleProcess("confirm");
		processVO.getVariableMap().put("@confirmStatus", ProcessXmlTest.variable("@confirmStatus", "-"));
		// Inserting at index 0 puts the confirm node ahead of the sample's steps, which gives it
		// sequence "01".
		processVO.getActivityList().add(0, confirmVO);
		workflowId = WorkflowStartTest.save(processVO);
		return (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN).get("executionId");
	}

	@Test
	void confirmationMailsTheUsersAndTheFirstYesResumes() throws Exception {
		int executionId = startConfirmation();
		Workflow workflow = new Workflow();

		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
		assertEquals("User Confirmation", greenMail.getReceivedMessages()[0].getSubject());
		// The first answer, Y from manager, is accepted; it resumes the paused run to completion
		// with @confirmStatus set to Y.
		assertEquals("Confirmed Successfully",
				workflow.userConfirmationResume(executionId, workflowId, "01,0", "manager", "Y", "fine", 0, ADMIN));
		assertEquals("COMPLETED", ApprovalTest.awaitResumed(executionId));
		assertEquals("Y", WorkflowStartTest.variables(executionId).get("@confirmStatus").getValue());
		// A later answer, even a different one, changes nothing, and the reply names the user who
		// confirmed first.
		assertEquals("Already Confirmed by manager",
				workflow.userConfirmationResume(executionId, workflowId, "01,0", "employee", "N", "late", 0, ADMIN));
	}

	@Test
	void answerOfAnUnlistedUserChangesNothing() throws Exception {
		int executionId = startConfirmation();

		// admin is not one of the two mail recipients, so the answer is refused and the run stays
		// paused. This overload takes one extra trailing argument, given here as null.
		assertEquals("Not among the confirmers", new WorkflowEngine().userConfirmationResume(executionId,
				workflowId, "01,0", "admin", "Y", "fine", 0, ADMIN, null));
		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
	}

	@Test
	void failedResumeIsReported() throws Exception {
		int executionId = startConfirmation();

		// This is the accepted manager answer except that the argument after the comment is 1
		// instead of 0, and that is enough to make the call throw IOException.
		assertThrows(IOException.class, () -> new Workflow().userConfirmationResume(executionId, workflowId,
				"01,0", "manager", "Y", "fine", 1, ADMIN));
	}
}
