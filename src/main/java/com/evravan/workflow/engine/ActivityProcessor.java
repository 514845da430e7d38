/*
 * Runs one workflow activity against the shared context held by ContextProcessor and returns a
 * result map that starts with status false and isPaused false. The activity type picks the path:
 * notification, approval and confirmation steps send email, push or user notices; action steps are
 * sent to one of five action classes; subprocess and dataflow steps run a child process, either
 * inline through SubProcessor or asynchronously through WorkflowEngine. For subprocess and
 * dataflow steps, and for most action steps, process opens an execution record with
 * WorkflowStatusUpdater.activityStart, reads the result map and closes the record with a status
 * such as COMPLETED, PAUSED or ERROR. The same outcome is also written into the context's
 * OBJECT_STATUS map. Context attributes and the workflow variable map are the only shared state:
 * inputs are read from them and a child's outputs are written back into them.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.action.IntegrationAction;
import com.evravan.workflow.action.InvokeAction;
import com.evravan.workflow.action.JmsAction;
import com.evravan.workflow.action.SpringIntegrationAction;
import com.evravan.workflow.action.WebServiceAction;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.contract.ActionContract;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.EmailNotificationContract;
import com.evravan.workflow.contract.PushNotificationContract;
import com.evravan.workflow.contract.UserNotificationContract;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.enumeration.ActionTypeEnum;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.task.UserNotificationTask;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.PushNotificationVO;
import com.evravan.workflow.vo.SubProcessVO;
import com.evravan.workflow.vo.UserNotificationVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own. Everything shared between calls goes through the context given to
 * the constructor and the helpers inherited from ContextProcessor (getContext, getVariableMap,
 * setCurrentProcess).
 */
public class ActivityProcessor extends ContextProcessor {

	/**
	 * The context is handed to ContextProcessor, and every method here reads and writes its
	 * attributes through getContext.
	 */
	public ActivityProcessor(ContextContract context) {
		super(context);
	}

	/**
	 * Entry point for one step. object must be an ActivityVO, index selects this step's slot in
	 * the context lists, and resumeIndex is passed on to activityStart and to child processes. The
	 * returned map is whichever map the chosen branch produced, so its keys depend on the path
	 * taken.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException {
		WorkflowStatusUpdater workflowStatusUpdater = null;
		ActivityExecutionEO activityExecutionEO = null;
		Map<String, Object> returnMap = null;
		Map<String, VariableVO> variableMap = null;
		Map<String, String> objectStatusMap = null;
		String dataFlowStatus = null;
		int dataFlowExecutionId = 0;
		try {
			// These defaults are what a caller sees if a branch fails early. The dataflow "already
			// executed" path sets status true on this same map.
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			
			// A looped re-entry skips setCurrentProcess, so the current-process entries set on the
			// first pass stay in place.
			if (!isLooped) {
				setCurrentProcess(object, index, resumeIndex);
			}
			ActivityVO activityVO = (ActivityVO) object;
			// This map is changed in place below and stored back under OBJECT_STATUS once the step
			// is recorded, so later steps see any ERROR or warning marks.
			objectStatusMap = (Map<String, String>) getContext().getAttribute("OBJECT_STATUS");

			// The log label prefers the reference type. An empty value or the literal string
			// "null" falls back to the activity type.
			if (activityVO.getReferenceType() != null && !activityVO.getReferenceType().isEmpty()
					&& !activityVO.getReferenceType().equals("null")) {
				workflowLogger.writeLine("<font color='Green'><b> Activity Type : " + activityVO.getReferenceType()
						+ "</b></font>");
			} else {
				workflowLogger
						.writeLine("<font color='Green'><b> Activity Type : " + activityVO.getType() + "</b></font>");
			}
			// CURR_PROCESS must hold an entry at index. A shorter list throws here, and the catch
			// returns status false.
			List<String> list = (List<String>) getContext().getAttribute("CURR_PROCESS");
			workflowLogger.writeLine("<font color='Green'><b> CURR_PROCESS : " + list.get(index) + "</b></font>");

			// All three notification kinds share processNotification. Approval and confirmation
			// steps also store INDEX in the context before sending, while a plain notification
			// does not.
			if (activityVO.getType().equals(ActivityTypeEnum.NOTIFICATION.toString())) {
				returnMap = processNotification(activityVO, index, workflowLogger);
				workflowLogger.writeDeepLog(
						"returnMap of 'processNotification' from ActivityProcessor" + returnMap);
			} else if (activityVO.getType().equals(ActivityTypeEnum.APPROVAL.toString())) {
				getContext().setAttribute("INDEX", index);
				returnMap = processNotification(activityVO, index, workflowLogger);
				workflowLogger.writeDeepLog(
						"returnMap of 'processNotification' from ActivityProcessor" + returnMap);
			} else if (activityVO.getType().equals(ActivityTypeEnum.CONFIRM.toString())) {
				getContext().setAttribute("INDEX", index);
				returnMap = processNotification(activityVO, index, workflowLogger);
				workflowLogger.writeDeepLog(
						"returnMap of 'processNotification' from ActivityProcessor" + returnMap);
			}
			// Non subtask
			else if (!activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString()) &&  !activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
				// When the object is INTF_PROCESS_FLOWS, only DATA_OBJECT and DATA_EXTRACT actions
				// get an execution record. Other action steps under that object run without one.
				if(activityVO.getReferenceType().equals("DATA_OBJECT")|| activityVO.getReferenceType().equals("DATA_EXTRACT") || !getContext().getAttribute("OBJECT_NAME").equals("INTF_PROCESS_FLOWS")){
					workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
					// The new record's id is passed to the action, so the action's work is tied to
					// this execution row.
					activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger, resumeIndex);
					returnMap = invokeAction(activityVO, workflowLogger, index,
							activityExecutionEO.getActivityExecutionId());
					workflowLogger.writeDeepLog(
							"returnMap of 'invokeAction' from ActivityProcessor" + returnMap);
					workflowLogger.writeLine("ActivityProcessor -- activityComplete -- invokeAction Start");
					
					
					// Paused is tested before error. Either "Errored" or "ERROR" under the
					// objetStatus key (spelled as invokeAction's catch writes it) marks both the
					// record and OBJECT_STATUS as ERROR. Any other result is recorded COMPLETED.
					if (returnMap != null && returnMap.containsKey("isPaused")
							&& (Boolean) returnMap.get("isPaused")) {
						activityExecutionEO.setStatus("PAUSED");
						workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					} else if (returnMap != null && returnMap.containsKey("objetStatus") && (returnMap.get("objetStatus").equals("Errored")
							|| returnMap.get("objetStatus").equals("ERROR"))) {
						objectStatusMap.put("ERROR", "ERROR");
						activityExecutionEO.setStatus("ERROR");
						workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					} else {
						activityExecutionEO.setStatus("COMPLETED");
						workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					}
					// The status map is stored back even when it was not changed, so the attribute
					// always refers to the map used here.
					getContext().setAttribute("OBJECT_STATUS", objectStatusMap);
					workflowLogger.writeLine("ActivityProcessor -- activityComplete -- invokeAction End");
				}else{
					workflowLogger.writeLine(" -- Skipping DB Entry -- ");
					// With no record opened, the action receives "0" as its activity execution id.
					returnMap = invokeAction(activityVO, workflowLogger, index, "0");
					workflowLogger.writeDeepLog(
							"returnMap of 'invokeAction'" + returnMap);
				}
			}
			// Subtask
			else {
				// For subprocess and dataflow steps the record is opened before the child runs, so
				// a child failure can still be recorded against it.
				workflowStatusUpdater = new WorkflowStatusUpdater(getContext());
				workflowLogger.writeLine("ActivityProcessor -- activityStart -- SUBPROCESS start");
				activityExecutionEO = workflowStatusUpdater.activityStart(object, index, workflowLogger, resumeIndex);
				workflowLogger.writeLine("ActivityProcessor -- activityStart -- SUBPROCESS  End");
				variableMap = getVariableMap();
				
				if (activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
					// On a rerun of a parent execution (PARENT_EXEC_ID above 0), a dataflow whose
					// status variable already reads SUCCEED is not run again. For example,
					// executable id 7 checks "@INTF_DATA_FLOWS_7_dataflowExecutionStatus". The
					// record is linked to the earlier dataFlowExecutionId, notes "Already
					// Executed" and reports status true.
					if (Integer.parseInt(getContext().getAttribute("PARENT_EXEC_ID").toString()) > 0
							&& (	variableMap.containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus")
									&&variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus").getValue().equals("SUCCEED")))  {
						activityExecutionEO.setObjectExecutionId(Integer.parseInt(
								variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId").getValue().toString()));
						dataFlowStatus = "SUCCEED";
						activityExecutionEO.setErrorMessage("Already Executed");
						returnMap.put("status", true);
						workflowLogger.writeLine("<b> Data Flow status is already success, so skipped </b>");
					} else {
					// After the child run, its execution id and status are read from the same
					// variable names. This is how the child's outcome reaches the status choice
					// below.
					returnMap = processSubProcess(activityVO, isLooped, workflowLogger, index, resumeIndex);
					workflowLogger.writeDeepLog(
							"returnMap of 'processSubProcess' from ActivityProcessor" + returnMap);
					if (variableMap.containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId")) {
						dataFlowExecutionId = Integer.parseInt(variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId").getValue().toString());
						activityExecutionEO.setObjectExecutionId(dataFlowExecutionId);
					}
					if (variableMap.containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus")) {
						dataFlowStatus = variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus").getValue().toString();
					}
					}

				}
				
				else if (activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString())) {
					returnMap = processSubProcess(activityVO, isLooped, workflowLogger, index, resumeIndex);
					workflowLogger.writeDeepLog(
							"returnMap of 'processSubProcess' from ActivityProcessor" + returnMap);
					// A subprocess record is linked to the loader execution stored under
					// "@LDR_LOADERS_<executableId>_loaderExecutionId" whenever that variable
					// exists.
					if (variableMap.containsKey("@LDR_LOADERS_"+activityVO.getSubProcessVO().getExecutableId()+"_loaderExecutionId")) {
						activityExecutionEO.setObjectExecutionId(Integer.parseInt(
								variableMap.get("@LDR_LOADERS_"+activityVO.getSubProcessVO().getExecutableId()+"_loaderExecutionId").getValue().toString()));
					}
				}
				workflowLogger.writeLine("ActivityProcessor -- activityComplete-- SUBPROCESS Start");
				// Status is chosen in this order: paused, then the dataflow status (set only for
				// DATAFLOW steps), then the status flag. SUCCEED is recorded as COMPLETED. ERROR
				// and the three COMPLETED_WITH_* values are recorded under their own names and
				// added to OBJECT_STATUS with the same key and value.
				if (returnMap != null && returnMap.containsKey("isPaused")
						&& (Boolean) returnMap.get("isPaused")) {
					activityExecutionEO.setStatus("PAUSED");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					
				}else if (returnMap != null && dataFlowStatus != null && dataFlowStatus.equals("SUCCEED")) {
					activityExecutionEO.setStatus("COMPLETED");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					
				} 
				else if (returnMap != null && dataFlowStatus != null && dataFlowStatus.equals("ERROR")) {
					objectStatusMap.put("ERROR", "ERROR");
					activityExecutionEO.setStatus("ERROR");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				}
				else if (returnMap != null && dataFlowStatus != null && dataFlowStatus.equals("COMPLETED_WITH_WARNING")) {
					objectStatusMap.put("COMPLETED_WITH_WARNING", "COMPLETED_WITH_WARNING");
					activityExecutionEO.setStatus("COMPLETED_WITH_WARNING");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				}
				else if (returnMap != null && dataFlowStatus != null && dataFlowStatus.equals("COMPLETED_WITH_ERROR")) {
					objectStatusMap.put("COMPLETED_WITH_ERROR", "COMPLETED_WITH_ERROR");
					activityExecutionEO.setStatus("COMPLETED_WITH_ERROR");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				}
				else if (returnMap != null && dataFlowStatus != null && dataFlowStatus.equals("COMPLETED_WITH_ERROR_AND_WARNING")) {
					objectStatusMap.put("COMPLETED_WITH_ERROR_AND_WARNING", "COMPLETED_WITH_ERROR_AND_WARNING");
					activityExecutionEO.setStatus("COMPLETED_WITH_ERROR_AND_WARNING");
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
				}
				
				else {
					// This branch covers plain subprocesses and dataflows that left no status
					// variable. For example, a child returning status false is recorded as ERROR;
					// any other result is recorded as COMPLETED.
					if (returnMap != null && returnMap.get("status").equals(false)) {
						objectStatusMap.put("ERROR", "ERROR");
						activityExecutionEO.setStatus("ERROR");
					}else{
						activityExecutionEO.setStatus("COMPLETED");
					}
					workflowStatusUpdater.activityComplete(activityExecutionEO, workflowLogger);
					
				}
				workflowLogger.writeLine("ActivityProcessor -- activityComplete-- SUBPROCESS  End");
				getContext().setAttribute("OBJECT_STATUS", objectStatusMap);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}

	
	/**
	 * Sends every channel named in the action's comma-separated type list. For example,
	 * "EMAIL,PUSH" sends mail and then a push notice. Tokens are matched exactly, so "EMAIL, PUSH"
	 * would not match PUSH because of the leading space. A null type sends nothing and still
	 * reports status true.
	 */
	public Map<String, Object> processNotification(ActivityVO activityVO, int index,
			AppLogger workflowLogger) {
		List<String> actionType = null;
		EmailNotificationContract emailNotification = null;
		PushNotificationContract pushNotification = null;
		UserNotificationContract userNotification = null;
		ActionVO actionVO = activityVO.getAction();
		EmailVO emailVO = actionVO.getEmailVO();
		PushNotificationVO pushVO = actionVO.getPushNotificationVO();
		UserNotificationVO userNotifyVO = actionVO.getUserNotificationVO();
		Map<String, Object> returnMap = null;
		try {
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			if (actionVO.getType() != null) {
				// The list comes only from splitting on commas. Matching below uses contains, so a
				// repeated token still sends its channel once.
				actionType = Arrays.asList(actionVO.getType().split("\\,"));
				if (actionType.contains(ActionTypeEnum.EMAIL.toString())) {
					// Confirmation sends one mail per recipient. Each to-list entry must be
					// "userName:address". The shared EmailVO is rewritten to that single address,
					// with it as reply-to and the subject "User Confirmation". An entry without
					// ':' throws, and the catch returns status false.
					if (activityVO.getType().equals(ActivityTypeEnum.CONFIRM.toString())) {
						// The for-each takes its iterator from the original list once, so
						// replacing the to-list inside the loop does not change which entries are
						// visited.
						for (String emailId : emailVO.getToList()) {
							List<String> toList = new LinkedList<>();
							String[] userArray = emailId.split(":");
							String userName = userArray[0];
							toList.add(userArray[1]);
							emailVO.setReplyTo(userArray[1]);
							emailVO.setSubject("User Confirmation");
							emailVO.setToList(toList);
							// The confirmation row is saved before its mail is sent. If the save
							// throws, this recipient and all later ones get no mail.
							saveUserConfirmation(userName, userArray[1], index);
							// EMAIL_USER_NAME is overwritten for each recipient, so during each
							// send it holds the user name of the mail being sent.
							getContext().setAttribute("EMAIL_USER_NAME", userName);
							emailNotification = new UserNotificationTask();
							emailNotification.sendMailNotification(getContext(), emailVO, index);
						}

					} else if (activityVO.getType().equals(ActivityTypeEnum.APPROVAL.toString())) {
						for (String emailId : emailVO.getToList()) {
							List<String> toList = new LinkedList<>();
							String[] userArray = emailId.split(":");
							String userName = userArray[0];
							toList.add(userArray[1]);
							emailVO.setReplyTo(userArray[1]);
							// The default subject "Approval" is used only when the subject is
							// empty, null or "null". Because the EmailVO is shared, the first
							// recipient's choice carries over to the rest.
							if (("").equals(emailVO.getSubject()) || emailVO.getSubject() == null
									|| emailVO.getSubject().isEmpty() || ("null").equals(emailVO.getSubject())) {
								emailVO.setSubject("Approval");
							}
							emailVO.setToList(toList);
							getContext().setAttribute("EMAIL_USER_NAME", userName);
							emailNotification = new UserNotificationTask();
							emailNotification.sendMailNotification(getContext(), emailVO, index);
						}
					} else if (activityVO.getType().equals(ActivityTypeEnum.NOTIFICATION.toString())) {
						emailNotification = new UserNotificationTask();
						List<String> toList = new LinkedList<>();
						List<String> ccList = new LinkedList<>();
						List<String> bccList = new LinkedList<>();
						for (String emailId : emailVO.getToList()) {
							String[] userArray = emailId.split(":");
							if(userArray.length == 2){
								toList.add(userArray[1]);
							}else{
								toList.add(userArray[0]);
							}
							emailVO.setToList(toList);
						}
						for (String emailId : emailVO.getCcList()) {
							String[] userArray = emailId.split(":");
							if(userArray.length == 2){
								ccList.add(userArray[1]);
							}else{
								ccList.add(userArray[0]);
							}
							emailVO.setCcList(ccList);
						}
						
						for (String emailId : emailVO.getBccList()) {
							String[] userArray = emailId.split(":");
							if(userArray.length == 2){
								bccList.add(userArray[1]);
							}else{
								bccList.add(userArray[0]);
							}
							emailVO.setBccList(bccList);
						}
						emailNotification.sendMailNotification(getContext(), emailVO, index);
					}
				}
				// Push and user notices depend only on the type list, not on the activity kind,
				// and are sent after any email.
				if (actionType.contains(ActionTypeEnum.PUSH.toString())) {
					pushNotification = new UserNotificationTask();
					pushNotification.sendPushNotification(getContext(), pushVO, index, workflowLogger);
				}
				if (actionType.contains(ActionTypeEnum.USER.toString())) {
					userNotification = new UserNotificationTask();
					userNotification.sendUserNotification(getContext(), userNotifyVO, index);
				}
			}
			// Status becomes true only after every requested send has returned. An exception from
			// any one of them leaves status false.
			returnMap.put("status", true);
		} catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
		}
		return returnMap;
	}

	/**
	 * Stores this step's reference id and type under index-suffixed context keys, such as
	 * REFERENCE_ID_3 for index 3, and then runs the matching action class. A type that none of the
	 * five names match, or an activity without an action, returns a map holding only isPaused
	 * false. process records such a map as COMPLETED.
	 */
	private Map<String, Object> invokeAction(ActivityVO activityVO, AppLogger workflowLogger, int index,
			String activityExecutionId) throws IOException {
		Map<String, Object> returnMap = null;
		
		try {
			returnMap = new HashMap<>();
			
			if (activityVO.getReferenceType() != null && !activityVO.getReferenceType().isEmpty()
					&& !activityVO.getReferenceType().equals("null")) {
				workflowLogger.writeLine("<font color='Green'><b> Activity Type : " + activityVO.getReferenceType()
						+ "</b></font>");
			} else {
				workflowLogger
						.writeLine("<font color='Green'><b> Activity Type : " + activityVO.getType() + "</b></font>");
			}
			// activityVO has already been used above, so this check never skips the body for a
			// step that got this far.
			if (activityVO != null) {
				getContext().setAttribute("REFERENCE_ID_" + index, activityVO.getReferenceId());
				getContext().setAttribute("REFERENCE_TYPE_" + index, activityVO.getReferenceType());
				ActionVO actionVO = activityVO.getAction();
				if (actionVO != null) {
					ActionContract invAction = null;
					if (activityVO.getType().equals(ActivityTypeEnum.SPRING_INTEGRATION.toString())) {
						invAction = new SpringIntegrationAction();
						returnMap = invAction.doAction(getContext(), actionVO, workflowLogger, index,
								activityExecutionId);
					} else if (activityVO.getType().equals(ActivityTypeEnum.METHOD_INVOKE.toString())) {
						invAction = new InvokeAction();
						returnMap = invAction.doAction(getContext(), actionVO, workflowLogger, index,
								activityExecutionId);
					} else if (activityVO.getType().equals(ActivityTypeEnum.INTEGRATION.toString())) {
						invAction = new IntegrationAction();
						returnMap = invAction.doAction(getContext(), actionVO, workflowLogger, index,
								activityExecutionId);
					} else if (activityVO.getType().equals(ActivityTypeEnum.MESSAGE.toString())) {
						invAction = new JmsAction();
						returnMap = invAction.doAction(getContext(), actionVO, workflowLogger, index,
								activityExecutionId);
					} else if (activityVO.getType().equals(ActivityTypeEnum.SERVICE.toString())) {
						invAction = new WebServiceAction();
						returnMap = invAction.doAction(getContext(), actionVO, workflowLogger, index,
								activityExecutionId);
					}
				}
			}
			// Whatever the action returned, isPaused is set to false here.
			returnMap.put("isPaused", false);
		} catch (Exception exception) {
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
			// An action that throws, or answers no map, failed: status false, and the caller
			// records the ERROR object status.
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			returnMap.put("objetStatus", "ERROR");
		}
		return returnMap;
	}

	/**
	 * Runs the child process named by the step's SubProcessVO. The context must hold ORG_ID,
	 * USER_ID, CALLER_EXECUTION_ID and CALLER_OBJECT_TYPE: a missing one throws on toString, and
	 * the catch returns status false. The outputs copy in finally still runs.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> processSubProcess(ActivityVO activityVO, boolean isLooped,
			AppLogger workflowLogger, int index,int resumeindex) throws AppException, BusinessException, IOException {
		int orgId = 0;
		int userId = 0;
		int callerExecutionId = 0;
		String callerObjectType = "";
		SubProcessVO subProcessVO = activityVO.getSubProcessVO();
		WorkflowEngine engine = new WorkflowEngine();
		ProcessVO processVO = null;
		Map<String, VariableVO> variableMap = null;
		Map<String, Object> returnMap = null;
		Map<Integer, String> sequenceMap = null ;
		VariableVO outputValue = null;
		String executionMode = null;
		HashMap<String, Object> processInputParamMap = null;
		UserProfileVO userProfileVO = null;
		ContextContract workflowContext =null;
		SubProcessor subTaskProcessor = null;
		try {
			returnMap = new HashMap<>();
			returnMap.put("status", false);
			returnMap.put("isPaused", false);

			workflowLogger.writeLine("Activity Processor --PROCESSSUBPROCESS-- start");
			orgId = Integer.parseInt(getContext().getAttribute("ORG_ID").toString());
			userId = Integer.parseInt(getContext().getAttribute("USER_ID").toString());
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			executionMode = (String) getContext().getAttribute("EXECUTION_MODE");
			callerExecutionId = Integer.parseInt(getContext().getAttribute("CALLER_EXECUTION_ID").toString());
			callerObjectType = getContext().getAttribute("CALLER_OBJECT_TYPE").toString();
			workflowLogger.writeDeepLog("Activity Processor-- PROCESSSUBPROCESS -- getProcessObject start ");
			// Process lookup order: the id when above 0, then the name with the sprint when a
			// sprint is given, else the name alone. A process found by name also gives its id to
			// the step, which an asynchronous start needs.
			if (subProcessVO.getProcessId() > 0) {
				processVO = engine.getProcessObject(subProcessVO.getProcessId(), orgId);
			} else if (subProcessVO.getSprintName() != null && !subProcessVO.getSprintName().equals("")) {
				processVO = engine.getProcessObject(subProcessVO.getProcessName(), orgId,
						subProcessVO.getSprintName());
				subProcessVO.setProcessId(new Workflow().fetch(subProcessVO.getProcessName(), orgId,
						subProcessVO.getSprintName()).getWorkflowId());
			} else {
				processVO = engine.getProcessObject(subProcessVO.getProcessName(), orgId);
				subProcessVO.setProcessId(new Workflow().fetch(subProcessVO.getProcessName(), orgId).getWorkflowId());
			}
			variableMap = getVariableMap();
			// Reprocess marking needs all of the following: a parent execution, INTF_PROCESS_FLOWS
			// mode, no SEQUENCE_MAP entry under resumeindex, a DATAFLOW step, and an earlier
			// dataflow execution id above 0 whose status is not ERROR. For example, id 15 with
			// status COMPLETED_WITH_WARNING is marked for reprocess, while status ERROR runs the
			// child without the marks.
			if (Integer.parseInt(getContext().getAttribute("PARENT_EXEC_ID").toString()) > 0
					&& (executionMode != null && executionMode.equals("INTF_PROCESS_FLOWS") 
					&& sequenceMap.get(resumeindex)==null)
					&& activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
				if(	variableMap.containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId")
						&& Integer.parseInt(
								variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId").getValue().toString())>0
								&& variableMap.containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus")
								&& 	!variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataflowExecutionStatus").getValue().equals("ERROR") ){
					updateReprocesVariables(activityVO, processVO, workflowLogger);
				}
			}
			workflowLogger.writeDeepLog("Activity Processor-- PROCESSSUBPROCESS -- getProcessObject end ");

			// An asynchronous child gets its own context, built from the current one with the
			// child's process id. OBJECT_NAME is copied across, and CONTEXT and
			// workflowExecutionId are passed as inputs. startProcess then starts it, and this step
			// reports status true on the returned map.
			if ("ASYNCHRONOUS".equalsIgnoreCase(subProcessVO.getProcessType())) {
				engine = new WorkflowEngine();
				processInputParamMap = new HashMap<>();
				userProfileVO = new UserProfileVO();
				userProfileVO.setUserId(userId);
				userProfileVO.setOrgId(orgId);
				if(getContext().getAttribute("EXECUTION_MODE") != null){
					executionMode = (String) getContext().getAttribute("EXECUTION_MODE");
				}
				
				workflowContext = engine.contextGeneration(executionMode, getContext(), subProcessVO.getProcessId(),
						callerExecutionId, callerObjectType, userId, orgId, null);
				workflowContext.setAttribute("OBJECT_NAME", getContext().getAttribute("OBJECT_NAME"));
				processInputParamMap.put("CONTEXT", workflowContext);
				processInputParamMap.put("workflowExecutionId", workflowContext.getAttribute("EXEC_ID"));
				// Input entries are copied only when the key or the value contains "@". A value
				// with "@" is resolved through getVariableVO. Entries with "@" in neither part are
				// not passed.
				if (subProcessVO.getInputParamMap() != null && subProcessVO.getInputParamMap().size() > 0) {
					for (Map.Entry<String, String> inputParam : subProcessVO.getInputParamMap().entrySet()) {
						if (inputParam.getKey().indexOf("@") != -1
								&& inputParam.getValue().toString().indexOf("@") != -1) {
							processInputParamMap.put(inputParam.getKey(),
									getVariableVO(inputParam.getValue().toString(), variableMap).getValue());
						} else if (inputParam.getKey().indexOf("@") != -1
								&& inputParam.getValue().toString().indexOf("@") == -1) {
							processInputParamMap.put("@" + inputParam.getKey(), inputParam.getValue());
						} else if (inputParam.getKey().indexOf("@") == -1
								&& inputParam.getValue().toString().indexOf("@") != -1) {
							processInputParamMap.put(inputParam.getKey(),
									getVariableVO(inputParam.getValue().toString(), variableMap).getValue());
						}
					}
				}
				returnMap = engine.startProcess(subProcessVO.getProcessId(), processInputParamMap, false,
						callerExecutionId, callerObjectType, userProfileVO);
				returnMap.put("status", true);
			} else {
				// Inline inputs are written straight into the child ProcessVO's variables, and
				// only when SEQUENCE_MAP has no entry under resumeindex. For example, "@limit"
				// mapped to "@batchSize" takes the parent's value and input-param-value id, while
				// "@limit" mapped to "10" takes the literal "10".
				if (subProcessVO.getInputParamMap() != null && subProcessVO.getInputParamMap().size() > 0 ) {
						if(sequenceMap.get(resumeindex)==null){
							for (Map.Entry<String, String> inputParam : subProcessVO.getInputParamMap().entrySet()) {
								workflowLogger.writeLine("<b> Key -->" + inputParam.getKey() + "</b>");
								 if (inputParam.getKey().indexOf("@") != -1
										&& inputParam.getValue().toString().indexOf("@") != -1) {
									processVO.getVariableMap().get(inputParam.getKey())
											.setValue(getVariableVO(inputParam.getValue().toString(), variableMap).getValue());
									workflowLogger.writeLine("<b> value -->"
											+ getVariableVO(inputParam.getValue().toString(), variableMap).getValue() + "</b>");
									processVO.getVariableMap().get(inputParam.getKey()).setInputParamValueId(
											getVariableVO(inputParam.getValue().toString(), variableMap).getInputParamValueId());
								} else if (inputParam.getKey().indexOf("@") != -1
										&& inputParam.getValue().toString().indexOf("@") == -1) {
									processVO.getVariableMap().get(inputParam.getKey())
											.setValue(inputParam.getValue().toString());
									workflowLogger.writeLine("<b> value -->" + inputParam.getValue().toString() + "</b>");
								} else if (inputParam.getKey().indexOf("@") == -1
										&& inputParam.getValue().toString().indexOf("@") != -1) {
									// A key without "@" names the child variable "@"+key. For
									// example, "limit" mapped to "@batchSize" fills the child's
									// "@limit".
									VariableVO variableVO = processVO.getVariableMap().get("@" + inputParam.getKey());
									variableVO.setValue(
											getVariableVO(inputParam.getValue().toString(), variableMap).getValue());
									workflowLogger.writeLine("<b> value -->"
											+ getVariableVO(inputParam.getValue().toString(), variableMap).getValue() + "</b>");
									variableVO.setInputParamValueId(
											getVariableVO(inputParam.getValue().toString(), variableMap).getInputParamValueId());
								}
							}
						}
				}
				
				// The inline child runs on this same context through SubProcessor, and its result
				// map becomes this step's result.
				subTaskProcessor = new SubProcessor(getContext());
				returnMap = subTaskProcessor.process(processVO, isLooped, workflowLogger, index,resumeindex);
			}
			workflowLogger.writeLine("Activity Processor -- PROCESSSUBPROCESS -- END");
		}  catch (Exception exception) {
			exception.printStackTrace();
			returnMap.put("status", false);
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}finally{
			try{
				
			
			// This runs in finally, so output parameters are copied back even when the child
			// process threw. Each key names a child variable, with the "@" form preferred. Each
			// value names the variable in this map that receives it. Values that are null, "" or
			// "null" are not copied. A parameter that cannot be copied fails the step.
			workflowLogger.writeLine("<font color='Green'><b>  SubProcess Output Params : </b></font> ");
			if (subProcessVO.getOutputParamMap() != null
					&& subProcessVO.getOutputParamMap().size() > 0) {
				// The variable map is fetched again here, after the child has run, before the
				// outputs are copied.
				variableMap = getVariableMap();
				for (Map.Entry<String, String> outputParams : subProcessVO.getOutputParamMap().entrySet()) {
					if (variableMap.containsKey("@" + outputParams.getKey())) {
						outputValue = variableMap.get("@" + outputParams.getKey());
					} else {
						outputValue = variableMap.get(outputParams.getKey());
					}
					workflowLogger.writeLine("<b> Key -->" + outputParams.getKey() + "</b>");
					if (outputValue != null && outputValue.getValue() != null
							&& !outputValue.getValue().equals("")
							&& !outputValue.getValue().equals("null")) {
						workflowLogger.writeLine("<b> value -->" + outputParams.getValue().toString() + "</b>");
						workflowLogger.writeLine(
								"<b> Variable value -->" + variableMap.get(outputParams.getValue()) + "</b>");
						variableMap.get(outputParams.getValue()).setValue(outputValue.getValue());
					}
				}
			}}catch(Exception exception){
				exception.printStackTrace();
				// Copying stops at the first failing entry. Entries earlier in the map's iteration
				// order stay copied.
				returnMap.put("status", false);
			}
		}
		return returnMap;

	}
	
	/**
	 * Prepares a rerun of dataflow executable N inside the child ProcessVO.
	 * "_parentDataFlowExecutionId" receives the earlier dataFlowExecutionId as an int, and
	 * "_isReprocess" and "_isSelectedForExecution" are set to "Y". Each variable is set only if
	 * the child declares it. Errors are logged, not thrown, so the child then runs with whatever
	 * was set before the failure.
	 */
	private void updateReprocesVariables(ActivityVO activityVO, ProcessVO processVO, AppLogger workflowLogger) throws IOException{
		VariableVO variableVO = null;
		Map<String, VariableVO> variableMap = null;
		 try {
			 workflowLogger.writeLine("<b> Variable Map updated for reprocess </b>");
			 variableMap = getVariableMap();
			 if(processVO.getVariableMap().containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_parentDataFlowExecutionId")){
				variableVO = new VariableVO();
				variableVO = processVO.getVariableMap().get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_parentDataFlowExecutionId");
				variableVO.setValue(Integer.parseInt(variableMap.get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_dataFlowExecutionId").getValue().toString()));
				processVO.getVariableMap().put("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_parentDataFlowExecutionId", variableVO);
			}
			if(processVO.getVariableMap().containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_isReprocess")){
				variableVO = new VariableVO();
				variableVO = processVO.getVariableMap().get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_isReprocess");
				variableVO.setValue("Y");
				processVO.getVariableMap().put("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_isReprocess", variableVO);
				
			}
			if(processVO.getVariableMap().containsKey("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId() + "_isSelectedForExecution")){
				variableVO = new VariableVO();
				variableVO = processVO.getVariableMap().get("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_isSelectedForExecution");
				variableVO.setValue("Y");
				processVO.getVariableMap().put("@INTF_DATA_FLOWS_"+activityVO.getSubProcessVO().getExecutableId()+"_isSelectedForExecution", variableVO);
			}
			
		} catch (Exception exception) {
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
	}

	/**
	 * Stores a pending confirmation row for one recipient and returns its generated id. The row
	 * holds EXEC_ID, the address, the user name, a validate key and the activity execution id
	 * found under the "<currentProcess>_EXEC_ID" attribute.
	 */
	@SuppressWarnings("unchecked")
	private int saveUserConfirmation(String userName, String emailId, int index) throws AppException {
		UserConfirmationExecutionEO userConfirmationExecutionEO = null;
		int userConfirmationExecutionId = 0;
		int executionId;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		List<String> currProcessList = null;
		List<String> loopIndexList = null;
		String validateKey = "";
		String activityExecutionId = "";
		try {
			userConfirmationExecutionEO = new UserConfirmationExecutionEO();
			workflowStatusUpdater = new WorkflowStatusUpdater(getContext());

			executionId = (Integer) getContext().getAttribute("EXEC_ID");
			userConfirmationExecutionEO.setExecutionId(executionId);
			userConfirmationExecutionEO.setEmailId(emailId);
			userConfirmationExecutionEO.setUserName(userName);
			currProcessList = (List<String>) getContext().getAttribute("CURR_PROCESS");
			loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			// The validate key joins this step's CURR_PROCESS and LOOP_INDEX entries with a comma.
			// For example, "Approve" and "2" give "Approve,2". Both lists must reach index.
			validateKey = currProcessList.get(index) + "," + loopIndexList.get(index);
			userConfirmationExecutionEO.setValidateKey(validateKey);			
			activityExecutionId = (String) getContext().getAttribute(currProcessList.get(index) + "_EXEC_ID");			
			userConfirmationExecutionEO.setActivityExecutionId(activityExecutionId);
			userConfirmationExecutionEO = workflowStatusUpdater.saveUserConfirmation(userConfirmationExecutionEO);
			userConfirmationExecutionId = userConfirmationExecutionEO.getUserConfirmationExecutionId();

		} catch (Exception exception) {
			exception.printStackTrace();
			// A failure is thrown on, so no mail goes out without its row and the step returns
			// status false.
			throw new AppException("ActivityProcessor", "saveUserConfirmation", exception.getMessage(), exception);
		}
		return userConfirmationExecutionId;
	}
	
	public VariableVO getVariableVO(String variableHierarchy, Map<String, VariableVO> variableMap) {
		VariableVO variableVO = null;
		String[] variableSplits = null; 
		try {
			variableVO = variableMap.get(variableHierarchy);
			if(variableVO ==null){
				// Fall back to a child variable addressed as "parent.name.child"
				variableSplits = variableHierarchy.split("\\.");
				variableVO = variableMap.get(variableSplits[0] + "." + variableSplits[1]);
				variableVO = variableVO.getChildVariableVOMap().get(variableSplits[2]);
			}	
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return variableVO;
	}

}
