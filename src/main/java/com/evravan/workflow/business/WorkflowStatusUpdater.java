/*
 * Records the lifecycle status of a workflow execution and of each activity inside it, saving
 * through WorkflowStatusUpdaterDAO and reading identifiers such as ORG_ID, EXEC_ID and USER_ID
 * from the shared context. processStart saves a new execution row and returns its id,
 * processResume marks it resumed, and processComplete writes its final status. activityStart
 * either reopens an activity row found through the resume sequence or creates a new one, and
 * activityComplete or updateStatus writes its closing state. When the caller object type is
 * SCHEDULER the scheduler job status is pushed as well, and in INTF_PROCESS_FLOWS mode start and
 * end mails are sent and the log tree entry is updated.
 */
package com.evravan.workflow.business;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appscheduler.contract.JobExecutionStatusContract;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.type.AppTimestamp;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.StringUtils;
import com.evravan.core.business.AppLogTreeFactory;
import com.evravan.core.enumeration.JobTypeEnum;
import com.evravan.core.enumeration.ProgressionStatus;
import com.evravan.core.vo.AppLogTreeVO;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowStatusUpdaterDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.vo.ActivityExecutionVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;
import com.evravan.workflow.vo.WorkflowExecutionVO;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowStatusUpdater {
	/**
	 * Attribute store that every method reads its keys from, so ORG_ID, EXEC_ID, USER_ID and the
	 * list and map attributes must be in place before the matching calls, or the casts and lookups
	 * fail with exceptions.
	 */
	public ContextContract context;

	public WorkflowStatusUpdater(ContextContract context) {
		this.context = context;
	}

	/*-------------------------------------------------------------------------------------------------------
	 * This method will update the activity status as START, or as RESUMED when resuming
	---------------------------------------------------------------------------------------------------------*/
	public ActivityExecutionEO activityStart(Object vo, int index, AppLogger workflowLogger, int resumeIndex)
			throws AppException, IOException {
		// Decides between resuming and starting: a saved activity row is reused only when
		// SEQUENCE_MAP has an entry for resumeIndex and the DAO finds a row for it; otherwise a
		// fresh row is built and inserted. Every failure is logged in red to the workflow logger
		// and rethrown as AppException.
		ActivityExecutionEO activityExecutionEO = null;
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		List<String> currProcesslist = null;
		List<String> resumeProcesslist = null;
		String parentId = "";
		Map<Integer, String> sequenceMap = null;

		try {
			workflowLogger.writeDeepLog("WorkflowStatusUpdater -- activityStart -- index" + index);
			currProcesslist = (List<String>) context.getAttribute("CURR_PROCESS");
			// index selects the same position in LOOP_INDEX and CURR_PROCESS, so with index 3 the
			// fourth entry of each list is used; both lists must be at least index + 1 long.
			parentId = ((List<String>) context.getAttribute("LOOP_INDEX")).get(index);
			workflowLogger.writeDeepLog(" WorkflowStatusUpdater -- activityStart -- loopIndex " + parentId);
			sequenceMap = (Map<Integer, String>) context.getAttribute("SEQUENCE_MAP");
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			// SEQUENCE_MAP must be present in the context, because a missing map makes this lookup
			// throw; a null value for resumeIndex means there is nothing to resume and the DAO is
			// not queried.
			if (sequenceMap.get(resumeIndex) != null) {
				workflowLogger.writeDeepLog(" WorkflowStatusUpdater -- SEQUENCE -- Fetch process started ");
				resumeProcesslist = (List<String>) context.getAttribute("RESUME_PROCESS");
				activityExecutionEO = workflowStatusUpdaterDAO.fetch((Integer) context.getAttribute("EXEC_ID"),
						resumeProcesslist.get(resumeIndex), parentId, (Integer) context.getAttribute("ORG_ID"));
				workflowLogger.writeDeepLog(" WorkflowStatusUpdater --SEQUENCE -- Fetch process completed ");
			}
			// A null here covers two cases, no sequence entry at all or a fetch that found no row,
			// and both lead to the new-row branch.
			if (activityExecutionEO != null) {
				activityExecutionEO.setStatus("RESUMED");
				workflowLogger.writeDeepLog("WorkflowStatusUpdater-- activityResume -- Save Process started");
				workflowStatusUpdaterDAO.activityResume(activityExecutionEO, (Integer) context.getAttribute("ORG_ID"));
				workflowLogger.writeDeepLog("WorkflowStatusUpdater -- activityResume-- Save Process Completed");

			} else {
				activityExecutionEO = new ActivityExecutionEO();
				// The new-row path casts vo to SequenceVO, so vo must be a SequenceVO or a
				// subtype, or the cast throws and is rethrown as AppException.
				activityExecutionEO.setReferenceId(((SequenceVO) vo).getReferenceId());
				activityExecutionEO.setReferenceType(((SequenceVO) vo).getReferenceType());
				// Set Activity Values
				setActivityValues(vo, activityExecutionEO);
				activityExecutionEO.setActivityExecutionId(StringUtils.generateUUID());
				activityExecutionEO.setStatus("START");
				activityExecutionEO.setStartTime(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
				// The current process entry and loop index saved here, together with EXEC_ID, are
				// the same values the fetch in this method and in updateStatus uses to locate the
				// row again.
				activityExecutionEO.setCurrentProcess(currProcesslist.get(index));
				activityExecutionEO.setLoopIndex(parentId);
				activityExecutionEO.setExecutionId((Integer) context.getAttribute("EXEC_ID"));
				activityExecutionEO.setActivityIndex(index);
				workflowLogger.writeDeepLog("WorkflowStatusUpdater-- activityStart-- Save Process started");
				workflowStatusUpdaterDAO.activityStart(activityExecutionEO, (Integer) context.getAttribute("ORG_ID"));
				workflowLogger.writeDeepLog("WorkflowStatusUpdater -- activityStart -- Save Process Completed");
			}
			return activityExecutionEO;
		} catch (Exception e) {
			// Writes the error twice, as a stack trace and as HTML-formatted lines in the workflow
			// log, before wrapping it with this class and method name.
			e.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");
			throw new AppException("WorkflowStatusUpdater", "activityStart", e.getMessage(), e);
		}
	}

	/*--------------------------------------------------------------------------------------------------
	 * This method will update the Activity Status as COMPLETE						
	----------------------------------------------------------------------------------------------------*/
	public void activityComplete(ActivityExecutionEO activityExecutionEO, AppLogger workflowLogger)
			throws AppException, IOException {
		// Saves the activity's closing state; the status already set on the object by the caller
		// decides whether an end time is written, and a stopped execution overrides that status.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			// End time is stamped only for a status of exactly COMPLETED; any other status such as
			// ERROR is saved without one. The check runs before the STOPPED override, so a
			// COMPLETED activity in a stopped run keeps its end time.
			if (activityExecutionEO.getStatus() != null && activityExecutionEO.getStatus().equals("COMPLETED")) {
				activityExecutionEO.setEndTime(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			}
			// The key is built as WF_WORKFLOWS_ plus ORG_ID plus underscore plus EXEC_ID; for org
			// 5 and execution 42 it is WF_WORKFLOWS_5_42, and a match replaces whatever status was
			// set with STOPPED.
			if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_" + context.getAttribute("ORG_ID") + "_"
					+ context.getAttribute("EXEC_ID"))) {
				activityExecutionEO.setStatus("STOPPED");
			}
			workflowLogger.writeDeepLog("WorkflowStatusUpdater---activityComplete-- Save Process Started");
			workflowStatusUpdaterDAO.activityComplete(activityExecutionEO, (Integer) context.getAttribute("ORG_ID"));
			workflowLogger.writeDeepLog("WorkflowStatusUpdater---activityComplete-- Save Process Completed");

		} catch (Exception e) {
			e.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");
			throw new AppException("WorkflowStatusUpdater", "activityComplete", e.getMessage(), e);
		}
	}

	/*-----------------------------------------------------------------------------------------------
	 * This method will update the Scheduler Status				
	-------------------------------------------------------------------------------------------------*/

	private void updateSchedulerStatus(JobTypeEnum jobStatus, JobTypeEnum progressStatus)
			throws ClassNotFoundException, AppException {
		// Pushes the workflow's progress to the scheduler job that launched it, identified by
		// CALLER_EXECUTION_ID. Any exception, including a missing CALLER_EXECUTION_ID, is only
		// printed, so a scheduler failure never stops the workflow.
		JobExecutionStatusContract jobExecutionStatusContract = null;
		UserProfileVO userProfileVO = null;
		JobExecutionStatusVO jobExecutionStatusVO = null;
		try {
			userProfileVO = new UserProfileVO();
			userProfileVO.setOrgId((Integer) context.getAttribute("ORG_ID"));
			userProfileVO.setUserId((Integer) context.getAttribute("USER_ID"));
			// The status contract is looked up on the SCH node for this org, user and caller
			// execution id; this profile is passed along again as the job's user profile.
			jobExecutionStatusContract = (JobExecutionStatusContract) NodeContext.getContext(userProfileVO.getOrgId(),
					"SCH", userProfileVO.getUserId(), "jobExecutionStatusContract",
					((Integer) context.getAttribute("CALLER_EXECUTION_ID")).intValue());
			jobExecutionStatusVO = new JobExecutionStatusVO();
			jobExecutionStatusVO.setUserProfileVO(userProfileVO);
			jobExecutionStatusVO.setJobExecutionId((Integer) context.getAttribute("CALLER_EXECUTION_ID"));
			jobExecutionStatusVO.setExecutionStatus(jobStatus);
			// Progress status is optional: passing null leaves it unset and only the execution
			// status is sent.
			if (progressStatus != null) {
				jobExecutionStatusVO.setProgressStatus(progressStatus.toString());
			}
			jobExecutionStatusContract.updateJobStatus((Integer) context.getAttribute("CALLER_EXECUTION_ID"),
					userProfileVO, jobExecutionStatusVO, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-----------------------------------------------------------------------------------------------
	 * This method will update the Process Status as START					
	 * Handling the Scheduler Status		
	 * For interface process flow specific workflow execution
	 ------------------------------------------------------------------------------------------------*/
	public int processStart() throws AppException, BusinessException {
		// Builds the execution record with status START, saves it, then notifies the scheduler and
		// sends a start mail when those apply. The returned id is whatever the DAO assigned; this
		// method does not store it in the context.
		Set<ActivityExecutionVO> activityExecutionSet = null;
		WorkflowExecutionVO executionVO = null;
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		String type = null;
		String executionMode = null;
		int exec_ID = 0;
		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			executionVO = new WorkflowExecutionVO();
			// The execution starts with an empty, insertion-ordered activity set; activity rows
			// are written later through activityStart.
			activityExecutionSet = new LinkedHashSet<ActivityExecutionVO>();
			executionVO.setStatus("START");
			executionVO.setWorkflowId((Integer) context.getAttribute("WORKFLOW_ID"));
			executionVO.setStartTime(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			executionVO.setExecutedBy((Integer) context.getAttribute("USER_ID"));
			executionVO.setCallerExecutionId((Integer) context.getAttribute("CALLER_EXECUTION_ID"));
			executionVO.setCallerObjectType((String) context.getAttribute("CALLER_OBJECT_TYPE"));
			executionVO.setLoggedUserId((Integer) context.getAttribute("USER_ID"));
			executionVO.setCreatedBy((Integer) context.getAttribute("USER_ID"));
			executionVO.setCreatedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			executionVO.setLastModifiedBy((Integer) context.getAttribute("USER_ID"));
			executionVO.setLastModifiedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			executionVO.setActivityExecutionSet(activityExecutionSet);
			// GUID is set only when the publisher attribute exists, leaving the VO's own default
			// otherwise.
			if (context.getAttribute("PUBLISHER_PROCESSFLOW_GUID") != null) {
				executionVO.setGUID((String) context.getAttribute("PUBLISHER_PROCESSFLOW_GUID"));
			}
			executionVO.setNodeId(BaseConstants.NODE_ID);
			executionVO.setParentEexecutionId((Integer) context.getAttribute("PARENT_EXEC_ID"));
			executionVO.setOrginExecutionId((Integer) context.getAttribute("ORGIN_EXEC_ID"));
			// Save
			exec_ID = workflowStatusUpdaterDAO.processStart(executionVO, (Integer) context.getAttribute("ORG_ID"));
			// Scheduler
			type = (String) context.getAttribute("CALLER_OBJECT_TYPE");
			// Only a SCHEDULER caller gets the STARTED and INPROGRESS update, and that update runs
			// after the execution row is saved.
			if (type != null && type.equals("SCHEDULER")) {
				updateSchedulerStatus(JobTypeEnum.STARTED, JobTypeEnum.INPROGRESS);
			}
			// Interface Process Flow Execution Start Mail
			executionMode = (String) context.getAttribute("EXECUTION_MODE");
			// A failing start mail is printed and ignored, so the execution id is still returned.
			if (executionMode != null && executionMode.equals("INTF_PROCESS_FLOWS")) {
				try {
					WorkflowNotification workflowNotification = new WorkflowNotification();
					workflowNotification.sendExecutionStartMail(context, exec_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reaching here means the row was saved; any earlier failure, including a failed save,
			// is rethrown as AppException and no id is returned.
			return exec_ID;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowStatusUpdater", "processStart", e.getMessage(), e);
		}
	}

	/*--------------------------------------------------------------------------------------
	 * This method will update the Process status as RESUME                         
	 ---------------------------------------------------------------------------------------*/
	public void processResume(int executionId) throws AppException {
		// Marks the saved execution with the literal status RESUME, scoped by ORG_ID; failures are
		// rethrown as AppException.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			workflowStatusUpdaterDAO.processResume(executionId, (Integer) context.getAttribute("ORG_ID"), "RESUME");

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowStatusUpdater", "processResume", e.getMessage(), e);
		}
	}

	/*------------------------------------------------------------------------------------------
	 * This method will update the Process Status as COMPLETED                           
	 * Maintain the log object                               
	 * Handling the Scheduler Status                             
	 * For interface process flow spefic workflow execution
	 ------------------------------------------------------------------------------------------*/

	public void processComplete(String status) throws AppException {
		// Writes the final status first, then in INTF_PROCESS_FLOWS mode updates the log tree
		// entry, and finally sends the scheduler update and end mail unless the run was stopped or
		// paused.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		String type = null;
		int executionId = 0;
		Map<String, Object> inParamMap = null;
		String executionMode = null;
		try {
			executionId = (Integer) context.getAttribute("EXEC_ID");
			executionMode = (String) context.getAttribute("EXECUTION_MODE");
			type = (String) context.getAttribute("CALLER_OBJECT_TYPE");
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			// The DAO update comes first, so a failure here skips all the log tree, scheduler and
			// mail steps below.
			workflowStatusUpdaterDAO.processComplete(status, executionId, (Integer) context.getAttribute("ORG_ID"));
			if (executionMode != null && executionMode.equals("INTF_PROCESS_FLOWS")) {
				try {
					// Updating the status in AppLogTree
					inParamMap = (Map<String, Object>) context.getAttribute("APPLOGTREEMAP");
					// APPLOGTREEMAP must hold an AppLogTreeVO under appLogTreeVO; if either is
					// missing, the exception is printed inside this inner try and the status
					// update is skipped.
					AppLogTreeVO appLogTreeVO = (AppLogTreeVO) inParamMap.get("appLogTreeVO");

					// Maps the workflow status to log tree values: PAUSED gives Paused with an
					// empty status, ERROR gives Completed with Error, and any other value gives
					// Completed with Completed. A null status throws here and is swallowed.
					if (status.equals("PAUSED")) {
						appLogTreeVO.setProgressionStatus(ProgressionStatus.Paused.toString());
						appLogTreeVO.setStatus("");
					} else if (status.equals("ERROR")) {
						appLogTreeVO.setProgressionStatus(ProgressionStatus.Completed.toString());
						appLogTreeVO.setStatus("Error");
					} else {
						appLogTreeVO.setProgressionStatus(ProgressionStatus.Completed.toString());
						appLogTreeVO.setStatus("Completed");
					}
					inParamMap.put("appLogTreeVO", appLogTreeVO);
					AppLogTreeFactory.updateStatus(inParamMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This stop key uses the INTF_PROCESS_FLOWS_ prefix, for example
			// INTF_PROCESS_FLOWS_5_42, not the WF_WORKFLOWS_ prefix checked in activityComplete; a
			// match skips both notifications below.
			if (!WfCoreConstants.STOPPED_EXECUTION_LIST.contains("INTF_PROCESS_FLOWS_" + context.getAttribute("ORG_ID")
					+ "_" + executionId)) {

				// Scheduler
				if (type != null && type.equals("SCHEDULER") && !"PAUSED".equals(status)) {
					updateSchedulerStatus(JobTypeEnum.COMPLETED, JobTypeEnum.COMPLETED);
				}
				// For Interface Process Flow
				if (executionMode != null && executionMode.equals("INTF_PROCESS_FLOWS") && !"PAUSED".equals(status)) {
					try {
						WorkflowNotification workflowNotification = new WorkflowNotification();
						workflowNotification.sendExecutionEndMail(context, executionId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowStatusUpdater", "processComplete", e.getMessage(), e);
		}
	}

	/*-------------------------------------------------------------------------------------------
	 * This method will set values in ActivityExecutionEO 								
	 ---------------------------------------------------------------------------------------------*/

	public void setActivityValues(Object vo, ActivityExecutionEO executionEO) {
		// Copies name, type and flow id from the activity VO into the row, and the first matching
		// instanceof branch wins, which matters only where one VO type extends another. A VO that
		// matches no branch leaves these fields unset.
		if (vo instanceof ReceiveVO) {
			executionEO.setActivityName(((ReceiveVO) vo).getName());
			executionEO.setActivityType("RECIEVE");
			executionEO.setActivityFlowId(((ReceiveVO) vo).getWorkflowId());
		} else if (vo instanceof AssignVO) {
			executionEO.setActivityName(((AssignVO) vo).getName());
			executionEO.setActivityType("ASSIGN");
			executionEO.setActivityFlowId(((AssignVO) vo).getWorkflowId());
		} else if (vo instanceof ApprovalVO) {
			executionEO.setActivityName(((ApprovalVO) vo).getName());
			executionEO.setActivityType(((ApprovalVO) vo).getType());
			executionEO.setActivityFlowId(((ApprovalVO) vo).getWorkflowId());
			String executionId = ((ApprovalVO) vo).getExecutionId();
			// executionId names a workflow variable rather than holding an id itself; empty and
			// the literal text null both count as absent. The variable must exist in VARIABLES and
			// hold an Integer, or a NullPointerException or ClassCastException reaches the caller.
			if (executionId != null && !executionId.equals("") && !executionId.equals("null")) {
				Map<String, VariableVO> vars = null;
				vars = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
				executionEO.setObjectExecutionId((Integer) vars.get(executionId).getValue());
			}
		} else if (vo instanceof NotificationVO) {
			executionEO.setActivityName(((NotificationVO) vo).getName());
			executionEO.setActivityType(ActivityTypeEnum.NOTIFICATION.toString());
			executionEO.setActivityFlowId(((NotificationVO) vo).getWorkflowId());
		} else if (vo instanceof ActivityVO) {
			executionEO.setActivityName(((ActivityVO) vo).getName());
			executionEO.setActivityType(((ActivityVO) vo).getType());
			executionEO.setActivityFlowId(((ActivityVO) vo).getWorkflowId());
		} else if (vo instanceof IfVO) {
			executionEO.setActivityName(((IfVO) vo).getName());
			executionEO.setActivityType("IF");
			executionEO.setActivityFlowId(((IfVO) vo).getWorkflowId());
		} else if (vo instanceof WhileVO) {
			executionEO.setActivityName(((WhileVO) vo).getName());
			executionEO.setActivityType("WHILE");
			executionEO.setActivityFlowId(((WhileVO) vo).getWorkflowId());
		} else if (vo instanceof ForEachVO) {
			executionEO.setActivityName(((ForEachVO) vo).getName());
			executionEO.setActivityType("FOREACH");
			executionEO.setActivityFlowId(((ForEachVO) vo).getWorkflowId());
		} else if (vo instanceof DoWhileVO) {
			executionEO.setActivityName(((DoWhileVO) vo).getName());
			executionEO.setActivityType("DOWHILE");
			executionEO.setActivityFlowId(((DoWhileVO) vo).getWorkflowId());
		} else if (vo instanceof ParallelizeVO) {
			executionEO.setActivityName(((ParallelizeVO) vo).getName());
			executionEO.setActivityType("PARELLELIZE");
			executionEO.setActivityFlowId(((ParallelizeVO) vo).getWorkflowId());
		} else if (vo instanceof SeriesVO) {
			executionEO.setActivityName(((SeriesVO) vo).getName());
			executionEO.setActivityType("SERIES");
			executionEO.setActivityFlowId(((SeriesVO) vo).getWorkflowId());
		} else if (vo instanceof UserConfirmationVO) {
			executionEO.setActivityName(((UserConfirmationVO) vo).getName());
			executionEO.setActivityType(ActivityTypeEnum.CONFIRM.toString());
			executionEO.setActivityFlowId(((UserConfirmationVO) vo).getWorkflowId());
			String executionId = ((UserConfirmationVO) vo).getExecutionId();
			// Same rule as for approvals: the named variable's Integer value becomes the object
			// execution id, and a missing variable throws.
			if (executionId != null && !executionId.equals("") && !executionId.equals("null")) {
				Map<String, VariableVO> vars = null;
				vars = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
				executionEO.setObjectExecutionId((Integer) vars.get(executionId).getValue());
			}
		} else if (vo instanceof JsonProcessorVO) {
			executionEO.setActivityName(((JsonProcessorVO) vo).getName());
			executionEO.setActivityType("JSON-PROCESSOR");
			executionEO.setActivityFlowId(((JsonProcessorVO) vo).getWorkflowId());
		}
	}

	/* ------------------UserConfirm activity save start--------------------------*/
	public UserConfirmationExecutionEO saveUserConfirmation(UserConfirmationExecutionEO userConfirmationExecutionEO)
			throws AppException {
		// Saves the confirmation row under the context's ORG_ID and returns the same object passed
		// in, with whatever the DAO set on it; failures are rethrown as AppException.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		Integer orgId = null;

		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			orgId = (Integer) context.getAttribute("ORG_ID");
			workflowStatusUpdaterDAO.saveUserConfirmation(userConfirmationExecutionEO, orgId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowStatusUpdater", "UserConfirmationExecutionEO", e.getMessage(), e);
		}
		return userConfirmationExecutionEO;
	}

	/* ---------------------approvaldetails save start----------------------------*/
	public ApprovalExecutionEO saveApprovalDetails(ApprovalExecutionEO approvalExecutionEO) throws AppException {
		// Saves the approval row under the context's ORG_ID and returns the same object it was
		// given.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		Integer orgId = null;

		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			orgId = (Integer) context.getAttribute("ORG_ID");
			workflowStatusUpdaterDAO.saveApprovalDetails(approvalExecutionEO, orgId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowStatusUpdater", "saveApprovalDetails", e.getMessage(), e);
		}
		return approvalExecutionEO;
	}

	/*------------------------------------------------------------------------------------------
	 * This Method Will Update the particular activity status in fetching process 
	 * with the given activity sequence and loop index.
	 -------------------------------------------------------------------------------------------*/
	public void updateStatus(int executionId, String objectSequence, String loopIndex, String status,
			AppLogger workflowLogger) throws AppException, IOException {
		// Finds one activity row by execution id, object sequence and loop index, sets the given
		// status and closes it through activityComplete, so the COMPLETED end time rule and the
		// STOPPED override apply here too.
		WorkflowStatusUpdaterDAO workflowStatusUpdaterDAO = null;
		ActivityExecutionEO activityExecutionEO = null;
		try {
			workflowStatusUpdaterDAO = new WorkflowStatusUpdaterDAO();
			workflowLogger.writeDeepLog("WorkflowStatusUpdater---UpdateStatus-- Fetch Process Started");
			activityExecutionEO = workflowStatusUpdaterDAO.fetch(executionId, objectSequence, loopIndex,
					(Integer) context.getAttribute("ORG_ID"));
			workflowLogger.writeDeepLog("WorkflowStatusUpdater---UpdateStatus-- Fetch Process Completed");
			// A fetch that finds no row makes this call throw a NullPointerException, which is
			// logged and rethrown as AppException.
			activityExecutionEO.setStatus(status);
			// A failure inside activityComplete is already logged there, so it is logged again
			// below and wrapped in a second AppException.
			activityComplete(activityExecutionEO, workflowLogger);
		} catch (Exception e) {
			e.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");
			throw new AppException("WorkflowStatusUpdater", "updateStatus", e.getMessage(), e);

		}

	}

}
