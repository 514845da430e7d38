/*
 * Runs approval steps end to end, with a local GreenMail SMTP server catching the mails.
 * startApproval puts an approval of the given type and level first in the sample process, saves
 * it, starts it and expects the run to pause. answer resumes the run as one approver under key
 * 01,0 and returns the resulting message. awaitResumed waits for the resumed run to finish. The
 * tests cover single, parallel and hierarchical approval, plus an answer from a user who was not
 * asked.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.action;
import static com.evravan.workflow.engine.ProcessSamples.activity;
import static com.evravan.workflow.engine.ProcessSamples.ref;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.ProcessVO;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

class ApprovalTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/**
	 * startApproval sets this and answer reads it, so answer must follow startApproval within the
	 * same test.
	 */
	int workflowId;

	/** Starts a saved workflow whose first step (sequence "01") asks the approvers; answers the execution id. */
	int startApproval(String type, int level, String... approvers) throws Exception {
		// Each approver is written as name:address; the single test expects the first mail's
		// subject to be Approval even though the subject is empty here.
		EmailVO emailVO = NotificationTest.mail("TEXT", approvers);
		emailVO.setSubject("");
		emailVO.setMessageTemplateId(0);
		ActionVO actionVO = action("EMAIL");
		actionVO.setEmailVO(emailVO);
		ApprovalVO approvalVO = ref(new ApprovalVO(), "approve");
		approvalVO.setType(type);
		approvalVO.setLevel(level);
		approvalVO.setActivityVO(activity("ask", "APPROVAL", actionVO));
		ProcessVO processVO = ProcessXmlTest.sampleProcess(type);
		processVO.getVariableMap().put("@approvalStatus", ProcessXmlTest.variable("@approvalStatus", "-"));
		// The approval goes in at index 0 so that it is step 01, the key that answer passes.
		processVO.getActivityList().add(0, approvalVO);
		workflowId = WorkflowStartTest.save(processVO);
		int executionId = (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN).get("executionId");
		// An approval step pauses the run until someone answers.
		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
		return executionId;
	}

	String answer(int executionId, String approver, String status) throws Exception {
		// The remark "checked" and the 0 are fixed; the returned string is the message that each
		// test compares.
		return new Workflow().approvalResume(executionId, workflowId, "01,0", approver, status, "checked", 0, ADMIN);
	}

	/** Polls up to five seconds while the resumed run is on its way, then waits for its thread. */
	static String awaitResumed(int executionId) throws Exception {
		// The loop stops after 50 polls of 100 ms, or as soon as the status leaves RESUME.
		for (int i = 0; i < 50 && "RESUME".equals(WorkflowStartTest.status(executionId)); i++) {
			Thread.sleep(100);
		}
		WorkflowStartTest.awaitThread(executionId);
		return WorkflowStartTest.status(executionId);
	}

	@Test
	void singleApprovalMailsEachApproverAndTheFirstAnswerResumes() throws Exception {
		int executionId = startApproval("SINGLE", 1, "manager:manager@localhost", "admin:admin@localhost");

		assertEquals(2, greenMail.getReceivedMessages().length);
		assertEquals("Approval", greenMail.getReceivedMessages()[0].getSubject());
		assertEquals("Rejected Successfully", answer(executionId, "manager", "Rejected"));
		assertEquals("COMPLETED", awaitResumed(executionId));
		assertEquals("Rejected", WorkflowStartTest.variables(executionId).get("@approvalStatus").getValue());
		// Once the first answer completes a single approval, any later answer is refused with the
		// earlier outcome.
		assertEquals("Already Rejected", answer(executionId, "admin", "Approved"));
	}

	@Test
	void parallelApprovalWaitsForEveryApprover() throws Exception {
		int executionId = startApproval("PARALLEL", 1, "manager:manager@localhost", "admin:admin@localhost");

		// A parallel approval keeps the run paused until both approvers have answered.
		assertEquals("Approved and waiting for other user", answer(executionId, "manager", "Approved"));
		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
		assertEquals("Approved Successfully", answer(executionId, "admin", "Approved"));
		assertEquals("COMPLETED", awaitResumed(executionId));
	}

	@Test
	void hierarchicalApprovalAsksTheApproversManagerNext() throws Exception {
		int executionId = startApproval("HIERARCHICAL", 2, "employee:employee@localhost");

		// Level 2 passes the step to employee's manager: the second mail, at index 1, goes to
		// manager with the body Please look.
		assertEquals("Approved and waiting Manager approval", answer(executionId, "employee", "Approved"));
		assertEquals("manager@localhost", greenMail.getReceivedMessages()[1].getAllRecipients()[0].toString());
		assertEquals("Please look", GreenMailUtil.getBody(greenMail.getReceivedMessages()[1]));
		assertEquals("Approved Successfully", answer(executionId, "manager", "Approved"));
		assertEquals("COMPLETED", awaitResumed(executionId));
	}

	@Test
	void answerOfAnUnlistedUserChangesNothing() throws Exception {
		int executionId = startApproval("SINGLE", 1, "manager:manager@localhost", "admin:admin@localhost");

		// employee was not among the mailed approvers, so the run stays paused.
		assertEquals("Not among the approvers", answer(executionId, "employee", "Approved"));
		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
		assertEquals("Approved Successfully", answer(executionId, "manager", "Approved"));
		assertEquals("COMPLETED", awaitResumed(executionId));
	}
}
