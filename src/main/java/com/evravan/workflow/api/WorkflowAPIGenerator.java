package com.evravan.workflow.api;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.contract.WorkflowContract;
import com.evravan.workflow.dao.WorkflowDAO;
import com.evravan.workflow.engine.ConditionParser;
import com.evravan.workflow.entity.WorkflowEO;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.factory.WorkflowDAOFactory;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.PushNotificationVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SubProcessVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.UserNotificationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;
import com.evravan.workflow.vo.WorkflowVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/*
 * Builds a workflow program.
 * 
 * We are creating ProcessVO object and set the required 
 * parameters and we are checking all the parameter are valid or not.
 * if parameter are invalid we are adding message to array list 
 * and the collected messages are thrown and printed.
 */


public class WorkflowAPIGenerator {

	/**
	 * Holds the process being built. Every validator returns its argument unchanged and nothing
	 * here adds it to this object; only addVariables and addActivityList store into it.
	 */
	private ProcessVO processVO;
	/**
	 * One buffer shared by all validators. email, push, user and invokeAction only append to it,
	 * so their messages surface when activity checks the buffer and then clears it.
	 */
	private ArrayList<String> errorList;
	
	
	public  WorkflowAPIGenerator(String processName) {
		processVO = new ProcessVO();
		processVO.setName(processName);
		this.errorList = new ArrayList<String>();
	}
	
	// while Variable adding in map validate variable name
	// It should start with @ symbol
	// otherwise adding exception into error list
	
	public void addVariables(Map<String,VariableVO> variableMap) {
		VariableVO variableVO = null;
		try {
			Iterator<Map.Entry<String, VariableVO>> iterator = variableMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, VariableVO> mapEntry = iterator.next();
				variableVO = variableMap.get(mapEntry.getKey());
				// A name passes if it contains @ anywhere, not only at the start. For example,
				// "a@b" is accepted.
				if(variableVO.getVariableName().indexOf("@") == -1) {
					errorList.add("Local variable should starts with @ symbol");
				}
			}
			// The thrown exception is caught just below and only printed. Callers never see a
			// validation failure from this method.
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			// Clearing here keeps these messages from leaking into the next validator's check.
			errorList.clear();
		}
		// The map is stored even when a name failed the @ check. Conditions validated later are
		// parsed against this map, so register variables before adding if, while or doWhile
		// constructs.
		processVO.setVariableMap(variableMap);
	}
	
	public Map<String, VariableVO> getVariables(){
		return processVO.getVariableMap();
	}
	
	/**
	 * Appends in call order; the list order is the order the activities are added.
	 */
	public void addActivityList(AppVO activity) {
		processVO.getActivityList().add(activity); 
	}
	
	// Check for Receive object is null or it should have atleast
	// one inputdetails otherwise adding exception into error list
	// and print the errors
	public ReceiveVO receiveActivity(ReceiveVO receiveVO){
		
		try {
			if(receiveVO == null) {
				throw new Exception("Null receive vo");
			}	
			// A null or empty input map is treated the same way.
			if(receiveVO.getInputMap() == null || receiveVO.getInputMap().size() == 0) {
				errorList.add("Receive activity  should have atleast one inpit detail");
			}
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return receiveVO;
	}
	
	// Check for Assign object is null or it should have atleast
	// one copy object in his list otherwise adding exception 
	// into error list and print the errors
	public AssignVO assignActivity(AssignVO assignVO) {
		
		try {
			if(assignVO == null) {
				throw new Exception("Null assign vo");
			}
			// Every copy needs both a non-empty from and a non-empty to. A missing or empty copy
			// list is its own error.
			if(assignVO.getCopyList() != null && assignVO.getCopyList().size() != 0) {
				for(CopyVO copyVO : assignVO.getCopyList()) {
					if(copyVO.getFrom() == null || copyVO.getFrom().equals("")) {
						errorList.add("From should not empty");
					}if(copyVO.getTo() == null || copyVO.getTo().equals("")) {
						errorList.add("To should not empty");
					}
				}
			}else {
				errorList.add("Assign activity list should have atleast one copy task/activity");
			}
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return assignVO;
	}
	
	// Check for activity object is null or it's should not have empty
	// otherwise adding exception into error list
	// and print the errors
	public ActivityVO activity(ActivityVO activityVO) {
		
		SubProcessVO subProcessVO = null;
		ActionVO actionVO = null;
		EmailVO emailVO = null;
		PushNotificationVO pushVO = null;
		UserNotificationVO userNotifyVO = null;
		
		try {
			if(activityVO == null) {
				throw new Exception("Null activity vo");
			}
			if(activityVO.getName() == null || activityVO.getName().equals("")) {
				errorList.add("activity name should not empty");
			}if(activityVO.getType() == null || activityVO.getType().equals("")) {
				errorList.add("activity type should not empty");
			}else if(activityVO.getType().equals(ActivityTypeEnum.NOTIFICATION.toString())) {
				// The action is dereferenced without a null check, so a notification, approval or
				// confirm activity must carry an action. A missing action raises an exception that
				// is caught and printed below.
				actionVO = activityVO.getAction();
				if(actionVO.getType() != null) {
					// The action type is a comma-separated list matched token by token and
					// exactly. "EMAIL,PUSH" validates both parts, while "EMAIL, PUSH" leaves "
					// PUSH" unmatched and skips it. Tokens other than EMAIL, PUSH and USER are
					// ignored.
					List<String> actionType = Arrays.asList(activityVO.getAction().getType().split(","));
					if(actionType.contains("EMAIL")) {
						emailVO = actionVO.getEmailVO();
						email(emailVO);
					}
					if(actionType.contains("PUSH")) {
						pushVO = actionVO.getPushNotificationVO();
						push(pushVO);
					}
					if(actionType.contains("USER")) {
						userNotifyVO = actionVO.getUserNotificationVO();
						user(userNotifyVO);
					}
				}else {
					errorList.add("action type should not empty");
				}
		      }else if(activityVO.getType().equals(ActivityTypeEnum.APPROVAL.toString())) {
			    actionVO = activityVO.getAction();
			    if(actionVO.getType() != null) {
				// Splitting on "\\," gives the same result as splitting on ",".
				List<String> actionType = Arrays.asList(activityVO.getAction().getType().split("\\,"));
				if(actionType.contains("EMAIL")) {
					emailVO = actionVO.getEmailVO();
					email(emailVO);
				}
				if(actionType.contains("PUSH")) {
					pushVO = actionVO.getPushNotificationVO();
					push(pushVO);
				}
				if(actionType.contains("USER")) {
					userNotifyVO = actionVO.getUserNotificationVO();
					user(userNotifyVO);
				}
			}else {
				errorList.add("action type should not empty");
			}
		     }else if(activityVO.getType().equals(ActivityTypeEnum.CONFIRM.toString())) {
			    actionVO = activityVO.getAction();
			    if(actionVO.getType() != null) {
				List<String> actionType = Arrays.asList(activityVO.getAction().getType().split("\\,"));
				if(actionType.contains("EMAIL")) {
					emailVO = actionVO.getEmailVO();
					email(emailVO);
				}
				if(actionType.contains("PUSH")) {
					pushVO = actionVO.getPushNotificationVO();
					push(pushVO);
				}
				if(actionType.contains("USER")) {
					userNotifyVO = actionVO.getUserNotificationVO();
					user(userNotifyVO);
				}
			}else {
				errorList.add("action type should not empty");
			}
		      }else if(activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString())
		    		  || activityVO.getType().equals(ActivityTypeEnum.DATAFLOW.toString())) {
			    // A data flow runs through its sub-process, as the generator saves it.
			    subProcessVO = activityVO.getSubProcessVO();
			    if(subProcessVO.getProcessName() == null || subProcessVO.getProcessName().equals("")) {
					errorList.add("subProcess name should not empty");
				}
		      }else {
		    	// Types not handled above go to invokeAction, which checks only the method and Spring
		    	// integration types.
		    	invokeAction(activityVO);
		      }
			// This check also reports messages added by email, push, user and invokeAction during
			// this call.
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return activityVO;
	}
	
	// Check for email object is null or attributes not empty
	// otherwise adding exception into error list
	// and return void
	
	public void email(EmailVO emailVO) {
		try {
			if(emailVO == null) {
				throw new Exception("Null email vo");
			}else {
				if(emailVO.getName() == null || emailVO.getName().equals("")) {
					errorList.add("name should not empty");
				}if(emailVO.getAccount() == null || emailVO.getAccount().equals("")) {
					errorList.add("Account should not empty");
				}if(emailVO.getReplyTo() == null || emailVO.getReplyTo().equals("")) {
					errorList.add("Replyto should not empty");
				}if(emailVO.getToList() == null || emailVO.getToList().size() == 0) {
					errorList.add("atleast have one To list");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Check for push object is null or it should have atleast
	// one user in his list otherwise adding exception 
	// into error list and return to void
	public void push(PushNotificationVO pushVO) {
		
		try {
			if(pushVO == null) {
				throw new Exception("Null pushNotification vo");				
			}
			if(pushVO.getUserList() == null || pushVO.getUserList().size() == 0) {
				errorList.add("atleast have one user list");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Check for user object is null or it should have atleast
	// one user in his list otherwise adding exception 
	// into error list and return to void
	public void user(UserNotificationVO userNotifyVO) {
		
		try {
			if(userNotifyVO == null) {
				throw new Exception("Null userNotification vo");				
			}if(userNotifyVO.getToList() == null || userNotifyVO.getToList().size() == 0) {
				errorList.add("atleast have one user list");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Check that the action has an object and method params
	// otherwise adding exception into error list and return void
	
	public void invokeAction(ActivityVO activityVO) {
		ActionVO actionVO = null;
		
		try {
		   // These two types both require a non-empty action object and at least one method
		   // parameter. The other types add no messages.
		   if(activityVO.getType().equals(ActivityTypeEnum.METHOD_INVOKE.toString())) {
			actionVO = activityVO.getAction();
			if(actionVO.getObject() == null || actionVO.getObject().equals("")) {
				errorList.add("Action object should not empty");
			}if(actionVO.getMethodParamMap() == null || actionVO.getMethodParamMap().size() == 0) {
			    errorList.add("Method Parameter should not empty");
			}
		   }else if(activityVO.getType().equals(ActivityTypeEnum.SPRING_INTEGRATION.toString())) {
			actionVO = activityVO.getAction();
			if(actionVO.getObject() == null || actionVO.getObject().equals("")) {
				errorList.add("Action object should not empty");
			}if(actionVO.getMethodParamMap() == null || actionVO.getMethodParamMap().size() == 0) {
				errorList.add("Method Parameter should not empty");
			}
		   }else if(activityVO.getType().equals(ActivityTypeEnum.INTEGRATION.toString())) {
			// Logic need to write
		   }else if(activityVO.getType().equals(ActivityTypeEnum.MESSAGE.toString())) {
			// logic need to write
		   }else if(activityVO.getType().equals(ActivityTypeEnum.SERVICE.toString())) {
			// logic need to write
		   }
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Check for approval object is null or it should have its
	// activity/task otherwise adding exception into error list
	
	public ApprovalVO approvalActivity(ApprovalVO approvalVO) {
		try {
			if(approvalVO == null) {
				throw new Exception("Null approval vo");
			}
			// The approval's task is its activityVO: the generator saves that one and the engine
			// runs it. activity reports and clears that task's own messages.
			if(approvalVO.getActivityVO() != null) {
				activity(approvalVO.getActivityVO());
			}else {
				errorList.add("Approval activity list should have atleast one task/activity");
			}
			if(errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return approvalVO;
	}
	
	// Check for User Confirmation object is null or it should have its
	// activity/task otherwise adding exception into error list
	
	public UserConfirmationVO userConfirmationActivity(UserConfirmationVO userConfirmationVO) {
		try {
			if(userConfirmationVO == null) {
				throw new Exception("Null approval vo");
			}
			// The task is validated the same way as in approvalActivity.
			if(userConfirmationVO.getActivityVO() != null) {
				activity(userConfirmationVO.getActivityVO());
			}else {
				errorList.add("Approval activity list should have atleast one task/activity");
			}
			if(errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return userConfirmationVO;
	}
	
	// Validate Condition from processVO map class
	// here we just check either condition syntax is valid or not
	public IfVO ifConstructs(IfVO ifVO) {
		try {
			if(ifVO == null) {
				throw new Exception("IfVO is NULL"); 
			}else {
				// The if branch needs at least one activity, and each else-if needs its own
				// activities and a condition that the parser accepts.
				if(ifVO.getActivityList() == null || ifVO.getActivityList().size() == 0) {
					errorList.add("If activity list should have atleast one task/activity");
				}
					// Each else-if condition is parsed against the variables stored by
					// addVariables.
					if(ifVO.getElseIfList()!=null && ifVO.getElseIfList().size()>0) {
						List<ElseIfVO> elseIfVOList = ifVO.getElseIfList();
						for(ElseIfVO elseIfVO : elseIfVOList) {
							if(elseIfVO.getActivityList() == null || elseIfVO.getActivityList().size() == 0) {
								errorList.add("ElseIf activity list should have atleast one task/activity");
							}
							// condition validation
							new ConditionParser().parseCondition(elseIfVO.getCondition(), processVO.getVariableMap());
					}
					}
					// The else part is optional; when present it needs its own activities.
					if(ifVO.getElseVO() != null && (ifVO.getElseVO().getActivityList() == null || ifVO.getElseVO().getActivityList().size() == 0)) {
						errorList.add("Else activity list should have atleast one task/activity");
					}
				// condition validation
				new ConditionParser().parseCondition(ifVO.getCondition(), processVO.getVariableMap());	
				
				if(errorList != null && errorList.size()>0) {
					throw new Exception(errorList.toString());
				} 
			}
		}catch(Exception e) {
			System.out.println("exception");
			e.printStackTrace();
		}finally {
			// Cleared like the other validators, so these messages are not reported again by the
			// next one.
			errorList.clear();
		}
		return ifVO;
	}
	
	// Check for forEach object is null or it should have atleast
	// one activity/task in his list otherwise adding exception 
	// into error list and print the errors
	public ForEachVO forEachConstructs(ForEachVO forEachVO) {
		
		try {
			if(forEachVO == null) {
				throw new Exception("Null forEach vo");
			}if(forEachVO.getActivityList() == null || forEachVO.getActivityList().size() == 0) {
				errorList.add("ForEach activity  should have atleast one task/activity");
			}
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return forEachVO;
	}
	
	// Check for while object is null or it should have atleast
	// one activity/task in his list and a valid condition otherwise
	// adding exception into error list and print the errors
	
	public WhileVO whileConstructs(WhileVO whileVO) {
		
		try {
			if(whileVO == null) {
				throw new Exception("Null while vo");
			}if(whileVO.getActivityList() == null || whileVO.getActivityList().size() == 0) {
				errorList.add("While activity  should have atleast one task/activity");
			}if(whileVO.getCondition() == null || whileVO.getCondition().equals("")) {
				errorList.add("In While activity condition should not empty");
			}else {
				new ConditionParser().parseCondition(whileVO.getCondition(), processVO.getVariableMap());
			}
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			errorList.clear();
		}
		return whileVO;
	}
	
	// Check for doWhile object is null or it should have atleast
	// one activity/task in his list and a valid condition otherwise
	// adding exception into error list and print the errors
	public DoWhileVO doWhileConstructs(DoWhileVO doWhileVO) {
		
		try {
			if(doWhileVO == null) {
				throw new Exception("Null doWhile vo");
			}if(doWhileVO.getActivityList() == null || doWhileVO.getActivityList().size() == 0) {
				errorList.add("doWhile activity  should have atleast one task/activity");
			}if(doWhileVO.getCondition() == null || doWhileVO.getCondition().equals("")) {
				errorList.add("In doWhile activity condition should not empty");
			}else {
				new ConditionParser().parseCondition(doWhileVO.getCondition(), processVO.getVariableMap());
			}
			if(errorList != null && errorList.size()>0) {
				throw new Exception(errorList.toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			errorList.clear();
		}
		return doWhileVO;
	}
	
	// Check for notification object is null and validate
	// its activity
	
	public NotificationVO notificationActivity(NotificationVO notificationVO) {
		ActivityVO activityVO = null;
		try {
			if(notificationVO == null) {
				throw new Exception("Null notification vo");
			}else {
				// The nested activity is validated by activity, which prints and clears its own
				// messages.
				activityVO = notificationVO.getActivityVO();
				activity(activityVO);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return notificationVO;
	}
	
// Check for Parallelize object is null or it should have more than
// one activity/task in his list otherwise adding exception 
// into error list and print the errors
	
	public ParallelizeVO parallelizeConstructs(ParallelizeVO parallelizeVO) {
		
			try {
				if(parallelizeVO == null) {
					throw new Exception("Null if vo");
				}if(parallelizeVO.getSeriesActivityList() != null && parallelizeVO.getSeriesActivityList().size() == 1) {
					errorList.add("Parallelize activity  should have more than one task/activity");
				}if(errorList != null && errorList.size()>0) {
					throw new Exception(errorList.toString());
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				errorList.clear();
			}
			return parallelizeVO;
	}
	/**
	 * Persists the current processVO as a workflow. A workflowId of 0 creates a new one, and any
	 * other id updates an existing one.
	 */
	public WorkflowVO save(Session session,int workflowId,String sprintName,String displayName,int orgId) throws AppException {
		WorkflowContract workflowContract = null;
		WorkflowVO workflowVO = null;
		WorkflowDAOFactory workflowDAOFactory  = null;
		WorkflowDAO workflowDAO = null;
		int workflowNameSequenceValue = 0;
		String workflowName = "";
		WorkflowEO workflowEO = null;
		
		
		try {
		workflowDAOFactory = WorkflowDAOFactory.getInstance();
		workflowDAO = workflowDAOFactory.getWorkflowDAO();
		
		// A new workflow gets a generated name from the per-organization sequence.
		if(workflowId == 0) {
			workflowNameSequenceValue = workflowDAO.getWorkflowNameSequenceValue(orgId);
			// The name is the process name, then "0", then the sequence value. For example,
			// "Order" with sequence 7 becomes "Order07", and the display name gets the same
			// suffix.
			workflowName =  processVO.getName()+"0"+workflowNameSequenceValue;
			displayName =  displayName+"0"+workflowNameSequenceValue;
		}else {
			// For an existing workflow, the stored name and display name replace the given
			// displayName.
			workflowEO = workflowDAO.fetch(session, workflowId);
			workflowName =  workflowEO.getName();
			displayName =  workflowEO.getDisplayName();
		}
		
		workflowContract = new Workflow();
		workflowVO = new WorkflowVO();
		workflowVO.setProcessVO(processVO);
		workflowVO.setWorkflowId(workflowId);
		workflowVO.setName(workflowName);
		workflowVO.setSprintName(sprintName);
		workflowVO.setDisplayName(displayName);
		// The description is always the process name.
		workflowVO.setDescription(processVO.getName());
		workflowVO.setIsActive("Y");
		workflowVO.setType("STATIC");
		workflowVO.setPfmObjectName("INTF_PROCESS_FLOWS");
		workflowVO = workflowContract.save(workflowVO, session, orgId);
		
		
		return workflowVO;
		}catch(Exception exception) {
			// Any failure, including one from the DAO or from Workflow.save, is rethrown as
			// AppException with the original message and cause.
			throw new AppException("WorkflowAPIGenerator","save",exception.getMessage(),exception);
		}
	}
}
