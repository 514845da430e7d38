/*
 * Runs notification steps against a GreenMail SMTP server on local port 3025 and checks the mails
 * it receives, a push outbox file and the mail settings read by WorkflowExecutionDAO.
 * withNotification() adds one notification step, wrapping an action built with mail(), to a sample
 * process whose @STATUS holds "fine" for templates to fill in. The last two tests change database
 * rows and restore them in finally blocks.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.action;
import static com.evravan.workflow.engine.ProcessSamples.activity;
import static com.evravan.workflow.engine.ProcessSamples.copy;
import static com.evravan.workflow.engine.ProcessSamples.list;
import static com.evravan.workflow.engine.ProcessSamples.ref;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.PushNotificationVO;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

class NotificationTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/** A mail step as the designer saves it; recipients are "user:mail". */
	static EmailVO mail(String messageType, String... to) {
		// The to, cc and bcc variables and lists are all set, with the unused ones empty. The
		// message defaults to template WF_TEMPLATE with id 1, and each test overrides the type,
		// recipients or template it needs.
		EmailVO emailVO = new EmailVO();
		emailVO.setName("workflow");
		emailVO.setAccount("workflow");
		emailVO.setToVariable("");
		emailVO.setCcVariable("");
		emailVO.setBccVariable("");
		emailVO.setInputJsonVariable("@rows");
		emailVO.setDynamicMailAddressRequired("N");
		emailVO.setIsAsync("N");
		emailVO.setExtraEmailProperties("");
		emailVO.setSubject("Report");
		emailVO.setMessageType(messageType);
		emailVO.setMessageText("Please look");
		emailVO.setMessageTemplate("WF_TEMPLATE");
		emailVO.setMessageTemplateId(1);
		emailVO.setToList(list(to));
		emailVO.setCcList(list());
		emailVO.setBccList(list());
		return emailVO;
	}

	static ProcessVO withNotification(String name, ActionVO actionVO) {
		ProcessVO processVO = ProcessXmlTest.sampleProcess(name);
		// @STATUS holds "fine", the text that the template placeholders are expected to be
		// replaced with.
		processVO.getVariableMap().put("@STATUS", ProcessXmlTest.variable("@STATUS", "fine"));
		NotificationVO notificationVO = ref(new NotificationVO(), "notify");
		notificationVO.setActivityVO(activity("tell", "NOTIFICATION", actionVO));
		processVO.getActivityList().add(notificationVO);
		return processVO;
	}

	@Test
	void notificationStepMailsATemplatePushesAndNotifiesUsers() throws Exception {
		// One action with three channels, named comma-separated in a single string.
		ActionVO actionVO = action("EMAIL,PUSH,USER");
		actionVO.setEmailVO(mail("TEMPLATE", "admin:admin@localhost"));
		PushNotificationVO pushVO = new PushNotificationVO();
		pushVO.setMessageText("Count is $count");
		pushVO.setCopyList(new LinkedList<CopyVO>(Arrays.asList(copy("@count", "@count"), copy("3", "@result"))));
		actionVO.setPushNotificationVO(pushVO);
		actionVO.setUserNotificationVO(ProcessSamples.user(list("1:employee:employee@localhost")));
		int workflowId = WorkflowStartTest.save(withNotification("notify", actionVO));

		int executionId = (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN).get("executionId");

		assertEquals("COMPLETED", WorkflowStartTest.status(executionId));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		// The first mail is the template filled in from @STATUS. The second is the user
		// notification, sent to the address after the second colon of
		// "1:employee:employee@localhost".
		assertEquals("<html><body>Status: fine</body></html>", GreenMailUtil.getBody(mails[0]));
		assertEquals("Order @count", GreenMailUtil.getBody(mails[1]));
		assertEquals("employee@localhost", mails[1].getAllRecipients()[0].toString());
		// The push step appends a tab-separated line to the outbox file, and the expected line has
		// $count replaced.
		assertTrue(Files.readAllLines(new File("node/push/outbox.log").toPath()).contains("3\tworkflow\tCount is 7"));
	}

	@Test
	void asyncBulkMailSendsOneMailPerRowOfTheRunsFiles() throws Exception {
		ActionVO actionVO = action("EMAIL");
		EmailVO emailVO = mail("TEXT");
		// In async mode the to variable "mail" takes each recipient from the "mail" field of a
		// row, and $name in the extra properties' message is taken from the row's "name".
		emailVO.setIsAsync("Y");
		emailVO.setToVariable("mail");
		emailVO.setExtraEmailProperties("{\"message\": \"Hi $name\"}");
		actionVO.setEmailVO(emailVO);
		ProcessVO processVO = withNotification("bulk", actionVO);
		processVO.getVariableMap().put("@rows", ProcessXmlTest.variable("@rows", "{\"filePath\": \"batches\"}"));
		int workflowId = WorkflowStartTest.save(processVO);
		// The context is made first so that its EXEC_ID is known before the run. The batch file
		// goes into the folder named after that id, and the same context is passed to startProcess
		// under "CONTEXT".
		ContextContract context = new WorkflowEngine().contextGeneration("INTF_PROCESS_FLOWS", null, workflowId, 0, "", 1,
				1, null);
		context.setAttribute("OBJECT_NAME", "INTF_PROCESS_FLOWS");
		File batch = new File("node/files/workflow/JC_1_" + context.getAttribute("EXEC_ID") + "/1.json");
		batch.getParentFile().mkdirs();
		Files.writeString(batch.toPath(), "[{\"mail\": \"employee@localhost\", \"name\": \"Bo\"}]");

		new WorkflowEngine().startProcess(workflowId, new HashMap<String, Object>(Map.of("CONTEXT", context)),
				true, 0, "", ADMIN);

		MimeMessage[] mails = greenMail.getReceivedMessages();
		// The batch holds one row, so exactly one mail is expected, sent to that row's address
		// with its name filled in.
		assertEquals(1, mails.length);
		assertEquals("employee@localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("Hi Bo", GreenMailUtil.getBody(mails[0]));
	}

	@Test
	void mailSettingsKeepEveryColumnWhenOneIsEmpty() throws Exception {
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				PreparedStatement password = connection.prepareStatement(
						"UPDATE COR_EMAIL_CONNECTIONS SET PASSWORD = ? WHERE APP_CONNECTION_ID = 1")) {
			// With the password column null, getDomainDetails must still return all six settings.
			password.setString(1, null);
			password.executeUpdate();
			try {
				assertEquals(6, new WorkflowExecutionDAO().getDomainDetails(1, 1).size());
			} finally {
				// The password is written back in finally, so later tests find the row as it was.
				password.setString(1, "secret");
				password.executeUpdate();
			}
		}
	}

	@Test
	void placeholdersBeforePunctuationOrAtALinesEndAreFilled() throws Exception {
		// The template id varies from run to run, so the inserted template does not collide with
		// rows left by earlier runs.
		int templateId = (int) (System.nanoTime() % 1000000000) + 1000;
		ActionVO actionVO = action("EMAIL");
		EmailVO emailVO = mail("TEMPLATE", "admin:admin@localhost");
		emailVO.setMessageTemplate("WF_TEMPLATE_" + templateId);
		emailVO.setMessageTemplateId(templateId);
		actionVO.setEmailVO(emailVO);
		int workflowId = WorkflowStartTest.save(withNotification("placeholders", actionVO));
		try (Connection connection = DatabaseUtilities.getDBConnection(1)) {
			try (PreparedStatement statement = connection.prepareStatement(
					"INSERT INTO COR_EMAIL_TEMPLATES (EMAIL_TEMPLATE_ID, NAME, TEMPLATE) VALUES (?, ?, ?)")) {
				statement.setInt(1, templateId);
				statement.setString(2, "WF_TEMPLATE_" + templateId);
				// The template has $STATUS before a full stop and at the end of a line, the two
				// places the assertion checks.
				statement.setBytes(3, "<html><body>Status: $STATUS.\nStill $STATUS\nBye</body></html>".getBytes(StandardCharsets.UTF_8));
				statement.executeUpdate();
			}
			try {
				new WorkflowEngine().startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", ADMIN);
			} finally {
				// The template row is deleted in finally, even if the run throws.
				try (PreparedStatement statement = connection
						.prepareStatement("DELETE FROM COR_EMAIL_TEMPLATES WHERE EMAIL_TEMPLATE_ID = ?")) {
					statement.setInt(1, templateId);
					statement.executeUpdate();
				}
			}
		}

		// SMTP delivers lines ending in CR LF, so the CRs are stripped before the body is compared
		// with the template's plain newlines.
		assertEquals("<html><body>Status: fine.\nStill fine\nBye</body></html>",
				GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]).replace("\r", ""));
	}
}
