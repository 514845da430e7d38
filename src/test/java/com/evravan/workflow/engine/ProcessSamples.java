/*
 * Builds the process trees that the XML save-and-load tests use. Small factories each fill one
 * value object with fixed values, and the tree builders nest those objects through the shared node
 * and ref steps, so every step carries a workflow id, a name, a description and an active flag.
 * roundTrip writes a process to XML with the generator and parses the bytes back, and json turns
 * any object into text so that a saved tree and a loaded tree can be compared as whole strings.
 * everyElement nests every kind of step in one tree, and numbered runs the sequence writer over a
 * process.
 */
package com.evravan.workflow.engine;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.PushNotificationVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.SubProcessVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.UserNotificationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;
import com.google.gson.GsonBuilder;

/** Builds processes as a designer does; every field the XML carries is set. */
public class ProcessSamples {

	/** Every field, nested lists included, so that two processes can be compared as text. */
	public static String json(Object processVO) {
		// serializeNulls writes a null field as null instead of leaving it out, so a field that is
		// null on one side and an empty string on the other shows up as a difference. Pretty
		// printing puts each field on its own line, so a failed comparison points at the field.
		return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(processVO);
	}

	/** The XML a process is saved as, read back. */
	public static ProcessVO roundTrip(ProcessVO processVO) throws Exception {
		// The process's own name is passed as the second argument, so the loaded name is checked
		// against the same value.
		String xml = new WorkflowXMLGenerator().generateWorkflowProcessXml(processVO, processVO.getName());
		// Encoding as UTF-8 keeps non-ASCII text, such as the email subject built in email(),
		// intact between the generator's string and the parser's bytes.
		return new WorkflowParser(xml.getBytes("UTF-8")).parse();
	}

	/**
	 * Returns the same instance with its static type kept, so callers can chain a subtype's own
	 * setters. The workflow id "7" set here is what the XML check in ProcessXmlFaultsTest looks
	 * for.
	 */
	public static <T extends SequenceVO> T node(T vo, String name) {
		vo.setWorkflowId("7");
		vo.setName(name);
		vo.setDescription(name + " step");
		vo.setActive(true);
		return vo;
	}

	public static <T extends SequenceVO> T ref(T vo, String name) {
		// The reference id is the name with a prefix, e.g. ref(vo, "approve") gives "ref-approve".
		// The type is always FLOW here, and callers such as the data-object activity in
		// everyElement overwrite it afterwards.
		node(vo, name).setReferenceId("ref-" + name);
		vo.setReferenceType("FLOW");
		return vo;
	}

	public static VariableVO variable(String name, Object value, String dataType, String type) {
		VariableVO variableVO = new VariableVO();
		variableVO.setVariableName(name);
		variableVO.setValue(value);
		variableVO.setDataType(dataType);
		variableVO.setType(type);
		// The display name drops the first character, so "@count" shows as "count". An empty name
		// would throw StringIndexOutOfBoundsException here.
		variableVO.setDisplayName(name.substring(1));
		variableVO.setSourceType("LOCAL");
		variableVO.setSourceName("designer");
		variableVO.setDisplayStructure("text");
		variableVO.setValueSetName("values");
		variableVO.setParameterValueLabel("label");
		// A fresh, insertion-ordered child map lets everyElement add a child variable and keeps
		// children in the order added, which the text comparison in json depends on.
		variableVO.setChildVariableVOMap(new LinkedHashMap<String, VariableVO>());
		return variableVO;
	}

	public static CopyVO copy(String from, String to) {
		CopyVO copyVO = new CopyVO();
		copyVO.setFrom(from);
		copyVO.setTo(to);
		return copyVO;
	}

	public static AssignVO assign(String name, String from, String to) {
		AssignVO assignVO = node(new AssignVO(), name);
		// Arrays.asList gives a fixed-size list, so it is copied into a LinkedList that later code
		// can grow.
		assignVO.setCopyList(new LinkedList<CopyVO>(Arrays.asList(copy(from, to))));
		return assignVO;
	}

	public static IfVO ifVO(String name, String condition, AppVO... activities) {
		IfVO ifVO = node(new IfVO(), name);
		ifVO.setCondition(condition);
		// The activities go into the list IfVO already holds, so this relies on that getter
		// returning a non-null, growable list. The else-if list is replaced with an empty one that
		// everyElement appends to, and the else stays unset unless a caller adds one.
		ifVO.getActivityList().addAll(Arrays.asList(activities));
		ifVO.setElseIfList(new LinkedList<ElseIfVO>());
		return ifVO;
	}

	public static ElseVO elseVO(String name, AppVO... activities) {
		ElseVO elseVO = node(new ElseVO(), name);
		elseVO.getActivityList().addAll(Arrays.asList(activities));
		return elseVO;
	}

	public static ForEachVO forEach(String name, AppVO... activities) {
		ForEachVO forEachVO = node(new ForEachVO(), name);
		// Start, end and step are set as variable names, not numbers, so the loop bounds stay as
		// text through the round trip.
		forEachVO.setStartValue("@start");
		forEachVO.setEndValue("@end");
		forEachVO.setIncrValue("@step");
		forEachVO.getActivityList().addAll(Arrays.asList(activities));
		return forEachVO;
	}

	public static WhileVO whileVO(String name, AppVO... activities) {
		WhileVO whileVO = node(new WhileVO(), name);
		// The condition, loop type and iterator variable are fixed, so two whiles built here
		// differ only in name and body.
		whileVO.setCondition("@count; < 10");
		whileVO.setType("STANDARD");
		whileVO.setAppIteratorVariable("@rows");
		whileVO.getActivityList().addAll(Arrays.asList(activities));
		return whileVO;
	}

	public static SeriesVO series(String name, AppVO... activities) {
		// Series and parallel blocks go through ref rather than node, so each also carries a
		// reference id and type.
		SeriesVO seriesVO = ref(new SeriesVO(), name);
		seriesVO.getActivityList().addAll(Arrays.asList(activities));
		return seriesVO;
	}

	public static ParallelizeVO parallelize(String name, SeriesVO... series) {
		ParallelizeVO parallelizeVO = ref(new ParallelizeVO(), name);
		// The given series are copied into a LinkedList in their order, which the numbering test
		// relies on when it reads the first and second series.
		parallelizeVO.setSeriesActivityList(new LinkedList<SeriesVO>(Arrays.asList(series)));
		return parallelizeVO;
	}

	public static JsonProcessorVO jsonProcessor(String name) {
		JsonProcessorVO jsonProcessorVO = node(new JsonProcessorVO(), name);
		jsonProcessorVO.setJsonIteratorVariable("@rows");
		// The JSON structure holds a newline and a tab, so the text comparison also checks that
		// this whitespace survives being written as XML.
		jsonProcessorVO.setJsonStructure("{\n\t\"id\": \"@count\"\n}");
		jsonProcessorVO.setRecordsPerBatch(50);
		jsonProcessorVO.setOutputJsonAs("ARRAY");
		return jsonProcessorVO;
	}

	public static ActivityVO activity(String name, String type, ActionVO actionVO) {
		ActivityVO activityVO = ref(new ActivityVO(), name);
		activityVO.setType(type);
		activityVO.setAction(actionVO);
		return activityVO;
	}

	public static ActionVO action(String type) {
		ActionVO actionVO = new ActionVO();
		actionVO.setType(type);
		actionVO.setObject("orderService");
		actionVO.setObjectName("ORDERS");
		actionVO.setObjectSprintName("S1");
		// The display name holds an ampersand, which XML must escape, so reading it back checks
		// the escaping.
		actionVO.setObjectDisplayName("Orders & more");
		actionVO.setBeanId("orderBean");
		actionVO.setAppShortCode("WF");
		return actionVO;
	}

	public static ActionVO invoke(String method) {
		ActionVO actionVO = action("INVOKE");
		// Keys and values alternate: this puts the method name under "method" and the type INTEGER
		// under "@count".
		actionVO.setMethodParamMap(map("method", method, "@count", "INTEGER"));
		actionVO.setOutputParamMap(map("@price", "STRING"));
		return actionVO;
	}

	public static EmailVO email() {
		EmailVO emailVO = new EmailVO();
		emailVO.setName("Support");
		emailVO.setAccount("support@example.com");
		emailVO.setReplyTo("noreply@example.com");
		emailVO.setToVariable("@to");
		emailVO.setCcVariable("@cc");
		emailVO.setBccVariable("@bcc");
		emailVO.setInputJsonVariable("@json");
		emailVO.setDynamicMailAddressRequired("Y");
		emailVO.setIsAsync("Y");
		emailVO.setExtraEmailProperties("{\"priority\": \"high\"}");
		// The subject holds non-ASCII letters, and the message text puts markup next to the
		// sequence that closes an XML CDATA section. Both must be written in a form that reads
		// back unchanged.
		emailVO.setSubject("Grüße for @count");
		emailVO.setMessageType("HTML");
		emailVO.setMessageText("<b>Total</b> ]]> @price");
		emailVO.setMessageTemplate("ORDER_MAIL");
		emailVO.setMessageTemplateId(3);
		// The to list has one ungrouped recipient, the cc list has one grouped recipient, and the
		// bcc list is empty but not null, so each shape goes through the round trip.
		emailVO.setToList(list("admin:admin@localhost"));
		emailVO.setCcList(list("1:manager:manager@localhost"));
		emailVO.setBccList(list());
		return emailVO;
	}

	public static PushNotificationVO push() {
		PushNotificationVO pushVO = new PushNotificationVO();
		pushVO.setObject("INTF_PROCESS_FLOWS");
		pushVO.setMessageText("Order $count placed");
		pushVO.setMessageTemplate("ORDER_PUSH");
		pushVO.setCopyList(new LinkedList<CopyVO>(Arrays.asList(copy("@count", "@count"))));
		pushVO.setUserList(list("2", "3"));
		return pushVO;
	}

	/** Grouped recipients are "group:user:mail", the others "user:mail". */
	public static UserNotificationVO user(List<String> toList) {
		UserNotificationVO userVO = new UserNotificationVO();
		userVO.setObject("INTF_PROCESS_FLOWS");
		userVO.setSubject("Order");
		userVO.setMessageType("TEXT");
		userVO.setMessageText("Order @count");
		userVO.setMessageTemplate("ORDER_USER");
		userVO.setMessageTemplateId(4);
		userVO.setToList(toList);
		userVO.setCcList(list("1:manager:manager@localhost"));
		userVO.setBccList(list("employee:employee@localhost"));
		return userVO;
	}

	public static ActivityVO notifying(String name, String type, String actionType) {
		ActionVO actionVO = action(actionType);
		// The action type is matched by substring, so "EMAIL,PUSH,USER" attaches all three parts
		// and "USER" attaches only the user notification.
		if (actionType.contains("EMAIL")) {
			actionVO.setEmailVO(email());
		}
		if (actionType.contains("PUSH")) {
			actionVO.setPushNotificationVO(push());
		}
		if (actionType.contains("USER")) {
			actionVO.setUserNotificationVO(user(list("admin:admin@localhost", "1:manager:manager@localhost",
					"1:employee:employee@localhost", "2:admin:admin@localhost")));
		}
		ActivityVO activityVO = activity(name, type, actionVO);
		activityVO.setSeqId("1");
		return activityVO;
	}

	public static ActivityVO subProcess(String name, String type) {
		// The activity carries no action. Its subprocess part is built as its own node, named
		// after the activity with "Call" appended, e.g. "callChildCall".
		ActivityVO activityVO = activity(name, type, null);
		SubProcessVO subProcessVO = node(new SubProcessVO(), name + "Call");
		subProcessVO.setProcessId(12);
		subProcessVO.setExecutableId(34);
		subProcessVO.setSprintName("S1");
		subProcessVO.setProcessName("child");
		subProcessVO.setProcessDisplayName("Child");
		subProcessVO.setProcessType("ASYNCHRONOUS");
		subProcessVO.setInputParamMap(map("loaderId", "5", "dataFlowId", "9"));
		subProcessVO.setOutputParamMap(map("result", "@price"));
		activityVO.setSubProcessVO(subProcessVO);
		return activityVO;
	}

	public static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Arguments are read as key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2} in that
		// order. A repeated key keeps its last value, and an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static List<String> list(String... values) {
		// Returns a growable copy; list() with no arguments gives an empty list rather than null.
		return new LinkedList<String>(Arrays.asList(values));
	}

	/** Every element the generator writes, nested in one another. */
	public static ProcessVO everyElement(String name) {
		Map<String, VariableVO> variables = new LinkedHashMap<String, VariableVO>();
		// The count variable is the only one marked mandatory and a parameter, at index 1, so
		// those flags are covered without being set on every variable.
		VariableVO count = variable("@count", "5", "INTEGER", "IN");
		count.setMandatory(true);
		count.setParameter(true);
		count.setParameterIndex(1);
		variables.put("@count", count);
		variables.put("@price", variable("@price", "12.50", "STRING", "OUT"));
		VariableVO customer = variable("@customer", "ops@example.com", "JSON", "IN_OUT");
		// The child key repeats the parent's name with a dotted suffix and sits in the parent's
		// child map, not in the process's map.
		customer.getChildVariableVOMap().put("@customer.name", variable("@customer.name", "Ann", "STRING", "IN"));
		variables.put("@customer", customer);

		ReceiveVO receiveVO = ref(new ReceiveVO(), "callback");
		receiveVO.setWebServiceType("REST");
		// The URL holds an ampersand, which the XML must escape.
		receiveVO.setUrl("http://localhost/orders?id=1&full=true");
		receiveVO.setWsdl("http://localhost/orders?wsdl");
		receiveVO.setServiceName("OrderService");
		receiveVO.setOperationName("confirm");
		receiveVO.setPortName("OrderPort");
		receiveVO.setUserName("caller");
		receiveVO.setPassword("secret");
		receiveVO.setXpath("/Envelope/Body");
		receiveVO.setSessionIdRequired(true);
		receiveVO.setInputMap(map("orderId", "@count"));
		receiveVO.setOutputMap(map("status", "@price"));

		// The if nests a for-each holding a while holding an assign, followed by a sibling assign
		// after the for-each. The loader must close all three levels before placing that sibling.
		IfVO check = ifVO("check", "@count; > 3",
				forEach("eachInIf", whileVO("whileInForEach", assign("deepest", "1", "@count"))),
				assign("afterForEach", "2", "@count"));
		ElseIfVO middle = node(new ElseIfVO(), "middle");
		middle.setCondition("@count; == 3");
		DoWhileVO again = node(new DoWhileVO(), "again");
		again.setCondition("@count; < 3");
		again.getActivityList().add(assign("inDoWhile", "3", "@count"));
		middle.getActivityList().add(again);
		check.getElseIfList().add(middle);
		ExitVO stop = node(new ExitVO(), "stop");
		stop.getActivityList().add(assign("beforeExit", "4", "@count"));
		// The else holds a for-each and then an exit whose body is an assign. This covers an exit
		// with children inside a branch, as well as the empty exit at the end of the process.
		check.setElseVO(elseVO("otherwise", forEach("eachInElse", assign("inElse", "5", "@count")), stop));

		ApprovalVO approvalVO = ref(new ApprovalVO(), "approve");
		approvalVO.setType("SINGLE");
		approvalVO.setLevel(2);
		approvalVO.setExecutionId("@count");
		// The approval, the notification and the confirmation each wrap an activity from
		// notifying. Their action types are chosen so that email alone, all three notification
		// kinds together, and user notification alone each appear once.
		approvalVO.setActivityVO(notifying("approveMail", "APPROVAL", "EMAIL"));
		NotificationVO notificationVO = ref(new NotificationVO(), "notify");
		notificationVO.setActivityVO(notifying("notifyAll", "NOTIFICATION", "EMAIL,PUSH,USER"));
		UserConfirmationVO confirmVO = node(new UserConfirmationVO(), "confirm");
		confirmVO.setType("CONFIRM");
		confirmVO.setExecutionId("@count");
		confirmVO.setActivityVO(notifying("confirmUser", "CONFIRM", "USER"));
		ActivityVO dataObject = activity("readOrders", "METHOD_INVOKE", invoke("read"));
		// activity sets the FLOW reference type through ref, so it is overwritten here to make
		// this a data-object call with its iterator flag on.
		dataObject.setReferenceType("DATA_OBJECT");
		dataObject.getAction().setDoEnableIterator("Y");

		List<AppVO> activities = new LinkedList<AppVO>();
		activities.add(receiveVO);
		activities.add(assign("start", "7", "@count"));
		activities.add(check);
		activities.add(ifVO("noElse", "@count; > 9", forEach("eachInIfOnly", assign("inIfOnly", "6", "@count"))));
		activities.add(whileVO("outer", forEach("eachInWhile", assign("inForEach", "8", "@count")),
				assign("afterLoop", "9", "@count")));
		// The second series holds two parallel blocks with two series each. This covers parallel
		// blocks nested inside a series and side by side, with JSON processors and assigns as
		// their leaves.
		activities.add(parallelize("branches",
				series("first", activity("springCall", "SPRING_INTEGRATION", invoke("run"))),
				series("second",
						parallelize("innerOne", series("a1", jsonProcessor("innerJson")), series("a2", assign("x", "1", "@count"))),
						parallelize("innerTwo", series("b1", assign("y", "2", "@count")), series("b2", jsonProcessor("json2"))))));
		activities.add(notificationVO);
		activities.add(approvalVO);
		activities.add(confirmVO);
		activities.add(subProcess("callChild", "SUBPROCESS"));
		activities.add(subProcess("runFlow", "DATAFLOW"));
		activities.add(dataObject);
		activities.add(jsonProcessor("toJson"));
		// An exit with no children closes the list, after the exit with a body nested in the else.
		activities.add(node(new ExitVO(), "end"));
		ProcessVO processVO = new ProcessVO();
		processVO.setName(name);
		processVO.setVariableMap(variables);
		processVO.setActivityList(activities);
		return processVO;
	}

	/** The process as it should load after saving: numbered as the generator numbers it. */
	public static ProcessVO numbered(ProcessVO processVO) {
		// Returns the given instance, not a copy, so whatever the writer sets on the activity list
		// is on the caller's process.
		new ProcessVOSequenceWriter().overWriteSeqId(processVO.getActivityList());
		return processVO;
	}
}
