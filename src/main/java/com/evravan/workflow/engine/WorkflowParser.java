/*
 * Builds a ProcessVO from the XML bytes of a process definition by reacting to SAX events.
 * startElement creates a value object for each recognised tag and reads its attributes, characters
 * gathers element text into tagData, and endElement stores that text and hands each finished
 * activity to addToActivityList. addToActivityList picks the owner of a finished activity: an open
 * notification, approval or user confirmation first, otherwise whichever container sits on top of
 * currentElement. Each container kind keeps its own stack, so nested ifs, loops and parallel
 * series each collect their own children. Construct the parser with the bytes, then call parse
 * once; it returns the tree.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.core.util.DataTypeConversion;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ETLProcessVO;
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
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.SubProcessVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.UserNotificationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Every field holds state for a single parse, so a new instance is needed for each definition.
 */
public final class WorkflowParser extends DefaultHandler {

	/**
	 * Text of the element being read; it is cleared at every start and end tag, so it holds only
	 * the text after the last tag boundary.
	 */
	private String tagData;
	private ProcessVO processVO;
	/**
	 * Closed by parse, so a second parse on the same instance reads nothing.
	 */
	private final ByteArrayInputStream bais;
	/**
	 * LinkedHashMap keeps top-level variables in document order; nested variables go into their
	 * parent's child map instead.
	 */
	private Map<String, VariableVO> variableMap;
	private VariableVO variableVO;
	private ReceiveVO receiveVO;
	/**
	 * Name-to-value maps for the receive currently open; they are replaced at each receive start.
	 */
	private Map<String, String> inputMap;
	private Map<String, String> outputMap;
	private AssignVO assignVO;
	private CopyVO copyVO;
	/**
	 * Shared by assign and push: whichever of the two started last receives the copy elements that
	 * follow.
	 */
	private List<CopyVO> copyList;
	private IfVO ifVO;
	private ElseIfVO elseIfVO;
	private List<ElseIfVO> elseIfList;
	private ElseVO elseVO;
	private ForEachVO forEachVO;
	private WhileVO whileVO;
	private DoWhileVO doWhileVO;
	private ActivityVO activityVO;
	private ActionVO actionVO;
	private Map<String, String> methodParamMap;
	private Map<String, String> outputParamMap;
	private Map<String, String> inParamMap;
	private Map<String, String> outParamMap;
	private EmailVO emailVO;
	private PushNotificationVO pushNotificationVO;
	private UserNotificationVO userNotificationVO;
	private SubProcessVO subProcessVO;
	/**
	 * Recipient lists are shared by the email, push and user channels, and each channel start
	 * replaces the lists it uses.
	 */
	private List<String> toList;
	private List<String> ccList;
	private List<String> bccList;
	/**
	 * Prefix for recipient ids while inside a userGroup element; the empty string means no group
	 * is open.
	 */
	private String userGroupName = "";
	private NotificationVO notificationVO;
	private ApprovalVO approvalVO;
	private UserConfirmationVO userConfirmationVO;
	private ETLProcessVO etlProcessVO;
	private ParallelizeVO parallelizeVO;
	private SeriesVO seriesVO;
	private ExitVO exitVO;
	private List<SeriesVO> seriesList;
	/**
	 * Names of the open container elements (if, elseif, else, forEach, while, doWhile,
	 * parallelize, series, exit); the top name decides where a finished activity is added.
	 */
	private final Stack<String> currentElement = new Stack<String>();
	/**
	 * Receives a push when a parallelize or series starts and a pop when it ends.
	 */
	private final Stack<String> parallelizeElement = new Stack<String>();
	/**
	 * Holds two entries per open parallelize: the ParallelizeVO, then its series list above it, so
	 * peek always yields the innermost list.
	 */
	private final Stack<Object> parallelizeStack = new Stack<Object>();

	/**
	 * ifStack, elseIfStack and elseStack each get one entry per open if, so the same depth in each
	 * refers to the same if.
	 */
	private final Stack<String> ifElseElement = new Stack<String>();
	private final Stack<Object> ifStack = new Stack<Object>();
	private final Stack<Object> elseIfStack = new Stack<Object>();
	private final Stack<Object> elseStack = new Stack<Object>();
	/**
	 * Open variable elements; its size after a pop tells whether the popped variable was top
	 * level.
	 */
	private final Stack<VariableVO> variableStack = new Stack<VariableVO>();
	private final Stack<ForEachVO> forEachStack = new Stack<ForEachVO>();
	private final Stack<DoWhileVO> doWhileStack = new Stack<DoWhileVO>();
	private final Stack<ExitVO> exitStack = new Stack<ExitVO>();

	/**
	 * While set, the next finished activity belongs to the open approval, notification or user
	 * confirmation, not to a container.
	 */
	private boolean approvalFlag = false;
	private boolean notificationFlag = false;
	private boolean userConfirmationFlag =false;
	/**
	 * Channel flags that decide which VO receives subject and message text; email is checked
	 * first, then push, then user.
	 */
	private boolean email = false;
	private boolean push = false;
	private boolean user = false;
	private DataTypeConversion dataTypeConversion;
	private final Stack<String> whileElement = new Stack<String>();
	private final Stack<Object> whileStack = new Stack<Object>();
	
	private JsonProcessorVO jsonProcessorVO;
	
	/**
	 * Only wraps the bytes; nothing is read until parse is called.
	 */
	public WorkflowParser(byte[] processDefinition)
	{

		bais=new  ByteArrayInputStream(processDefinition);
		dataTypeConversion = new DataTypeConversion();

	}
	/**
	 * Runs the SAX parser with this object as handler, closes the stream even when parsing throws,
	 * and returns the ProcessVO built by startDocument.
	 */
	public ProcessVO parse() throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory= SAXParserFactory.newInstance();
		// external entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The stream is wrapped in an InputSource so the parser reads the raw bytes and works out
		// their encoding itself.
		SAXParser parser=factory.newSAXParser();

		try
		{
			parser.parse( new InputSource(bais), this );
		}
		finally
		{
			if ( bais != null )
			{
				bais.close();
			}
		}	
		return processVO;

	}
	@Override
	public void startDocument() throws SAXException {

		// A fresh root for each document; top-level activities and the variable map attach here.
		processVO = new ProcessVO();

	}
	@Override
	public void startElement(String uri, String local,
			String qName, Attributes att) throws SAXException {

		// Clears text left over from before this tag, so an element's text starts empty.
		tagData = "";
		// The checks are separate ifs, not else-ifs, but each compares against a different name,
		// so at most one branch runs per tag.
		if(qName.equals("process"))
		{
			processVO.setName(att.getValue("name"));
		}
		if(qName.equals("variables"))
		{	
			variableMap= new LinkedHashMap<String, VariableVO>();
		}
		if(qName.equals("variable"))
		{
			variableVO = new VariableVO();
			variableVO.setVariableName(att.getValue("name"));
			// Boolean.parseBoolean yields false for a missing attribute or any value other than
			// "true" in any letter case.
			variableVO.setMandatory(Boolean.parseBoolean(att.getValue("required")));
			variableVO.setDataType(dataTypeConversion.getDataTypeEnum(att.getValue("dataType")));
			variableVO.setValue(att.getValue("value"));
			variableVO.setType(att.getValue("type"));
			variableVO.setSourceType(att.getValue("sourceType"));
			variableVO.setSourceName(att.getValue("sourceName"));
			variableVO.setParameter(Boolean.parseBoolean(att.getValue("parameter")));
			variableVO.setDisplayStructure(att.getValue("displayStructure"));
			// parameterIndex is required: Integer.parseInt throws NumberFormatException when the
			// attribute is missing or not a whole number.
			variableVO.setParameterIndex(Integer.parseInt(att.getValue("parameterIndex")));
			variableVO.setDisplayName(att.getValue("displayName"));
			variableVO.setValueSetName(att.getValue("valueSetName"));
			variableVO.setParameterValueLabel(att.getValue("parameterValueLabel"));
			variableVO.setChildVariableVOMap(new LinkedHashMap<String, VariableVO>());
			// Pushed so that variables declared inside this one become its children when they end.
			variableStack.push(variableVO);
		}
		if(qName.equals("receive"))
		{
			receiveVO = new ReceiveVO();
			receiveVO.setWorkflowId(att.getValue("workflowId"));
			receiveVO.setSeqId(att.getValue("seqId"));
			receiveVO.setName(att.getValue("name"));
			receiveVO.setDescription(att.getValue("description"));
			receiveVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			receiveVO.setWebServiceType(att.getValue("webServiceType"));
			receiveVO.setUrl(att.getValue("url"));
			receiveVO.setWsdl(att.getValue("wsdl"));
			receiveVO.setServiceName(att.getValue("serviceName"));
			receiveVO.setOperationName(att.getValue("operationName"));
			receiveVO.setPortName(att.getValue("portName"));
			receiveVO.setUserName(att.getValue("userName"));
			receiveVO.setPassword(att.getValue("password"));
			receiveVO.setXpath(att.getValue("xpath"));
			receiveVO.setSessionIdRequired(Boolean.parseBoolean(att.getValue("isSessionIdRequired")));
			receiveVO.setReferenceId(att.getValue("referenceId"));
			receiveVO.setReferenceType(att.getValue("referenceType"));
			// Input and output elements read after this point fill these maps until the next
			// receive starts.
			inputMap= new LinkedHashMap<String, String>();
			outputMap= new LinkedHashMap<String, String>();
		}
		if(qName.equals("input"))
		{
			// A repeated name overwrites the earlier value but keeps its original position in the
			// map.
			inputMap.put(att.getValue("name"), att.getValue("value"));
		}

		if(qName.equals("output"))
		{
			outputMap.put(att.getValue("name"), att.getValue("value"));
		}
		if(qName.equals("assign"))
		{
			assignVO = new AssignVO();
			assignVO.setWorkflowId(att.getValue("workflowId"));
			assignVO.setSeqId(att.getValue("seqId"));
			assignVO.setName(att.getValue("name"));
			assignVO.setDescription(att.getValue("description"));
			assignVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			// A new list per assign, so copies from an earlier assign do not carry over.
			copyList = new LinkedList<CopyVO>();
		}
		if(qName.equals("copy"))
		{
			copyVO = new CopyVO();
		}
		if(qName.equals("if"))
		{	
			ifVO = new IfVO();
			ifVO.setWorkflowId(att.getValue("workflowId"));
			ifVO.setSeqId(att.getValue("seqId"));
			ifVO.setName(att.getValue("name"));
			ifVO.setCondition(att.getValue("condition"));
			ifVO.setDescription(att.getValue("description"));
			ifVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			elseIfList = new LinkedList<ElseIfVO>();

			// The if pushes one entry onto each of its stacks, and the if end pops them all
			// together.
			currentElement.push(qName);
			ifElseElement.push(qName);
			ifStack.push(ifVO);
			elseIfStack.push(elseIfList);
			// An if without an else keeps this null; an else replaces it.
			elseStack.push(null);

		}
		if(qName.equals("elseif"))
		{	
			elseIfVO = new ElseIfVO();
			elseIfVO.setWorkflowId(att.getValue("workflowId"));
			elseIfVO.setSeqId(att.getValue("seqId"));
			elseIfVO.setName(att.getValue("name"));
			elseIfVO.setCondition(att.getValue("condition"));
			elseIfVO.setDescription(att.getValue("description"));
			elseIfVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			// The elseif is appended to the enclosing if's list, so the last entry in that list is
			// always the elseif whose activities are being read.
			currentElement.push(qName);
			ifElseElement.push(qName);
			((List<ElseIfVO>)elseIfStack.peek()).add(elseIfVO);
		}
		if(qName.equals("else"))
		{	
			// An else may only appear inside an if, because it overwrites the top entry of
			// elseStack.
			elseVO = new ElseVO();
			elseVO.setWorkflowId(att.getValue("workflowId"));
			elseVO.setSeqId(att.getValue("seqId"));
			elseVO.setName(att.getValue("name"));
			elseVO.setDescription(att.getValue("description"));
			elseVO.setActive(Boolean.parseBoolean(att.getValue("active")));

			currentElement.push(qName);
			ifElseElement.push(qName);
			// Replaces the null its if pushed, so the end of the if finds this else.
			elseStack.set(elseStack.size() - 1, elseVO);

		}
		// forEach, doWhile and exit are stacked like while, so each one keeps its own children.
		if(qName.equals("forEach"))
		{
		forEachVO = new ForEachVO();
		forEachVO.setWorkflowId(att.getValue("workflowId"));
		forEachVO.setSeqId(att.getValue("seqId"));
		forEachVO.setName(att.getValue("name"));
		forEachVO.setDescription(att.getValue("description"));
		forEachVO.setActive(Boolean.parseBoolean(att.getValue("active")));
		forEachVO.setStartValue(att.getValue("startValue"));
		forEachVO.setEndValue(att.getValue("endValue"));
		forEachVO.setIncrValue(att.getValue("incrValue"));
		// currentElement is pushed here so that activities ending inside the loop are routed to
		// this ForEachVO.
		currentElement.push(qName);
		forEachStack.push(forEachVO);
		}
		if(qName.equals("while"))
		{
			whileVO = new WhileVO();
			whileVO.setWorkflowId(att.getValue("workflowId"));
			whileVO.setSeqId(att.getValue("seqId"));
			whileVO.setName(att.getValue("name"));
			whileVO.setCondition(att.getValue("condition"));
			whileVO.setDescription(att.getValue("description"));
			whileVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			whileVO.setType(att.getValue("type"));
			whileVO.setAppIteratorVariable(att.getValue("appIteratorVariable"));
			// whileStack is pushed in step with currentElement so that nested whiles each collect
			// their own activities.
			currentElement.push(qName);
			whileElement.push(qName);
			whileStack.push(whileVO);
		}
		if(qName.equals("doWhile"))
		{
			doWhileVO = new DoWhileVO();
			doWhileVO.setWorkflowId(att.getValue("workflowId"));
			doWhileVO.setSeqId(att.getValue("seqId"));
			doWhileVO.setName(att.getValue("name"));
			doWhileVO.setCondition(att.getValue("condition"));
			doWhileVO.setDescription(att.getValue("description"));
			doWhileVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			currentElement.push(qName);
			doWhileStack.push(doWhileVO);
		}
		// Activities are not stacked: the field holds the latest activity started, and the action
		// and subprocess that follow attach to it.
		if(qName.equals("activity"))
		{
			activityVO = new ActivityVO();
			activityVO.setWorkflowId(att.getValue("workflowId"));
			activityVO.setSeqId(att.getValue("seqId"));
			activityVO.setName(att.getValue("name"));
			activityVO.setType(att.getValue("type"));
			activityVO.setDescription(att.getValue("description"));
			activityVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			activityVO.setReferenceType(att.getValue("referenceType"));
			activityVO.setReferenceId(att.getValue("referenceId"));
		}
		if(qName.equals("action"))
		{
			// Fresh parameter maps for each action; method_param and output_param elements read
			// later fill them.
			actionVO = new ActionVO();
			methodParamMap= new LinkedHashMap<String, String>();
			outputParamMap= new LinkedHashMap<String, String>();
			actionVO.setType(att.getValue("type"));
			actionVO.setObject(att.getValue("object"));
			actionVO.setObjectDisplayName(att.getValue("objectDisplayName"));
			actionVO.setObjectSprintName(att.getValue("objectSprintName"));
			actionVO.setObjectName(att.getValue("objectName"));
			actionVO.setAppShortCode(att.getValue("appShortCode"));
			actionVO.setBeanId(att.getValue("beanId"));
			// The enableIterator attribute goes to one of two fields depending on the enclosing
			// activity's referenceType: "DATA_OBJECT" selects setDoEnableIterator and
			// "DATA_EXTRACT" selects setDeEnableIterator. This reads activityVO, so the action is
			// expected inside an activity.
			if ((att.getValue("enableIterator") != null) && (activityVO.getReferenceType().equals("DATA_OBJECT")))
				actionVO.setDoEnableIterator(att.getValue("enableIterator"));
			if ((att.getValue("enableIterator") != null) && (activityVO.getReferenceType().equals("DATA_EXTRACT")))
				actionVO.setDeEnableIterator(att.getValue("enableIterator"));

		}
		if(qName.equals("email"))
		{
			// Set until the email ends, so subject and message elements read in between go to
			// emailVO.
			email = true;
			emailVO = new EmailVO();
			toList = new LinkedList<String>();
			ccList = new LinkedList<String>();
			bccList = new LinkedList<String>();
		}
		if(qName.equals("push"))
		{
			// Replacing copyList makes copy elements inside the push fill this push's list, which
			// is attached when the push ends.
			push = true;
			pushNotificationVO = new PushNotificationVO();
			pushNotificationVO.setObject(att.getValue("object"));
			copyList = new LinkedList<CopyVO>();
			// Its recipients are the toid elements inside it, not those of an earlier channel.
			toList = new LinkedList<String>();
		}
		if(qName.equals("user"))
		{
			// User notifications keep their own to, cc and bcc lists, which are attached when the
			// element ends.
			user= true;
			userNotificationVO = new UserNotificationVO();
			userNotificationVO.setObject(att.getValue("object"));
			toList = new LinkedList<String>();
			ccList = new LinkedList<String>();
			bccList = new LinkedList<String>();
		}
		// Duplicate parameter names overwrite the earlier value; the same map is handed to the
		// action again at each parameter end.
		if(qName.equals("method_param"))
		{
			methodParamMap.put(att.getValue("name"), att.getValue("value"));
		}
		if(qName.equals("output_param"))
		{
			outputParamMap.put(att.getValue("name"), att.getValue("value"));
		}
		if(qName.equals("notification"))
		{
			// The flag routes the next finished activity into this notification; it is cleared at
			// the notification end before the notification is itself added.
			notificationFlag = true;
			notificationVO = new NotificationVO();
			notificationVO.setWorkflowId(att.getValue("workflowId"));
			notificationVO.setSeqId(att.getValue("seqId"));
			notificationVO.setName(att.getValue("name"));
			notificationVO.setDescription(att.getValue("description"));
			notificationVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			notificationVO.setReferenceId(att.getValue("referenceId"));
			notificationVO.setReferenceType(att.getValue("referenceType"));
		}
		if(qName.equals("approval"))
		{
			approvalFlag = true;
			approvalVO = new ApprovalVO();
			approvalVO.setWorkflowId(att.getValue("workflowId"));
			approvalVO.setSeqId(att.getValue("seqId"));
			approvalVO.setName(att.getValue("name"));
			approvalVO.setType(att.getValue("type"));
			// level is required: a missing or non-numeric value makes Integer.parseInt throw.
			approvalVO.setLevel(Integer.parseInt(att.getValue("level")));
			approvalVO.setDescription(att.getValue("description"));
			approvalVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			approvalVO.setReferenceId(att.getValue("referenceId"));
			approvalVO.setReferenceType(att.getValue("referenceType"));
			// An absent or empty executionId leaves the VO's execution id unset rather than
			// storing an empty string.
			if(att.getValue("executionId") != null && !att.getValue("executionId").equals(""))
				approvalVO.setExecutionId(att.getValue("executionId"));
		}  
		if(qName.equals("userConfirmation"))
		{
			userConfirmationFlag = true;
			userConfirmationVO = new UserConfirmationVO();
			userConfirmationVO.setWorkflowId(att.getValue("workflowId"));
			userConfirmationVO.setSeqId(att.getValue("seqId"));
			userConfirmationVO.setName(att.getValue("name"));
			userConfirmationVO.setType(att.getValue("type"));
			userConfirmationVO.setDescription(att.getValue("description"));
			userConfirmationVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			if(att.getValue("executionId") != null && !att.getValue("executionId").equals(""))
				userConfirmationVO.setExecutionId(att.getValue("executionId"));
		} 

		if(qName.equals("subprocess"))
		{
			subProcessVO = new SubProcessVO();
			subProcessVO.setWorkflowId(att.getValue("workflowId"));
			subProcessVO.setSeqId(att.getValue("seqId"));
			subProcessVO.setName(att.getValue("name"));
			// processId must be an integer; executableId and processType are optional and are
			// skipped when absent or empty.
			subProcessVO.setProcessId(Integer.parseInt(att.getValue("processId")));
			subProcessVO.setSprintName(att.getValue("sprintName"));
			subProcessVO.setProcessName(att.getValue("processName"));
			subProcessVO.setProcessDisplayName(att.getValue("processDisplayName"));
			if(att.getValue("executableId") != null && !att.getValue("executableId").equals(""))
				subProcessVO.setExecutableId(Integer.parseInt(att.getValue("executableId")));
			subProcessVO.setDescription(att.getValue("description"));
			subProcessVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			if(att.getValue("processType") != null && !"".equals(att.getValue("processType"))) {
				subProcessVO.setProcessType(att.getValue("processType"));
			}
			// Maps filled by the in_param and out_param elements that follow.
			inParamMap= new LinkedHashMap<String, String>();
			outParamMap= new LinkedHashMap<String, String>();
		}
		if(qName.equals("in_param"))
		{
			inParamMap.put(att.getValue("name"), att.getValue("value"));
		}
		if(qName.equals("out_param"))
		{
			outParamMap.put(att.getValue("name"), att.getValue("value"));
		}
		if(qName.equals("etlprocess"))
		{
			etlProcessVO = new ETLProcessVO();
			etlProcessVO.setWorkflowId(att.getValue("workflowId"));
			etlProcessVO.setName(att.getValue("name"));
			etlProcessVO.setSeqId(att.getValue("seqId"));
		}
		if(qName.equals("parallelize"))
		{	

			parallelizeVO = new ParallelizeVO();
			parallelizeVO.setWorkflowId(att.getValue("workflowId"));
			parallelizeVO.setSeqId(att.getValue("seqId"));
			parallelizeVO.setName(att.getValue("name"));
			parallelizeVO.setDescription(att.getValue("description"));
			parallelizeVO.setReferenceId(att.getValue("referenceId"));
			parallelizeVO.setReferenceType(att.getValue("referenceType"));
			parallelizeVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			seriesList = new LinkedList<SeriesVO>();

			// The VO goes onto parallelizeStack before its list; the parallelize end depends on
			// this order, popping the list first and then the VO.
			currentElement.push(qName);
			parallelizeElement.push(qName);
			parallelizeStack.push(parallelizeVO);
			parallelizeStack.push(seriesList);

		}
		if(qName.equals("exit"))
		{
			exitVO = new ExitVO();
			exitVO.setWorkflowId(att.getValue("workflowId"));
			exitVO.setSeqId(att.getValue("seqId"));
			exitVO.setName(att.getValue("name"));
			exitVO.setDescription(att.getValue("description"));
			exitVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			currentElement.push(qName);
			exitStack.push(exitVO);
		}
		// A series is expected directly inside a parallelize, because it is appended to whatever
		// list is on top of parallelizeStack.
		if(qName.equals("series"))
		{
			seriesVO = new SeriesVO();
			seriesVO.setWorkflowId(att.getValue("workflowId"));
			seriesVO.setSeqId(att.getValue("seqId"));
			seriesVO.setName(att.getValue("name"));
			seriesVO.setDescription(att.getValue("description"));
			seriesVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			seriesVO.setReferenceId(att.getValue("referenceId"));
			seriesVO.setReferenceType(att.getValue("referenceType"));

			currentElement.push(qName);
			parallelizeElement.push(qName);
			((List<SeriesVO>)parallelizeStack.peek()).add(seriesVO);

		}
		// Recipient ids read until this element ends are prefixed with the group name.
		if(qName.equals("userGroup")) {
			userGroupName = att.getValue("name");  
		}
		if(qName.equals("jsonProcessor"))
		{
			jsonProcessorVO = new JsonProcessorVO();
			jsonProcessorVO.setWorkflowId(att.getValue("workflowId"));
			jsonProcessorVO.setSeqId(att.getValue("seqId"));
			jsonProcessorVO.setName(att.getValue("name"));
			jsonProcessorVO.setDescription(att.getValue("description"));
			jsonProcessorVO.setActive(Boolean.parseBoolean(att.getValue("active")));
			jsonProcessorVO.setJsonIteratorVariable(att.getValue("jsonIteratorVariable"));
			jsonProcessorVO.setJsonStructure(att.getValue("jsonStructure"));
			// recordsPerBatch is required and must be an integer, since Integer.parseInt throws
			// otherwise.
			jsonProcessorVO.setRecordsPerBatch(Integer.parseInt(att.getValue("recordsPerBatch")));
			jsonProcessorVO.setOutputJsonAs(att.getValue("outputJsonAs"));
		}
	}

	@Override
	public void characters(char[] text, int startIdx, int length) throws SAXException 
	{
		String tempValue = new String(text, startIdx, length);
		if ( tempValue !=null) {
			tagData += tempValue;    
		}

	}
	@Override
	public void endElement(String uri, String tagName, String qName)
			throws SAXException {


		// Popping and then checking the stack tells nesting apart: for a variable "b" inside a
		// variable "a", b ends while a is still stacked, so b goes into a's child map; a then ends
		// with an empty stack and goes into variableMap.
		if(qName.equals("variable"))
		{
			VariableVO variableVO = variableStack.pop();
			if(variableStack.size() == 0)
				variableMap.put(variableVO.getVariableName(), variableVO);
			else
				variableStack.peek().getChildVariableVOMap().put(variableVO.getVariableName(), variableVO);
		}
		if(qName.equals("variables"))
		{
			// The map is handed over once all top-level variables are complete.
			processVO.setVariableMap(variableMap);
		}
		if(qName.equals("input"))
		{
			receiveVO.setInputMap(inputMap);
		}
		if(qName.equals("output"))
		{
			receiveVO.setOutputMap(outputMap);
		}
		// The maps are set again at the end so the receive carries them even when it has no input
		// or output element.
		if(qName.equals("receive"))
		{	
			receiveVO.setInputMap(inputMap);
			receiveVO.setOutputMap(outputMap);
			addToActivityList(receiveVO);
		}
		// from and to read the text of the copy that is open at the moment.
		if(qName.equals("from"))
		{
			copyVO.setFrom(tagData);
		}
		if(qName.equals("to"))
		{
			copyVO.setTo(tagData);
		}
		if(qName.equals("copy"))
		{
			// The copy joins whichever list was created most recently, by an assign or a push.
			copyList.add(copyVO);
		}
		if(qName.equals("assign"))
		{
			assignVO.setCopyList(copyList);
			addToActivityList(assignVO);
		}
		if(qName.equals("push"))
		{
			// This runs together with the later push branch, so on push end the copies and then
			// the recipients are stored.
			pushNotificationVO.setCopyList(copyList);
		}
		if(qName.equals("action"))
		{
			// The action is attached only when it is complete, after its nested channels and
			// parameters have ended.
			activityVO.setAction(actionVO);
		}
		if(qName.equals("activity"))
		{
			addToActivityList(activityVO);
		}
		if(qName.equals("account_name"))
		{
			// These email fields are stored as raw element text, not trimmed or parsed.
			emailVO.setName(tagData);
		}
		if(qName.equals("account"))
		{
			emailVO.setAccount(tagData);
		}
		if(qName.equals("replyTo"))
		{
			emailVO.setReplyTo(tagData);
		}
		if(qName.equals("toVariable"))
		{
			emailVO.setToVariable(tagData);

		}
		if(qName.equals("ccVariable"))
		{
			emailVO.setCcVariable(tagData);
		}
		if(qName.equals("bccVariable"))
		{
			emailVO.setBccVariable(tagData);
		}
		if(qName.equals("inputJsonVariable"))
		{
			emailVO.setInputJsonVariable(tagData);
		}
		if(qName.equals("dynamicMailAddressRequired"))
		{
			emailVO.setDynamicMailAddressRequired(tagData);
		}
		if(qName.equals("isAsync"))
		{
			emailVO.setIsAsync(tagData);
		}
		if(qName.equals("extraEmailProperties"))
		{
			emailVO.setExtraEmailProperties(tagData);
		}
		// Push notifications have no subject, so only the email and user flags are checked.
		if(qName.equals("subject"))
		{
			if(email){
				emailVO.setSubject(tagData);
			}else if(user){
				userNotificationVO.setSubject(tagData);
			}
		}
		// messageType, like subject, has no push branch.
		if(qName.equals("messageType"))
		{
			if(email){
				emailVO.setMessageType(tagData);
			}
			else if(user){
				userNotificationVO.setMessageType(tagData);
			}
		}
		// messageText and messageTemplate are the fields that push notifications also receive.
		if(qName.equals("messageText"))
		{
			if(email){
				emailVO.setMessageText(tagData);
			}
			else if(push){
				pushNotificationVO.setMessageText(tagData);
			}
			else if(user){
				userNotificationVO.setMessageText(tagData);
			}
		}
		if(qName.equals("messageTemplate"))
		{
			if(email){
				emailVO.setMessageTemplate(tagData);
			}
			else if(push){
				pushNotificationVO.setMessageTemplate(tagData);
			}
			else if(user){
				userNotificationVO.setMessageTemplate(tagData);
			}
		}
		if(qName.equals("messageTemplateId"))
		{
			if(email){
				// The text must be a bare integer: surrounding whitespace or an empty element
				// makes Integer.parseInt throw.
				emailVO.setMessageTemplateId(Integer.parseInt(tagData));
			}
			else if(user){
				userNotificationVO.setMessageTemplateId(Integer.parseInt(tagData));
			}
		}

		if(qName.equals("toid"))
		{
			// With userGroup name "g1" and toid text "u7", the stored entry is "g1:u7"; outside a
			// group it stays "u7".
			if(!userGroupName.equals("")) {
				tagData = userGroupName + ":" + tagData;
			}
			toList.add(tagData);
			

		}
		if(qName.equals("ccid"))
		{	
			if(!userGroupName.equals("")) {
				tagData = userGroupName + ":" + tagData;
			}
			ccList.add(tagData);
			
		}
		if(qName.equals("bccid"))
		{
			if(!userGroupName.equals("")) {
				tagData = userGroupName + ":" + tagData;
			}
			bccList.add(tagData);
			

		}
		// Clearing the name stops later ids outside the group from getting its prefix.
		if(qName.equals("userGroup")) {
			userGroupName = ""; 
		}
		// The recipient lists are attached and the flag cleared, so later text elements no longer
		// reach this email.
		if(qName.equals("email"))
		{
			emailVO.setToList(toList);
			emailVO.setCcList(ccList);
			emailVO.setBccList(bccList);
			actionVO.setEmailVO(emailVO);
			email = false;
		}
		// Push recipients come from toid elements and are stored as the user list.
		if(qName.equals("push"))
		{
			pushNotificationVO.setUserList(toList);
			actionVO.setPushNotificationVO(pushNotificationVO);
			push = false;
		}
		// Attaches the user notification and its recipients to the open action, then clears the
		// flag.
		if(qName.equals("user"))
		{
			userNotificationVO.setToList(toList);
			userNotificationVO.setCcList(ccList);
			userNotificationVO.setBccList(bccList);
			actionVO.setUserNotificationVO(userNotificationVO);
			user = false;
		}
		if(qName.equals("method_param"))
		{
			actionVO.setMethodParamMap(methodParamMap);
		}
		if(qName.equals("output_param"))
		{
			actionVO.setOutputParamMap(outputParamMap);
		}
		// The flag is cleared before the add, so the notification goes to its container rather
		// than into itself; approval and userConfirmation follow the same order.
		if(qName.equals("notification"))
		{
			notificationFlag = false; 
			addToActivityList(notificationVO);
		}
		if(qName.equals("approval"))
		{
			approvalFlag = false;
			addToActivityList(approvalVO);
		}
		// currentElement is popped before the add, so the exit goes to its enclosing container
		// instead of to its own activity list.
		if(qName.equals("exit"))
		{
			currentElement.pop();
			addToActivityList(exitStack.pop());
		}
		if(qName.equals("userConfirmation"))
		{
			userConfirmationFlag = false;
			addToActivityList(userConfirmationVO);
		}
		// The three aligned entries are popped together, and currentElement is popped before the
		// add so the if goes to its parent.
		if(qName.equals("if"))
		{
			ElseVO elseVO = (ElseVO)elseStack.pop();
			List<ElseIfVO> elseIfList = (List<ElseIfVO>)elseIfStack.pop();
			IfVO ifVO = (IfVO)ifStack.pop();
			ifVO.setElseIfList(elseIfList);
			ifVO.setElseVO(elseVO);
			currentElement.pop();
			ifElseElement.pop();
			addToActivityList(ifVO);

		}
		// Popping here makes later activities route back to the enclosing if.
		if(qName.equals("elseif"))
		{
			ifElseElement.pop();
			currentElement.pop();
		}
		if(qName.equals("else"))
		{
			ifElseElement.pop();
			currentElement.pop();
		}
		// forEach, while and doWhile each pop currentElement before adding themselves, so every
		// loop lands in its parent.
		if(qName.equals("forEach"))
		{
			currentElement.pop();
			addToActivityList(forEachStack.pop());
		}
		if(qName.equals("while"))
		{
			WhileVO childWhileVO = (WhileVO)whileStack.pop();
			currentElement.pop();
			whileElement.pop();
			addToActivityList(childWhileVO);
		}
		if(qName.equals("doWhile"))
		{
			currentElement.pop();
			addToActivityList(doWhileStack.pop());
		}
		if(qName.equals("etlprocess"))
		{
			addToActivityList(etlProcessVO);
		}
		// The subprocess is attached to the latest activity started.
		if(qName.equals("subprocess"))
		{
			activityVO.setSubProcessVO(subProcessVO);
		}
		if(qName.equals("in_param"))
		{
			subProcessVO.setInputParamMap(inParamMap);
		}
		if(qName.equals("out_param"))
		{
			subProcessVO.setOutputParamMap(outParamMap);
		}
		// Only the name stacks are popped; the SeriesVO stays in the parallelize's list until the
		// parallelize ends.
		if(qName.equals("series"))
		{
			parallelizeElement.pop();
			currentElement.pop();
		}
		// The pops run in reverse of the pushes: first the series list, then the ParallelizeVO.
		if(qName.equals("parallelize"))
		{
			List<SeriesVO> seriesList = (List<SeriesVO>)parallelizeStack.pop();
			ParallelizeVO pVO =(ParallelizeVO)parallelizeStack.pop();
			pVO.setSeriesActivityList(seriesList);
			currentElement.pop();
			parallelizeElement.pop();
			addToActivityList(pVO);

		}
		if(qName.equals("jsonProcessor"))
		{
			addToActivityList(jsonProcessorVO);
		}
		// Clearing after every end tag means text after a child element does not include the
		// child's text.
		tagData="";
	}

	/**
	 * Returns the innermost open container, or "E" when none is open; "E" matches no branch in
	 * addToActivityList, so the activity goes to the process root.
	 */
	private String currentElement()
	{
		String elementAvail = "E";
		if(currentElement!=null && currentElement.size()>0)
			elementAvail = currentElement.peek();
		return elementAvail;
	}

	@Override
	public void endDocument() throws SAXException {}

	/**
	 * Checks run in fixed priority: the approval, notification and user confirmation flags come
	 * first, each casting the object to ActivityVO, and only then the innermost container named on
	 * currentElement.
	 */
	private void addToActivityList(AppVO object)
	{ 
		System.out.println(currentElement+":/n");
		if(notificationFlag)//inside notification inner block...
			notificationVO.setActivityVO((ActivityVO)object);
		else if(approvalFlag)//inside approval inner block...
			approvalVO.setActivityVO((ActivityVO)object);
		else if(userConfirmationFlag)
			userConfirmationVO.setActivityVO((ActivityVO)object);
		else if(currentElement().equals("series"))//inside series inner block...
		{
			// The last series in the top list is the series now open, since each series is
			// appended when it starts.
			List<SeriesVO> serList =  (List<SeriesVO>)parallelizeStack.peek();
			serList.get(serList.size()-1).getActivityList().add(object);
		}
		else if(currentElement().equals("else"))//inside else inner block...
		{
			ElseVO elseVO =  (ElseVO)elseStack.peek();
			elseVO.getActivityList().add(object);
		}
		else if(currentElement().equals("elseif"))//inside elseif inner block...
		{
			// The last elseif in the list is the one currently open.
			List<ElseIfVO> elseIfList =  (List<ElseIfVO>)elseIfStack.peek();
			elseIfList.get(elseIfList.size()-1).getActivityList().add(object);
		}
		else if(currentElement().equals("if"))//inside if inner block...
		{
			IfVO ifVO =  (IfVO)ifStack.peek();
			ifVO.getActivityList().add(object);
		}
		else if(currentElement().equals("forEach"))
			forEachStack.peek().getActivityList().add(object);
		else if (currentElement().equals("while"))
		{
			WhileVO whileVO = (WhileVO)whileStack.peek();
			whileVO.getActivityList().add(object);
		}
		else if(currentElement().equals("doWhile"))
			doWhileStack.peek().getActivityList().add(object);
		else if(currentElement().equals("exit"))
			exitStack.peek().getActivityList().add(object);
		else
			processVO.getActivityList().add(object);
	}
}
