/*
 * Runs end to end as a standalone program. main builds a ProcessVO in memory, wraps it in a
 * WorkflowVO and saves it through Workflow. It then starts the workflow with an amount input and
 * reads back the execution status, the VARIABLES context attribute and the log. process builds the
 * activity tree, and assign makes each single-copy AssignVO node. Organisation 1 and user 1 are
 * used throughout.
 */
package com.evravan.workflow.example;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.WorkFlowContextUtil;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.engine.WorkflowEngine;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;
import com.evravan.workflow.vo.WorkflowVO;

/**
 * Does the platform caller's part: saves a small workflow (variables, an assign, an if/else and a
 * while loop), starts it with an input, and prints its status, its variables' final values and
 * its log.
 */
public class WorkflowExample {

	public static void main(String[] args) throws Exception {
		// This bare profile sets only the organisation and user ids; name, time zone, locale and
		// application stay null.
		UserProfileVO admin = new UserProfileVO();
		admin.setOrgId(1);
		admin.setUserId(1);

		// The millisecond suffix gives each run its own workflow name.
		String name = "example" + System.currentTimeMillis();
		WorkflowVO workflowVO = new WorkflowVO();
		workflowVO.setName(name);
		workflowVO.setDisplayName(name);
		workflowVO.setSprintName("S1");
		workflowVO.setIsActive("Y");
		workflowVO.setType("DYNAMIC");
		workflowVO.setPfmObjectName("WF_WORKFLOWS");
		workflowVO.setLoggedUserId(1);
		workflowVO.setProcessVO(process(name));
		// The new workflow's id is read from the object that save returns.
		int workflowId = new Workflow().save(workflowVO, 1).getWorkflowId();
		System.out.println("Saved workflow " + name + " with id " + workflowId);

		HashMap<String, Object> inputs = new HashMap<String, Object>();
		// The text "12" suits the STRING variables. Since 12 > 10, the if branch should set @size
		// to "large".
		inputs.put("amount", "12");
		Map<String, Object> returnMap = new WorkflowEngine().startProcess(workflowId, inputs, true, 0, "", admin);
		// The returned map must hold an Integer under "executionId". A missing entry would throw
		// NullPointerException on unboxing.
		int executionId = (Integer) returnMap.get("executionId");

		System.out.println("Execution " + executionId + ": " + new WorkflowExecutionDAO().fetch(executionId, 1).getStatus());
		// The context is read back from file. The attribute is cast unchecked, so a null VARIABLES
		// entry would make the loop below throw.
		Map<String, VariableVO> variables = (Map<String, VariableVO>) new WorkFlowContextUtil()
				.getContextFromFile(executionId, admin).getAttribute("VARIABLES");
		for (VariableVO variableVO : variables.values()) {
			System.out.println("  " + variableVO.getVariableName() + " = " + variableVO.getValue());
		}
		System.out.println("Log:\n" + new WorkflowEngine().getLog(executionId, admin));
		// System.exit stops the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}

	/** amount > 10 gives size "large", else "small"; the while loop runs until state is "done". */
	static ProcessVO process(String name) {
		// The LinkedHashMap keeps the declaration order @amount, @size, @state. Each variable is a
		// STRING IN_OUT that starts empty.
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		for (String variable : new String[] { "@amount", "@size", "@state" }) {
			VariableVO variableVO = new VariableVO();
			variableVO.setVariableName(variable);
			variableVO.setDataType("STRING");
			variableVO.setType("IN_OUT");
			variableVO.setValue("");
			variables.put(variable, variableVO);
		}
		IfVO ifVO = new IfVO();
		ifVO.setName("big order");
		ifVO.setActive(true);
		// The condition text is passed as it stands, with the variable written as "@amount;"
		// before the operator.
		ifVO.setCondition("@amount; > 10");
		ifVO.getActivityList().add(assign("large", "@size"));
		ElseVO elseVO = new ElseVO();
		elseVO.setName("small order");
		elseVO.setActive(true);
		elseVO.getActivityList().add(assign("small", "@size"));
		// The else branch runs when the condition fails; for example, an amount of "5" would leave
		// @size as "small".
		ifVO.setElseVO(elseVO);
		WhileVO whileVO = new WhileVO();
		whileVO.setName("work");
		whileVO.setActive(true);
		whileVO.setType("STANDARD");
		// @state is "open" on entry, so the condition holds once. The body sets it to "done", and
		// the next check ends the loop after one pass.
		whileVO.setCondition("@state; != 'done'");
		whileVO.getActivityList().add(assign("done", "@state"));

		List<AppVO> activities = new LinkedList<AppVO>();
		// This assignment must come before the while loop; otherwise @state would still be empty
		// and the loop condition would depend on that empty value.
		activities.add(assign("open", "@state"));
		activities.add(ifVO);
		activities.add(whileVO);
		ProcessVO processVO = new ProcessVO();
		processVO.setName(name);
		processVO.setVariableMap(variables);
		processVO.setActivityList(activities);
		return processVO;
	}

	static AssignVO assign(String from, String to) {
		CopyVO copyVO = new CopyVO();
		copyVO.setFrom(from);
		copyVO.setTo(to);
		List<CopyVO> copyList = new LinkedList<CopyVO>();
		copyList.add(copyVO);
		AssignVO assignVO = new AssignVO();
		assignVO.setName("set " + to);
		assignVO.setActive(true);
		assignVO.setCopyList(copyList);
		return assignVO;
	}
}
