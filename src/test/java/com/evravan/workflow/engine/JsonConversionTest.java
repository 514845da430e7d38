package com.evravan.workflow.engine;

import static com.evravan.workflow.engine.ProcessXmlTest.variable;
import static com.evravan.workflow.engine.WorkflowStartTest.ADMIN;
import static com.evravan.workflow.engine.WorkflowStartTest.save;
import static com.evravan.workflow.engine.WorkflowStartTest.status;
import static com.evravan.workflow.engine.WorkflowStartTest.variables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.business.AppIterator;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

/** Job 9: a saved workflow turns the rows of an iterator variable into JSON files. */
class JsonConversionTest {

	/** Order lines, one row each, keyed by column label as PostgreSQL gives them. */
	static class Lines implements AppIterator {
		private final LinkedList<Map<String, Object>> rows;

		Lines(List<Map<String, Object>> rows) {
			this.rows = new LinkedList<Map<String, Object>>(rows);
		}

		Lines() {
			this(List.of(Map.of("order_no", 1, "item", "pen"), Map.of("order_no", 1, "item", "ink"),
					Map.of("order_no", 2, "item", "pad")));
		}

		@Override
		public Map<String, Object> next() {
			return rows.poll();
		}
	}

	static final String GROUPED = "[{\"GroupEnabledAttributes\": [{\"attributeName\": \"order\"}],"
			+ " \"order\": \"order_no\", \"lines\": [{\"item\": \"item\"}]}]";

	static ProcessVO process(String outputJsonAs, String jsonStructure) {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		VariableVO lines = variable("@lines", null);
		lines.setChildVariableVOMap(new LinkedHashMap<String, VariableVO>());
		for (String column : new String[] { "order_no", "item" }) {
			VariableVO child = variable(column, "");
			child.setDisplayName(column.toUpperCase());
			lines.getChildVariableVOMap().put(column, child);
		}
		variables.put("@lines", lines);
		variables.put("@orders.JsonData", variable("@orders.JsonData", ""));
		JsonProcessorVO jsonVO = new JsonProcessorVO();
		jsonVO.setName("orders");
		jsonVO.setActive(true);
		jsonVO.setJsonIteratorVariable("@lines");
		jsonVO.setJsonStructure(jsonStructure);
		jsonVO.setRecordsPerBatch(1);
		jsonVO.setOutputJsonAs(outputJsonAs);
		ProcessVO processVO = new ProcessVO();
		processVO.setName("json");
		processVO.setVariableMap(variables);
		processVO.setActivityList(new LinkedList<AppVO>(List.of(jsonVO)));
		return processVO;
	}

	/** Saves the conversion and runs it synchronously over the order lines; answers its execution id. */
	static int convert(String outputJsonAs, String jsonStructure) throws Exception {
		return convert(outputJsonAs, jsonStructure, new Lines());
	}

	static int convert(String outputJsonAs, String jsonStructure, Lines lines) throws Exception {
		return (Integer) new WorkflowEngine().startProcess(save(process(outputJsonAs, jsonStructure)),
				new HashMap<String, Object>(Map.of("lines", lines)), true, 0, "", ADMIN).get("executionId");
	}

	/** The group key was recorded from upper-cased column labels and looked up by the labels as they are. */
	@Test
	void rowsGroupedByOrderAreWrittenOneOrderPerFile() throws Exception {
		int executionId = convert("File", GROUPED);
		assertEquals("COMPLETED", status(executionId));
		String folder = "JC_1_" + executionId;
		assertEquals("{\"filePath\":\"" + folder + "\"}", variables(executionId).get("@orders.JsonData").getValue());
		Path files = Path.of("node/files/workflow", folder);
		assertEquals("[{\"lines\":[{\"item\":\"pen\"},{\"item\":\"ink\"}],\"order\":\"1\"}]",
				Files.readString(files.resolve("JC_1.json"), StandardCharsets.UTF_8));
		assertEquals("[{\"lines\":[{\"item\":\"pad\"}],\"order\":\"2\"}]",
				Files.readString(files.resolve("JC_2.json"), StandardCharsets.UTF_8));
	}

	/** An object structure written to a file holds what the variable form holds, not an empty array. */
	@Test
	void objectStructureFileHoldsTheObjectOfTheVariableForm() throws Exception {
		String structure = "{\"order\": \"order_no\", \"lines\": [{\"item\": \"item\"}]}";
		int inVariable = convert("Variable", structure);
		int inFile = convert("File", structure);

		String object = (String) variables(inVariable).get("@orders.JsonData").getValue();
		assertTrue(object.contains("pad"), object);
		assertEquals(object, Files.readString(Path.of("node/files/workflow", "JC_1_" + inFile, "JC_1.json"),
				StandardCharsets.UTF_8));
	}

	/** Each order's lines hold only its own items, also where a line has an object of its own. */
	@Test
	void laterOrdersHoldNoEmptyLine() throws Exception {
		int executionId = convert("Variable", "[{\"GroupEnabledAttributes\": [{\"attributeName\": \"order\"}],"
				+ " \"order\": \"order_no\", \"lines\": [{\"item\": \"item\", \"detail\": {\"name\": \"item\"}}]}]");

		assertEquals("[{\"lines\":[{\"item\":\"pen\",\"detail\":{\"name\":\"pen\"}},{\"item\":\"ink\",\"detail\":"
				+ "{\"name\":\"ink\"}}],\"order\":\"1\"},{\"lines\":[{\"item\":\"pad\",\"detail\":{\"name\":\"pad\"}}],\"order\":\"2\"}]",
				variables(executionId).get("@orders.JsonData").getValue());
	}

	/** A line grouped by its item is kept in each order that has that item. */
	@Test
	void sameItemInTwoOrdersIsALineOfEach() throws Exception {
		int executionId = convert("Variable", "[{\"GroupEnabledAttributes\": [{\"attributeName\": \"order\"}],"
				+ " \"order\": \"order_no\", \"lines\": [{\"GroupEnabledAttributes\": [{\"attributeName\": \"item\"}],"
				+ " \"item\": \"item\"}]}]", new Lines(List.of(Map.of("order_no", 1, "item", "pen"),
						Map.of("order_no", 2, "item", "pen"))));

		assertEquals("[{\"lines\":[{\"item\":\"pen\"}],\"order\":\"1\"},{\"lines\":[{\"item\":\"pen\"}],\"order\":\"2\"}]",
				variables(executionId).get("@orders.JsonData").getValue());
	}

	/** A file the file service cannot write fails the step instead of pointing the variable at nothing. */
	@Test
	void fileThatCannotBeWrittenFailsTheStep() throws Exception {
		ProcessVO processVO = process("File", GROUPED);
		processVO.getVariableMap().get("@lines").setValue(new Lines());
		ContextContract context = new WorkflowEngine().contextGeneration("WF_WORKFLOWS", null, 0, 0, "", 1, 1, null);
		context.setAttribute("OBJECT_NAME", "WF_WORKFLOWS");
		context.setAttribute("VARIABLES", processVO.getVariableMap());
		// A plain file stands where the run's folder would go.
		Path folder = Files.createDirectories(Path.of("node/files/workflow")).resolve("JC_1_" + context.getAttribute("EXEC_ID"));
		Files.writeString(folder, "");
		WorkflowThread workflowThread = new WorkflowThread(context, processVO);
		try {
			workflowThread.doRun();
		} finally {
			Files.delete(folder);
		}

		assertFalse(workflowThread.isExecutionStatus());
	}
}
