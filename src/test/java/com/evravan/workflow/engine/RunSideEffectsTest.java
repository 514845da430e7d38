package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.parallelize;
import static com.evravan.workflow.engine.ProcessSamples.series;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.evravan.appscheduler.contract.JobExecutionStatusRecorder;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.vo.AppLogTreeVO;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ProcessVO;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

class RunSideEffectsTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/**
	 * Adds one notification row for organization 1 and object INTF_PROCESS_FLOWS that ties the
	 * event name and the recipient to the workflow id. Every call adds a new row, and
	 * try-with-resources closes the connection and the statement.
	 */
	static void notifyOn(String event, int workflowId, String recipient) throws Exception {
		try (Connection connection = DatabaseUtilities.getDBConnection(1);
				PreparedStatement statement = connection.prepareStatement(
						"INSERT INTO COR_EVENT_NOTIFICATIONS (ORGANIZATION_ID, OBJECT_NAME, EVENT_IDENTIFIER, OBJECT_DATA_ID,"
								+ " RECIPIENT_EMAIL_ID) VALUES (1, 'INTF_PROCESS_FLOWS', ?, ?, ?)")) {
			statement.setString(1, event);
			statement.setInt(2, workflowId);
			statement.setString(3, recipient);
			statement.executeUpdate();
		}
	}

	/** The log tree lines of the execution, or of the given process id. */
	static List<String> logTree(Object processId) throws Exception {
		// Lines are matched as plain text on "processId":"<id>", and the closing quote is part of
		// the pattern. Because of that, an id of 12 does not pick up a line for 123.
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File("node/logs/logtree.log").toPath())) {
			if (line.contains("\"processId\":\"" + processId + "\"")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Starts the workflow as the scheduler's process-flow job does, on a context carrying its log tree node. */
	static int startAsSchedulerJob(int workflowId, int jobExecutionId, String treeId) throws Exception {
		// The context is built for INTF_PROCESS_FLOWS with the job execution id and SCHEDULER as
		// the caller. The log tree map holding treeId is attached before the start, which is how
		// the run's node can later be found under treeId.
		ContextContract context = new WorkflowEngine().contextGeneration("INTF_PROCESS_FLOWS", null, workflowId,
				jobExecutionId, "SCHEDULER", 1, 1, null);
		context.setAttribute("OBJECT_NAME", "INTF_PROCESS_FLOWS");
		AppLogTreeVO appLogTreeVO = new AppLogTreeVO();
		appLogTreeVO.setProcessId(treeId);
		context.setAttribute("APPLOGTREEMAP", new HashMap<String, Object>(Map.of("appLogTreeVO", appLogTreeVO)));
		// The prepared context travels in the input map under CONTEXT. Its EXEC_ID attribute is
		// read after the start to obtain the run's id.
		new WorkflowEngine().startProcess(workflowId, new HashMap<String, Object>(Map.of("CONTEXT", context)), true,
				jobExecutionId, "SCHEDULER", ADMIN);
		return (Integer) context.getAttribute("EXEC_ID");
	}

	@Test
	void processFlowRunMailsItsStartAndEndTellsTheSchedulerAndClosesItsLogTreeNode() throws Exception {
		int workflowId = WorkflowStartTest.save(ProcessXmlTest.sampleProcess("sideEffects"));
		notifyOn("Process Flow Execution Start", workflowId, "admin@localhost");
		notifyOn("Process Flow Execution End", workflowId, "manager@localhost");
		// A random job execution id keeps this run's updates apart from other tests' updates in
		// the shared recorder, and it also makes the tree id unique.
		int jobExecutionId = new Random().nextInt(1_000_000_000);
		String treeId = "tree" + jobExecutionId;

		int executionId = startAsSchedulerJob(workflowId, jobExecutionId, treeId);

		assertEquals("COMPLETED", WorkflowStartTest.status(executionId));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		// Exactly two mails are expected, start first and end second, each going to the recipient
		// registered for its event.
		assertEquals(2, mails.length);
		assertTrue(mails[0].getSubject().endsWith(" : START"));
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[1]).startsWith("PROCESSFLOW_STATUS : COMPLETED"));
		assertEquals("manager@localhost", mails[1].getAllRecipients()[0].toString());
		List<String> updates = new ArrayList<String>();
		for (JobExecutionStatusVO update : JobExecutionStatusRecorder.getUpdates()) {
			if (update.getJobExecutionId() == jobExecutionId) {
				updates.add(update.getExecutionStatus() + " " + update.getProgressStatus());
			}
		}
		// The scheduler receives exactly two updates for this job, in order: STARTED while
		// INPROGRESS, then COMPLETED.
		assertEquals(List.of("STARTED INPROGRESS", "COMPLETED COMPLETED"), updates);
		// The first log tree line for treeId must already show the node closed, with both statuses
		// set to Completed.
		assertTrue(logTree(treeId).get(0).contains("\"progressionStatus\":\"Completed\",\"status\":\"Completed\""));
	}

	@Test
	void eachSeriesOfAParallelizeGetsItsOwnLogTreeNode() throws Exception {
		ProcessVO processVO = ProcessXmlTest.sampleProcess("tree");
		processVO.getActivityList().add(parallelize("branches", series("one", assign("a", "1", "@count")),
				series("two", assign("b", "2", "@result"))));
		int workflowId = WorkflowStartTest.save(processVO);

		// This uses job execution id 0 and a tree id that no line refers to; the nodes asserted
		// below are looked up by the execution id instead.
		int executionId = startAsSchedulerJob(workflowId, 0, "unused");

		List<String> nodes = logTree(executionId);
		assertEquals(3, nodes.size());
		// The regex keeps only each line's processType value, so a line containing
		// "processType":"X" becomes X. distinct() then requires three different values among the
		// three nodes.
		assertEquals(3, nodes.stream().map(node -> node.replaceAll(".*\"processType\":\"([^\"]*)\".*", "$1")).distinct()
				.count());
	}
}
