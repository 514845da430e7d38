package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.action;
import static com.evravan.workflow.engine.ProcessSamples.activity;
import static com.evravan.workflow.engine.ProcessSamples.node;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;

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

	@Test
	void confirmationMailsTheUsersAndTheFirstYesResumes() throws Exception {
		ActionVO actionVO = action("EMAIL");
		actionVO.setEmailVO(NotificationTest.mail("TEXT", "employee:employee@localhost", "manager:manager@localhost"));
		UserConfirmationVO confirmVO = node(new UserConfirmationVO(), "confirm");
		confirmVO.setType("CONFIRM");
		confirmVO.setActivityVO(activity("ask", "CONFIRM", actionVO));
		ProcessVO processVO = ProcessXmlTest.sampleProcess("confirm");
		processVO.getVariableMap().put("@confirmStatus", ProcessXmlTest.variable("@confirmStatus", "-"));
		processVO.getActivityList().add(0, confirmVO);
		int workflowId = WorkflowStartTest.save(processVO);
		int executionId = (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN).get("executionId");
		Workflow workflow = new Workflow();

		assertEquals("PAUSED", WorkflowStartTest.status(executionId));
		assertEquals("User Confirmation", greenMail.getReceivedMessages()[0].getSubject());
		assertEquals("Confirmed Successfully",
				workflow.userConfirmationResume(executionId, workflowId, "01,0", "manager", "Y", "fine", 0, ADMIN));
		assertEquals("COMPLETED", ApprovalTest.awaitResumed(executionId));
		assertEquals("Y", WorkflowStartTest.variables(executionId).get("@confirmStatus").getValue());
		assertEquals("Already Confirmed by manager",
				workflow.userConfirmationResume(executionId, workflowId, "01,0", "employee", "N", "late", 0, ADMIN));
	}
}
