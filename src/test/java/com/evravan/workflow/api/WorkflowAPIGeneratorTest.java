/*
 * Tests the code-side process builder: a process made through its methods passes validation,
 * saves, loads back as the same JSON and runs; every good sample element passes its validator; and
 * each bad element makes its validator print its message once. Validation results are seen only
 * through what reaches System.err, which reported captures. variables supplies the two variables
 * these tests build on, and validate sends each node to the validator method for its type.
 */
package com.evravan.workflow.api;

import static com.evravan.workflow.engine.ProcessSamples.action;
import static com.evravan.workflow.engine.ProcessSamples.activity;
import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.forEach;
import static com.evravan.workflow.engine.ProcessSamples.ifVO;
import static com.evravan.workflow.engine.ProcessSamples.invoke;
import static com.evravan.workflow.engine.ProcessSamples.json;
import static com.evravan.workflow.engine.ProcessSamples.notifying;
import static com.evravan.workflow.engine.ProcessSamples.parallelize;
import static com.evravan.workflow.engine.ProcessSamples.series;
import static com.evravan.workflow.engine.ProcessSamples.subProcess;
import static com.evravan.workflow.engine.ProcessSamples.variable;
import static com.evravan.workflow.engine.ProcessSamples.whileVO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.db.HibernateUtils;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.engine.ProcessSamples;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;
import com.evravan.workflow.vo.WorkflowVO;

class WorkflowAPIGeneratorTest {

	/**
	 * The validators report a bad item by printing an exception that lists its messages; this is
	 * what they print, or "" (other output, such as a library's first-use warning, is left out).
	 */
	static String reported(Runnable validation) {
		// The old stream is restored in finally, so a validation that throws does not leave
		// System.err redirected for later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before it is read.
		System.setErr(new PrintStream(printed, true));
		try {
			validation.run();
		} finally {
			System.setErr(err);
		}
		// Printed text without the word Exception counts as nothing: a warning alone gives "",
		// while a validator report gives the whole output.
		return printed.toString().contains("Exception") ? printed.toString() : "";
	}

	static Map<String, VariableVO> variables() {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		VariableVO count = variable("@count", "0", "INTEGER", "IN");
		count.setParameter(true);
		variables.put("@count", count);
		variables.put("@result", variable("@result", "none", "STRING", "OUT"));
		return variables;
	}

	/** Job 2: a process built in code, checked by its validators, saved, loaded and run. */
	@Test
	void processBuiltInCodeIsSavedLoadedAndRun() throws Exception {
		WorkflowAPIGenerator generator = new WorkflowAPIGenerator("built");
		// Variables are added first, then an assign and an if built from them; any message printed
		// during these calls fails the test.
		assertEquals("", reported(() -> {
			generator.addVariables(variables());
			generator.addActivityList(generator.assignActivity(assign("start", "started", "@result")));
			// With count 5 at run time the condition holds (5 > 3), so @result goes from "started"
			// to "big", as the last assertion expects.
			generator.addActivityList(generator.ifConstructs(ifVO("check", "@count; > 3", assign("big", "big", "@result"))));
		}));
		WorkflowVO workflowVO;
		try (Session session = HibernateUtils.getHibernateSession(1)) {
			// The transaction is committed before the session closes, so the saved workflow is
			// there when the engine loads it by id.
			Transaction transaction = session.beginTransaction();
			workflowVO = generator.save(session, 0, "S1", "Built", 1);
			transaction.commit();
		}
		int workflowId = workflowVO.getWorkflowId();
		WorkflowEngine engine = new WorkflowEngine();

		// Comparing the JSON checks that loading returns the same process tree that was saved.
		assertEquals(json(workflowVO.getProcessVO()), json(engine.getProcessObject(workflowId, 1)));
		ContextContract context = engine.contextGeneration("WF_WORKFLOWS", null, workflowId, 0, "WF_WORKFLOWS", 1, 1, null);
		context.setAttribute("OBJECT_NAME", "WF_WORKFLOWS");
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		// The context is passed in under CONTEXT, and the test keeps its own reference so it can
		// read VARIABLES from it after the run.
		inputs.put("CONTEXT", context);
		inputs.put("count", "5");
		UserProfileVO userProfileVO = new UserProfileVO();
		userProfileVO.setOrgId(1);
		userProfileVO.setUserId(1);
		Map<String, Object> result = engine.startProcess(workflowId, inputs, true, 0, "WF_WORKFLOWS", userProfileVO);
		assertEquals(true, result.get("executionStatus"));
		@SuppressWarnings("unchecked")
		Map<String, VariableVO> values = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
		assertEquals("big", values.get("@result").getValue());
	}

	/**
	 * Checks are tried in order and the first matching type wins; a node of any other type is
	 * returned unchanged and prints nothing.
	 */
	static Object validate(WorkflowAPIGenerator generator, AppVO vo) {
		if (vo instanceof ReceiveVO) return generator.receiveActivity((ReceiveVO) vo);
		if (vo instanceof AssignVO) return generator.assignActivity((AssignVO) vo);
		if (vo instanceof IfVO) return generator.ifConstructs((IfVO) vo);
		if (vo instanceof ForEachVO) return generator.forEachConstructs((ForEachVO) vo);
		if (vo instanceof WhileVO) return generator.whileConstructs((WhileVO) vo);
		if (vo instanceof DoWhileVO) return generator.doWhileConstructs((DoWhileVO) vo);
		if (vo instanceof ParallelizeVO) return generator.parallelizeConstructs((ParallelizeVO) vo);
		if (vo instanceof ActivityVO) return generator.activity((ActivityVO) vo);
		if (vo instanceof NotificationVO) return generator.notificationActivity((NotificationVO) vo);
		if (vo instanceof ApprovalVO) return generator.approvalActivity((ApprovalVO) vo);
		if (vo instanceof UserConfirmationVO) return generator.userConfirmationActivity((UserConfirmationVO) vo);
		return vo;
	}

	@Test
	void everyGoodElementPassesItsValidator() {
		ProcessVO processVO = ProcessSamples.everyElement("good");
		WorkflowAPIGenerator generator = new WorkflowAPIGenerator("good");
		// Variables are registered before the loop, as in the first test, and one generator
		// validates every element in turn.
		generator.addVariables(processVO.getVariableMap());

		for (AppVO vo : processVO.getActivityList()) {
			// The failure message is the element's simple class name, so a failing element is
			// named in the report.
			assertEquals("", reported(() -> validate(generator, vo)), vo.getClass().getSimpleName());
		}
	}

	/** Each bad item, with an empty field, and the message its validator reports. */
	static List<Object[]> badItems() {
		// Each bad item starts from a valid sample and blanks or empties one field; the message
		// paired with it is the one expected from its validator.
		ActivityVO noAccount = notifying("mail", "NOTIFICATION", "EMAIL");
		noAccount.getAction().getEmailVO().setAccount("");
		ActivityVO noPushUsers = notifying("push", "APPROVAL", "PUSH");
		noPushUsers.getAction().getPushNotificationVO().setUserList(ProcessSamples.list());
		ActivityVO noRecipients = notifying("user", "CONFIRM", "USER");
		noRecipients.getAction().getUserNotificationVO().setToList(ProcessSamples.list());
		ActivityVO noObject = activity("call", "METHOD_INVOKE", invoke("run"));
		noObject.getAction().setObject("");
		ActivityVO noParams = activity("bean", "SPRING_INTEGRATION", action("INVOKE"));
		ActivityVO noName = subProcess("child", "SUBPROCESS");
		noName.getSubProcessVO().setProcessName("");
		ActivityVO noFlowName = subProcess("flow", "DATAFLOW");
		noFlowName.getSubProcessVO().setProcessName("");
		ActivityVO noReplyTo = notifying("approveMail", "APPROVAL", "EMAIL");
		noReplyTo.getAction().getEmailVO().setReplyTo("");
		// An approval, confirmation or notification whose inner activity is bad is expected to
		// report the inner activity's message, so these validators look into the wrapped task.
		ApprovalVO approvalWithBadTask = ProcessSamples.node(new ApprovalVO(), "approve");
		approvalWithBadTask.setActivityVO(noReplyTo);
		UserConfirmationVO confirmWithBadTask = ProcessSamples.node(new UserConfirmationVO(), "confirm");
		confirmWithBadTask.setActivityVO(noRecipients);
		NotificationVO notificationWithBadTask = ProcessSamples.node(new NotificationVO(), "notify");
		notificationWithBadTask.setActivityVO(activity("untyped", "", null));
		// Nothing is set beyond the node itself, so its input and output maps are null.
		ReceiveVO noInputs = ProcessSamples.node(new ReceiveVO(), "receive");
		IfVO emptyElseIf = ifVO("if", "@count; > 3", assign("a", "1", "@count"));
		// This else-if gets a condition but an empty activity list, so only the missing activities
		// are reported.
		emptyElseIf.getElseIfList().add(ProcessSamples.node(new ElseIfVO(), "elseIf"));
		emptyElseIf.getElseIfList().get(0).setCondition("@count; > 1");
		IfVO emptyElse = ifVO("if", "@count; > 3", assign("a", "1", "@count"));
		emptyElse.setElseVO(ProcessSamples.elseVO("else"));
		WhileVO noCondition = whileVO("while", assign("a", "1", "@count"));
		noCondition.setCondition("");
		// The reverse case: a do-while with one activity but no condition.
		DoWhileVO noDoCondition = ProcessSamples.node(new DoWhileVO(), "doWhile");
		noDoCondition.getActivityList().add(assign("a", "1", "@count"));
		// Each expected text is matched with contains, so it must reproduce the printed message
		// character for character, spaces included.
		return Arrays.asList(
				new Object[] { noInputs, "Receive activity  should have atleast one inpit detail" },
				new Object[] { assign("copy", "", "@count"), "From should not empty" },
				new Object[] { activity("", "METHOD_INVOKE", invoke("run")), "activity name should not empty" },
				new Object[] { noAccount, "Account should not empty" },
				new Object[] { noPushUsers, "atleast have one user list" },
				new Object[] { noRecipients, "atleast have one user list" },
				new Object[] { noObject, "Action object should not empty" },
				new Object[] { noParams, "Method Parameter should not empty" },
				new Object[] { noName, "subProcess name should not empty" },
				new Object[] { noFlowName, "subProcess name should not empty" },
				new Object[] { ProcessSamples.node(new ApprovalVO(), "approve"), "Approval activity list should have atleast one task/activity" },
				new Object[] { approvalWithBadTask, "Replyto should not empty" },
				new Object[] { confirmWithBadTask, "atleast have one user list" },
				new Object[] { notificationWithBadTask, "activity type should not empty" },
				new Object[] { ifVO("if", "@count; > 3"), "If activity list should have atleast one task/activity" },
				new Object[] { emptyElseIf, "ElseIf activity list should have atleast one task/activity" },
				new Object[] { emptyElse, "Else activity list should have atleast one task/activity" },
				new Object[] { forEach("forEach"), "ForEach activity  should have atleast one task/activity" },
				new Object[] { noCondition, "In While activity condition should not empty" },
				new Object[] { noDoCondition, "In doWhile activity condition should not empty" },
				new Object[] { parallelize("parallel", series("only")), "Parallelize activity  should have more than one task/activity" });
	}

	@Test
	void eachValidatorReportsItsBadItemOnce() {
		WorkflowAPIGenerator generator = new WorkflowAPIGenerator("bad");
		generator.addVariables(variables());

		for (Object[] badItem : badItems()) {
			String report = reported(() -> validate(generator, (AppVO) badItem[0]));

			assertTrue(report.contains((String) badItem[1]), badItem[1] + " in " + report);
			// After every bad item a good assign must print nothing, so a report never carries
			// over into the next validation.
			assertEquals("", reported(() -> generator.assignActivity(assign("next", "1", "@count"))), (String) badItem[1]);
		}
		Map<String, VariableVO> unnamed = variables();
		// Only the variable's own name loses the @; its map key stays "@count", so the rule is
		// checked on the name.
		unnamed.get("@count").setVariableName("count");
		assertTrue(reported(() -> generator.addVariables(unnamed)).contains("Local variable should starts with @ symbol"));
	}
}
