/*
 * Tests that getEmailTemplateDetails fills a template's $ placeholders from a run's variables. A
 * workflow with @STATUS set to fine is saved and started. Template 1 is then rendered for that
 * execution and for execution 0, and a template inserted with a trailing period and a newline is
 * rendered as well.
 */
package com.evravan.workflow.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.engine.ProcessXmlTest;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.vo.ProcessVO;

class EmailTemplateDetailsTest {

	@Test
	void templateIsRenderedWithTheVariablesOfAnExecution() throws Exception {
		UserProfileVO admin = new UserProfileVO();
		admin.setOrgId(1);
		admin.setUserId(1);
		ProcessVO processVO = ProcessXmlTest.sampleProcess("template");
		processVO.getVariableMap().put("@STATUS", ProcessXmlTest.variable("@STATUS", "fine"));
		int workflowId = new Workflow().save(WorkflowSaveTest.workflowVO("template" + System.nanoTime(), processVO), 1)
				.getWorkflowId();
		int executionId = (Integer) new WorkflowEngine()
				.startProcess(workflowId, new HashMap<String, Object>(), true, 0, "", admin).get("executionId");

		assertEquals("<html><body>Status: fine</body></html>",
				new Workflow().getEmailTemplateDetails(1, executionId, 0, admin));
		// Execution 0 supplies no variables, so the placeholder stays as written.
		assertEquals("<html><body>Status: $STATUS</body></html>", new Workflow().getEmailTemplateDetails(1, 0, 0, admin));
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				PreparedStatement template = connection.prepareStatement(
						"INSERT INTO COR_EMAIL_TEMPLATES (EMAIL_TEMPLATE_ID, NAME, TEMPLATE) VALUES (?, ?, ?)")) {
			// The id and the name are derived from the execution id, so each run inserts its own
			// template row.
			template.setInt(1, executionId + 1000);
			template.setString(2, "WF_PUNCTUATION_" + executionId);
			template.setBytes(3, "Status: $STATUS.\nStill $STATUS".getBytes(StandardCharsets.UTF_8));
			template.executeUpdate();
			// The expected text keeps the period after the value and drops the newline.
			assertEquals("Status: fine.Still fine", new Workflow().getEmailTemplateDetails(executionId + 1000, executionId, 0, admin));
		}
	}
}
