/*
 * Saves small processes to XML and loads them back through ProcessSamples, each test built around
 * one shape. The shapes are an if without an else at different depths, loops nested in branches
 * and series, email and user-notification recipients, a JSON processor inside an if, the numbering
 * of nested parallel blocks, and fields left null. Most tests compare the original and loaded
 * trees as json text through assertRoundTrip. The others read single fields, the XML text or the
 * numbered ids directly.
 */
package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessSamples.assign;
import static com.evravan.workflow.engine.ProcessSamples.elseVO;
import static com.evravan.workflow.engine.ProcessSamples.forEach;
import static com.evravan.workflow.engine.ProcessSamples.ifVO;
import static com.evravan.workflow.engine.ProcessSamples.json;
import static com.evravan.workflow.engine.ProcessSamples.list;
import static com.evravan.workflow.engine.ProcessSamples.numbered;
import static com.evravan.workflow.engine.ProcessSamples.parallelize;
import static com.evravan.workflow.engine.ProcessSamples.roundTrip;
import static com.evravan.workflow.engine.ProcessSamples.series;
import static com.evravan.workflow.engine.ProcessSamples.whileVO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.UserNotificationVO;

/** The faults of the save and load path, each on the smallest process that shows it. */
class ProcessXmlFaultsTest {

	static ProcessVO process(AppVO... activities) {
		ProcessVO processVO = new ProcessVO();
		processVO.setName("faults");
		// No variable map is set, so these processes carry only their activities, held in a
		// growable copy.
		processVO.setActivityList(new LinkedList<AppVO>(Arrays.asList(activities)));
		return processVO;
	}

	static void assertRoundTrip(ProcessVO processVO) throws Exception {
		ProcessVO loaded = roundTrip(processVO);
		// Because json writes nulls, any field that comes back different fails the comparison,
		// including a null turned into an empty string. The failure message shows both texts.
		assertEquals(json(processVO), json(loaded));
	}

	@Test
	void ifWithoutElseLoadsWhereverItIs() throws Exception {
		assertRoundTrip(process(ifVO("alone", "@count; > 3", assign("a", "1", "@count"))));
		// The inner if has no else and is followed by the assign "d" in the outer else. The loaded
		// tree must keep "d" as a sibling of the inner if, not inside it.
		assertRoundTrip(process(withElse(ifVO("outer", "@count; > 3", assign("b", "2", "@count")),
				ifVO("innerWithoutElse", "@count; > 1", assign("c", "3", "@count")), assign("d", "4", "@count"))));
	}

	static IfVO withElse(IfVO ifVO, AppVO... activities) {
		// Returns the same if, so the call can sit inline inside process(...).
		ifVO.setElseVO(elseVO("otherwise", activities));
		return ifVO;
	}

	@Test
	void loopsKeepTheirChildrenWhereverTheyAreNested() throws Exception {
		// The do-while is built by hand with its condition and one assign. It is then placed
		// between a while and an assign inside the top-level for-each.
		DoWhileVO doWhile = ProcessSamples.node(new DoWhileVO(), "doWhileInForEach");
		doWhile.setCondition("@count; < 3");
		doWhile.getActivityList().add(assign("inDoWhile", "1", "@count"));

		// Each loop here is followed by a sibling, or sits in an else, a while, or a series next
		// to an empty series. Children must stay with their own loop at every depth.
		assertRoundTrip(process(
				withElse(ifVO("if", "@count; > 3", forEach("forEachInIf", assign("a", "1", "@count")), assign("b", "2", "@count")),
						forEach("forEachInElse", assign("d", "4", "@count"))),
				whileVO("while", forEach("forEachInWhile", assign("e", "5", "@count")), assign("f", "6", "@count")),
				parallelize("par", series("s1", forEach("forEachInSeries", assign("g", "7", "@count"))), series("s2")),
				forEach("forEach", whileVO("whileInForEach", assign("h", "8", "@count")), doWhile, assign("i", "9", "@count"))));
	}

	static ActivityVO notification(ActionVO actionVO) {
		return ProcessSamples.activity("notify", "NOTIFICATION", actionVO);
	}

	@Test
	void emailAccountNameComesBackAsTheName() throws Exception {
		ActionVO actionVO = ProcessSamples.action("EMAIL");
		actionVO.setEmailVO(ProcessSamples.email());

		// The activity is the only one in the process, so it is at index 0.
		EmailVO loaded = ((ActivityVO) roundTrip(process(notification(actionVO))).getActivityList().get(0)).getAction()
				.getEmailVO();

		// The email's name and account are set to different values, so each must come back in its
		// own field rather than the account filling the name.
		assertEquals("Support", loaded.getName());
		assertEquals("support@example.com", loaded.getAccount());
	}

	@Test
	void groupedRecipientsComeBackWhole() throws Exception {
		// The four lists mix grouped and ungrouped recipients in different orders, and some return
		// to an earlier group: the last goes from group 1 to 2 and back to 1. The loaded list must
		// match entry for entry in the same order.
		List<List<String>> recipientLists = Arrays.asList(
				list("1:admin:admin@localhost", "1:manager:manager@localhost"),
				list("admin:admin@localhost", "1:manager:manager@localhost"),
				list("1:admin:admin@localhost", "manager:manager@localhost", "2:employee:employee@localhost"),
				list("1:admin:admin@localhost", "2:manager:manager@localhost", "1:employee:employee@localhost"));
		for (List<String> recipients : recipientLists) {
			ActionVO actionVO = ProcessSamples.action("USER");
			actionVO.setUserNotificationVO(ProcessSamples.user(recipients));

			UserNotificationVO loaded = ((ActivityVO) roundTrip(process(notification(actionVO))).getActivityList().get(0))
					.getAction().getUserNotificationVO();

			assertEquals(recipients, loaded.getToList());
		}
	}

	@Test
	void nestedJsonProcessorIsSaved() throws Exception {
		ProcessVO processVO = process(ifVO("if", "@count; > 3", ProcessSamples.jsonProcessor("nestedJson")));

		String xml = new WorkflowXMLGenerator().generateWorkflowProcessXml(processVO, "faults");

		// The workflow id comes from ProcessSamples.node, and the test expects sequence id 1 for
		// the only child of the if. The XML is passed as the message so a failure prints it.
		assertTrue(xml.contains("<jsonProcessor workflowId=\"7\" seqId=\"1\""), xml);
		assertRoundTrip(processVO);
	}

	@Test
	void everyNestedParallelizeNumbersItsSeriesFromOne() {
		// The two inner parallel blocks sit side by side in series s1, with two series each.
		ProcessVO processVO = numbered(process(parallelize("top", series("s1",
				parallelize("first", series("a"), series("b")), parallelize("second", series("c"), series("d"))),
				series("s2"))));

		SeriesVO outer = ((ParallelizeVO) processVO.getActivityList().get(0)).getSeriesActivityList().get(0);
		for (AppVO inner : outer.getActivityList()) {
			List<SeriesVO> series = ((ParallelizeVO) inner).getSeriesActivityList();
			// Each inner block must number its own series 1 and 2. So "first" gives a and b the
			// ids 1 and 2, and "second" gives c and d 1 and 2 again, not 3 and 4.
			assertEquals(Arrays.asList("1", "2"), Arrays.asList(series.get(0).getSeqId(), series.get(1).getSeqId()));
		}
	}

	@Test
	void emptyValuesComeBackEmptyNotAsNull() throws Exception {
		// Built without node, so the assign's name and description stay null, and its one copy has
		// a null source.
		AssignVO assignVO = new AssignVO();
		assignVO.setCopyList(new LinkedList<>(Arrays.asList(ProcessSamples.copy(null, "@count"))));
		// A null name gives the process a null name. The assign added after the two sample steps
		// lands at index 2, and the added variable has a null value.
		ProcessVO processVO = ProcessXmlTest.sampleProcess(null);
		processVO.getActivityList().add(assignVO);
		processVO.getVariableMap().put("@unset", ProcessXmlTest.variable("@unset", null));

		String xml = new WorkflowXMLGenerator().generateWorkflowProcessXml(processVO, "emptyValues");
		ProcessVO loaded = roundTrip(processVO);

		// The XML must hold no "null" text. Every null set above comes back as an empty string,
		// except the unset variable's value, which stays null.
		assertFalse(xml.contains("null"), xml);
		AssignVO loadedAssign = (AssignVO) loaded.getActivityList().get(2);
		assertEquals("", loaded.getName());
		assertEquals("", loadedAssign.getName());
		assertEquals("", loadedAssign.getDescription());
		assertEquals("", loadedAssign.getCopyList().get(0).getFrom());
		assertEquals("", loaded.getVariableMap().get("@count").getSourceName());
		assertEquals("", loaded.getVariableMap().get("@count").getDisplayName());
		assertNull(loaded.getVariableMap().get("@unset").getValue());
	}
}
