/*
 * Writes a small sample process with the XML generator, parses the bytes back with the workflow
 * parser and checks single fields of the result. It also checks that the condition parser
 * evaluates a condition against a variable map. sampleProcess and variable are reused by
 * ProcessXmlFaultsTest to build a process with null values.
 */
package com.evravan.workflow.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

public class ProcessXmlTest {

	public static VariableVO variable(String name, Object value) {
		VariableVO variableVO = new VariableVO();
		variableVO.setVariableName(name);
		variableVO.setValue(value);
		variableVO.setDataType("STRING");
		variableVO.setType("IN_OUT");
		// Only name, value, data type and type are set, leaving the display and source fields
		// null. The empty-value test in ProcessXmlFaultsTest depends on that.
		return variableVO;
	}

	/** A process with two variables, an assign and an if/else, as the designer saves it. */
	public static ProcessVO sampleProcess(String name) {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		variables.put("@count", variable("@count", "5"));
		variables.put("@result", variable("@result", "none"));
		// The if and else are built with new rather than ProcessSamples.node, so they carry no
		// workflow id or description; only their assigns do.
		IfVO ifVO = new IfVO();
		ifVO.setName("check");
		ifVO.setActive(true);
		ifVO.setCondition("@count; > 3");
		ifVO.getActivityList().add(ProcessSamples.assign("big", "big", "@result"));
		ElseVO elseVO = new ElseVO();
		elseVO.setName("otherwise");
		elseVO.setActive(true);
		elseVO.getActivityList().add(ProcessSamples.assign("small", "small", "@result"));
		ifVO.setElseVO(elseVO);
		List<AppVO> activities = new LinkedList<AppVO>();
		activities.add(ProcessSamples.assign("start", "7", "@count"));
		activities.add(ifVO);
		ProcessVO processVO = new ProcessVO();
		// The name may be null, which ProcessXmlFaultsTest uses to check that a missing process
		// name loads as an empty string.
		processVO.setName(name);
		processVO.setVariableMap(variables);
		processVO.setActivityList(activities);
		return processVO;
	}

	@Test
	void generatedXmlParsesBackToTheSameProcess() throws Exception {
		String xml = new WorkflowXMLGenerator().generateWorkflowProcessXml(sampleProcess("xmlRoundTrip"), "xmlRoundTrip");

		// The string is encoded as UTF-8 explicitly, the same encoding ProcessSamples.roundTrip
		// uses.
		ProcessVO parsed = new WorkflowParser(xml.getBytes(StandardCharsets.UTF_8)).parse();

		assertEquals("xmlRoundTrip", parsed.getName());
		assertEquals("5", parsed.getVariableMap().get("@count").getValue());
		assertEquals("STRING", parsed.getVariableMap().get("@result").getDataType());
		AssignVO start = (AssignVO) parsed.getActivityList().get(0);
		assertEquals("7", start.getCopyList().get(0).getFrom());
		assertEquals("@count", start.getCopyList().get(0).getTo());
		IfVO ifVO = (IfVO) parsed.getActivityList().get(1);
		assertEquals("@count; > 3", ifVO.getCondition());
		assertEquals("big", ((AssignVO) ifVO.getActivityList().get(0)).getCopyList().get(0).getFrom());
		assertEquals("small", ((AssignVO) ifVO.getElseVO().getActivityList().get(0)).getCopyList().get(0).getFrom());
	}

	@Test
	void conditionIsEvaluatedAgainstTheVariables() throws Exception {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		// The variable holds the integer 5, not the string used in sampleProcess. The two checks
		// expect true for 5 > 3 and false for 5 > 7.
		variables.put("@count", variable("@count", 5));
		ConditionParser conditionParser = new ConditionParser();

		assertTrue(conditionParser.parseCondition("@count; > 3", variables));
		assertFalse(conditionParser.parseCondition("@count; > 7", variables));
	}
}
