/*
 * Runs and manages workflow executions. It loads a process definition as bytes, parses it into a
 * ProcessVO, and builds or restores a context that holds the execution state: variables, per-index
 * lists, the resume list and the execution id. Both are handed to a WorkflowThread, which runs
 * inline or on the platform thread pool. Paused executions are restored from an in-memory map
 * keyed by org and execution id, or else deserialized from a context file, and resumed at an index
 * after new input values are copied onto the context's variables. Approval, user-confirmation and
 * JSON receive callbacks decide from stored rows whether to resume, and approval and confirmation
 * can hand the call to the engine of the node that owns the execution. Status changes go through a
 * WorkflowStatusUpdater built from the context.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.enumeration.MessageType;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.handler.PfmNodeInfoHandler;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.logs.AppLoggerFactory;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appplatform.vo.MessageVO;
import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.fileserver.service.IConfigurationService;
import com.evravan.base.thread.PlatformThreadPool;
import com.evravan.base.util.CollectionUtils;
import com.evravan.base.util.SpringBeanUtils;
import com.evravan.core.vo.ParameterVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.EmailNotificationContract;
import com.evravan.workflow.contract.WorkflowContract;
import com.evravan.workflow.contract.WorkflowEngineContract;
import com.evravan.workflow.dao.WorkflowDAO;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.enumeration.VariableTypeEnum;
import com.evravan.workflow.factory.WorkflowDAOFactory;
import com.evravan.workflow.task.UserNotificationTask;
import com.evravan.workflow.vo.ActivityExecutionVO;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.SerializationUtils;
import org.hibernate.Session;
import org.json.JSONObject;

/**
 * Holds no fields; every call creates its own DAOs, parsers and updaters, so the only state shared
 * between calls is what lives in the context objects, the in-memory context map and the database.
 */
public class WorkflowEngine implements WorkflowEngineContract {

	/**
	 * This method used to Start Process.
	 * 
	 * @param workflowId        - Workflow ID
	 * @param inputParamMap     - Execution Input Parameter [
	 *                          <variable input name, input value> ]
	 * @param synchronousFlag   - Whether the process execution should be done
	 *                          synchronously or asynchronously [ true - synch,
	 *                          false - asynch ]
	 * @param callerExecutionId - Execution ID of Caller Object
	 * @param callerObjectType  - Caller Object Type
	 * @param userProfileVO     - Profile of the user who executes the process
	 * @return - Map of Process Output Values [ If synchronous it have success
	 *         status]
	 * @throws AppException
	 */
	@Override
	public Map<String, Object> startProcess(int workflowId, HashMap<String, Object> inputParamMap,
			boolean synchronousFlag, int callerExecutionId, String callerObjectType, UserProfileVO userProfileVO)
			throws AppException {

		ContextContract context = null;
		WorkflowThread workFlowThread = null;
		Map<String, Object> returnMap = null;
		ProcessVO processVO = null;
		int orgId = userProfileVO.getOrgId();
		VariableVO variableVO = null;
		ParameterVO parameterVO = null;
		WorkflowStatusUpdater workFlowStatusUpdater = null;
		Object contextObject = null;
		Object workflowExecutionId = null;
		try {

			// Fetch the Process Object
			processVO = getProcessObject(workflowId, orgId);

			// TO set the user return values

			returnMap = new HashMap<>();

			// A caller may pass a ready context under the CONTEXT key, either wrapped in a
			// ParameterVO whose value is the context or as the context itself; both paths cast to
			// WorkflowContext, so any other type raises a ClassCastException that the catch wraps.
			contextObject = inputParamMap.containsKey("CONTEXT") ? inputParamMap.get("CONTEXT") : null;

			if (contextObject != null && contextObject instanceof ParameterVO) {
				parameterVO = (ParameterVO) contextObject;
				context = (WorkflowContext) parameterVO.getParameterValue();
			} else if (contextObject != null) {
				context = (WorkflowContext) contextObject;
			} else {
				// Without a supplied context a new execution is created: contextGeneration records
				// the start and stores the new id under EXEC_ID, and the workflow's pfm object
				// name serves both as the execution mode and as OBJECT_NAME.
				String pfmObjectName = new Workflow().fetch(workflowId, orgId).getPfmObjectName();
				context = contextGeneration(pfmObjectName, null, workflowId, callerExecutionId, callerObjectType,
						userProfileVO.getUserId(), orgId, null);
				context.setAttribute("OBJECT_NAME", pfmObjectName);
				// Only a freshly generated context reports its own execution id here; with a
				// supplied context the returned id comes only from a workflowExecutionId input, if
				// one is given.
				returnMap.put("executionId", context.getAttribute("EXEC_ID"));
			}

			// An explicit workflowExecutionId input overrides any executionId already in the
			// return map, and is unwrapped first when it arrives as a ParameterVO.
			workflowExecutionId = inputParamMap.containsKey("workflowExecutionId")
					? inputParamMap.get("workflowExecutionId")
					: null;

			if (workflowExecutionId != null && workflowExecutionId instanceof ParameterVO) {
				parameterVO = (ParameterVO) workflowExecutionId;
				returnMap.put("executionId", parameterVO.getParameterValue());
			} else if (workflowExecutionId != null) {
				returnMap.put("executionId", inputParamMap.get("workflowExecutionId"));
			}

			// From this point a failure is caught with an updater in hand, so the execution is
			// marked ERROR before the exception is rethrown.
			workFlowStatusUpdater = new WorkflowStatusUpdater(context);

			/**
			 * Assign Value to Respective Input Variable
			 */
			System.out.println("Input Parameter Map to WorkFlow Flow Engine : ");

			// Keys are normalised by stripping every @ and prefixing exactly one, so both 'amount'
			// and '@amount' match the variable '@amount'; keys with no matching variable, such as
			// CONTEXT or workflowExecutionId when undeclared, are skipped.
			if (inputParamMap != null && inputParamMap.size() > 0) {
				Iterator<Entry<String, Object>> iterator = inputParamMap.entrySet().iterator();
				while (iterator.hasNext()) {

					Entry<String, Object> inputParam = iterator.next();
					if (processVO.getVariableMap()
							.containsKey("@" + inputParam.getKey().replace("@", ""))) {

						variableVO = processVO.getVariableMap()
								.get("@" + inputParam.getKey().replace("@", ""));

						// A ParameterVO input carries a value, a display label and an input value
						// id, and all three are copied onto the variable; a plain value sets only
						// the value.
						if (inputParam.getValue() instanceof ParameterVO) {
							parameterVO = (ParameterVO) inputParam.getValue();
							variableVO.setValue(parameterVO.getParameterValue());
							variableVO.setParameterValueLabel(parameterVO.getParameterValueLabel());
							variableVO.setInputParamValueId(parameterVO.getInputParamValueId());
							System.out.println(parameterVO.getParameterName() + " = Value Label -> "
									+ parameterVO.getParameterValueLabel() + " & Value -> "
									+ parameterVO.getParameterValue());
						} else {
							variableVO.setValue(inputParam.getValue());
							System.out.println(inputParam.getKey() + " = Value -> " + inputParam.getValue());
						}
					}
				}
			}

			// The filled-in variable map is placed under VARIABLES, which is where the resume
			// methods and generateReprocessContext read variables back from.
			Map<String, VariableVO> variableMap = processVO.getVariableMap();
			context.setAttribute("VARIABLES", variableMap);

			// The two-argument WorkflowThread starts the process from its beginning; the resume
			// paths use the four-argument constructor with an index and execution id instead.
			workFlowThread = new WorkflowThread(context, processVO);
			startThreadProcess(workFlowThread, synchronousFlag, returnMap, context);

			return returnMap;

		} catch (Exception exception) {
			// Every failure, including a cast failure on a supplied context, is printed, marks the
			// execution ERROR when an updater exists, and is rethrown wrapped in AppException.
			exception.printStackTrace();
			if (workFlowStatusUpdater != null) {
				workFlowStatusUpdater.processComplete("ERROR");
			}
			throw new AppException("WorkFlowEngine", "startProcess", exception.getMessage(), exception);
		}

	}

	/**
	 * This method used to resume the Process Execution from Paused State.
	 * 
	 * @param workflowId      - Workflow ID
	 * @param executionId     - Execution ID of the process which is paused
	 * @param inputParamMap   - Execution Input Parameter [
	 *                        <variable input name, input value> ]
	 * @param synchronousFlag - Whether the process execution should be done
	 *                        synchronously or asynchronously [ true - synch,
	 *                        false - asynch ]
	 * @param index           - Index of process which needs to be resumed
	 * @param userProfileVO   - Profile of the user who resumes the process
	 * @return - Map of Process Output Values [ If synchronous it have success
	 *         status]
	 * @throws AppException
	 */
	@Override
	public Map<String, Object> resumeProcess(int workflowId, int executionId, HashMap<String, Object> inputParamMap,
			boolean synchronousFlag, int index, UserProfileVO userProfileVO) throws AppException {

		ContextContract context = null;
		WorkflowThread workFlowThread = null;
		ProcessVO processVO = null;
		Map<String, Object> returnMap = null;
		Map<String, VariableVO> variableMap = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		int orgId = 0;
		VariableVO variableVO = null;
		ParameterVO parameterVO = null;
		try {

			// Construct the return map
			returnMap = new HashMap<>();

			// Retrieve the context from file
			context = getContextFromFile(executionId, userProfileVO);

			returnMap.put("executionId", executionId);

			// RESUME_PROCESS holds one slot per index, starting with a single null slot from
			// contextGeneration; the slot for the resumed index is cleared before restarting, and
			// an index outside the list's current size makes set throw IndexOutOfBoundsException.
			List<String> resumeList = (List<String>) context.getAttribute("RESUME_PROCESS");
			resumeList.set(index, null);
			context.setAttribute("RESUME_PROCESS", resumeList);

			// Retrieve the variable map from context
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");

			// Retrieve the orgId from context
			orgId = (int) context.getAttribute("ORG_ID");

			// Fetch the Process
			processVO = getProcessObject(workflowId, orgId);

			// Change the Process Status to RESUMED

			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			// The execution is marked resumed before inputs are applied, so a later failure in
			// this method is recorded through processComplete with ERROR.
			workflowStatusUpdater.processResume(executionId);

			/**
			 * Assign Value to Respective Input Variable
			 */
			if (inputParamMap != null && inputParamMap.size() > 0) {
				Iterator<Entry<String, Object>> iterator = inputParamMap.entrySet().iterator();
				while (iterator.hasNext()) {

					Entry<String, Object> inputParam = iterator.next();

					// Unlike startProcess, existing @ signs are not stripped: only a bare name
					// such as 'approvalStatus' matches '@approvalStatus', while a key that already
					// begins with @ finds no variable. The input value id of a ParameterVO is not
					// copied on this path.
					if (variableMap.containsKey("@" + inputParam.getKey())) {

						variableVO = variableMap.get("@" + inputParam.getKey());

						if (inputParam.getValue() instanceof ParameterVO) {
							parameterVO = (ParameterVO) inputParam.getValue();
							variableVO.setValue(parameterVO.getParameterValue());
							variableVO.setParameterValueLabel(parameterVO.getParameterValueLabel());
						} else {
							variableVO.setValue(inputParam.getValue());
						}
					}

				}
			}

			// The map is stored back under VARIABLES before the thread starts, so the resumed run
			// reads the new inputs.
			context.setAttribute("VARIABLES", variableMap);

			// The four-argument constructor continues the stored execution from the given index
			// rather than from the process start.
			workFlowThread = new WorkflowThread(context, processVO, index, executionId);

			startThreadProcess(workFlowThread, synchronousFlag, returnMap, context);

			return returnMap;

		} catch (Exception exception) {
			exception.printStackTrace();
			if (workflowStatusUpdater != null) {
				workflowStatusUpdater.processComplete("ERROR");
			}
			throw new AppException("WorkFlowEngine", "resumeProcess", exception.getMessage(), exception);
		}
	}

	/**
	 * This method used to resume the Process Execution from Paused State.
	 * 
	 * @param workflowId        - Workflow ID
	 * @param executionId       - Execution ID of the process which is paused
	 * @param inputParamMap     - Execution Input Parameter [ <variable input name,
	 *                          input value> ]
	 * @param synchronousFlag   - Whether the process execution should be done
	 *                          synchronously or asynchronously [ true - synch,
	 *                          false - asynch ]
	 * @param executionSequence - Execution Sequence of the Process
	 * @param userProfileVO     - Profile of the user who resumes the process
	 * @param index             - Index of process which needs to be resumed
	 * @return - Map of Process Output Values [ If synchronous it have success
	 *         status]
	 * @throws AppException
	 */
	@Override
	public Map<String, Object> resumeProcess(int workflowId, int executionId, HashMap<String, Object> inputParamMap,
			boolean synchronousFlag, String executionSequence, UserProfileVO userProfileVO, int index)
			throws AppException {

		ContextContract context = null;
		WorkflowThread workFlowThread = null;
		ProcessVO processVO = null;
		Map<String, Object> returnMap = null;
		Map<String, VariableVO> variableMap = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		int orgId = 0;
		VariableVO variableVO = null;
		ParameterVO parameterVO = null;
		try {

			// Construct the return map
			returnMap = new HashMap<>();

			// Retrieve the context from file
			context = getContextFromFile(executionId, userProfileVO);

			returnMap.put("executionId", executionId);

			// Same slot clearing as the index-only overload; the index here is the last argument,
			// after userProfileVO.
			List<String> resumeList = (List<String>) context.getAttribute("RESUME_PROCESS");
			resumeList.set(index, null);
			context.setAttribute("RESUME_PROCESS", resumeList);

			// Retrieve the variable map from context
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");

			// Retrieve the orgId from context
			orgId = (int) context.getAttribute("ORG_ID");

			// Fetch the Process
			processVO = getProcessObject(workflowId, orgId);

			// Change the Process Status to RESUMED

			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			workflowStatusUpdater.processResume(executionId);

			/**
			 * Assign Value to Respective Input Variable
			 */
			if (inputParamMap != null && inputParamMap.size() > 0) {
				Iterator<Entry<String, Object>> iterator = inputParamMap.entrySet().iterator();
				while (iterator.hasNext()) {

					Entry<String, Object> inputParam = iterator.next();

					// Input matching follows the index-only overload: the key gets one @ prefixed
					// and must then equal a variable name exactly.
					if (variableMap.containsKey("@" + inputParam.getKey())) {

						variableVO = variableMap.get("@" + inputParam.getKey());

						if (inputParam.getValue() instanceof ParameterVO) {
							parameterVO = (ParameterVO) inputParam.getValue();
							variableVO.setValue(parameterVO.getParameterValue());
							variableVO.setParameterValueLabel(parameterVO.getParameterValueLabel());
						} else {
							variableVO.setValue(inputParam.getValue());
						}
					}

				}
			}

			context.setAttribute("VARIABLES", variableMap);

			// The thread is built from the restored context and the freshly parsed definition,
			// exactly as in the index-only overload.
			workFlowThread = new WorkflowThread(context, processVO, index, executionId);

			startThreadProcess(workFlowThread, synchronousFlag, returnMap, context);

			return returnMap;

		} catch (Exception exception) {
			exception.printStackTrace();
			// An updater exists only once the context has been read, so earlier failures are
			// rethrown without an ERROR status.
			if (workflowStatusUpdater != null) {
				workflowStatusUpdater.processComplete("ERROR");
			}
			throw new AppException("WorkFlowEngine", "resumeProcess", exception.getMessage(), exception);
		}
	}

	/**
	 * This method is used to start the process
	 * 
	 * @param workFlowThread  - Workflow Thread
	 * @param synchronousFlag - whether sync or async
	 * @param returnMap       - waiting response map
	 * @param context         - context contract
	 * @throws AppException
	 */
	private void startThreadProcess(WorkflowThread workFlowThread, boolean synchronousFlag, Map<String, Object> returnMap,
			ContextContract context) throws AppException {

		try {

			// In synchronous mode doRun executes on the caller's thread and its success flag goes
			// into the return map as executionStatus; in asynchronous mode the thread is submitted
			// to the platform pool under the context's ORG_ID and no status is returned.
			if (synchronousFlag) {
				workFlowThread.doRun();
				returnMap.put("executionStatus", workFlowThread.isExecutionStatus());
			} else {
				// contextGeneration and generateReprocessContext store ORG_ID as an autoboxed int,
				// so the Integer cast holds for contexts built here.
				PlatformThreadPool.submit(workFlowThread, (Integer) context.getAttribute("ORG_ID"));
			}

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "startThreadProcess", exception.getMessage(), exception);
		}

	}

	@Override
	public String userConfirmationResume(int execId, int workflowId, String executionSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfileVO, HashMap<String, Object> inputParamMap)
			throws AppException {

		String response = "";
		WorkflowExecutionDAO workflowExecutionDAO = new WorkflowExecutionDAO();
		List<UserConfirmationExecutionEO> userConfirmationExecutionEOList = null;
		int userConfirmationExecutionId = 0;
		String confirmedStatus = "";
		int orgId = userProfileVO.getOrgId();
		WorkflowEngineContract workflowEngineContract = null;

		try {

			// Confirmation rows are selected by execution id and sequence for the caller's org.
			userConfirmationExecutionEOList = workflowExecutionDAO.fetchUserConfirmationUsers(execId,
					executionSequence, orgId);

			// The loop returns on the first row that already holds Y or N, so once any confirmer
			// has answered, every later call reports who confirmed or rejected. Otherwise the row
			// whose user name equals emailUserName supplies the id to update, and with duplicate
			// names the last match wins.
			for (UserConfirmationExecutionEO userConfirmationExecutionEO : userConfirmationExecutionEOList) {

				confirmedStatus = userConfirmationExecutionEO.getStatus();
				if (confirmedStatus != null && confirmedStatus.equals("Y")) {
					return response = "Already Confirmed by " + userConfirmationExecutionEO.getUserName();
				}

				else if (confirmedStatus != null && confirmedStatus.equals("N")) {
					return response = "Already Rejected by " + userConfirmationExecutionEO.getUserName();
				}

				if (userConfirmationExecutionEO.getUserName() != null
						&& userConfirmationExecutionEO.getUserName().equals(emailUserName)) {
					userConfirmationExecutionId = userConfirmationExecutionEO.getUserConfirmationExecutionId();
				}

			}

			// A zero id means no row matched emailUserName, which also covers an empty row list.
			if (userConfirmationExecutionId == 0) {
				return response = "Not among the confirmers";
			}

			// A null status throws NullPointerException, which is wrapped as AppException; a
			// status other than Y or N updates nothing and returns the empty response.
			if (status.equals("Y")) {

				// The answer is stored before the resume, so the row stays confirmed even if the
				// resume then fails.
				workflowExecutionDAO.updateUserConfirmation(userConfirmationExecutionId, status, comment, orgId);

				if (inputParamMap == null) {
					inputParamMap = new HashMap<>();
				}
				// confirmStatus is added to the inputs so that resumeProcess copies it onto an
				// @confirmStatus variable when the process declares one.
				inputParamMap.put("confirmStatus", status);

				// A non-null result means another node owns the execution, and the resume is sent
				// to that node's engine instead of running here.
				workflowEngineContract = this.checkSameNode(execId, orgId);

				if (workflowEngineContract == null) {
					// Resumes always run asynchronously, and only the part of executionSequence
					// before the first comma is passed on; for example 'A,B' becomes 'A'.
					this.resumeProcess(workflowId, execId, inputParamMap, false, executionSequence.split(",")[0],
							userProfileVO, index);

					return response = "Confirmed Successfully";
				} else {
					workflowEngineContract.resumeProcess(workflowId, execId, inputParamMap, false,
							executionSequence.split(",")[0], userProfileVO, index);
					return response = "Confirmed Successfully";
				}

			}

			else if (status.equals("N")) {
				// A rejection only records the answer; the paused process is not resumed on this
				// path.
				workflowExecutionDAO.updateUserConfirmation(userConfirmationExecutionId, status, comment, orgId);
				response = "Rejected Successfully";
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkFlowEngine", "userConfirmationResume", e.getMessage(), e);
		}

		return response;
	}

	@Override
	public String approvalResume(int execId, int workflowId, String executionSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfileVO) {
		// Delegates with a null activityExecutionId, which is passed unchanged to
		// fetchApprovalDetails and updateClosedStatus.
		return this.approvalResume(execId, workflowId, executionSequence, emailUserName, status, comment, index,
				userProfileVO, null);
	}

	@Override
	public String approvalResume(int execId, int workflowId, String approvalValidateKey, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfileVO, String activityExecutionId) {
		String returnResponse = null;
		ContextContract context = null;
		WorkflowExecutionDAO workflowExecutionDAO = new WorkflowExecutionDAO();
		List<ApprovalExecutionEO> approvalExecutionEOList = null;
		String type = null;
		boolean resumeFlag = false;
		ArrayList<Integer> approvedListId = new ArrayList<Integer>();
		ArrayList<Integer> rejectedListId = new ArrayList<Integer>();
		List<ApprovalExecutionEO> approvalList = new ArrayList<ApprovalExecutionEO>();
		int approvalExecutionId = 0;
		int orgId = userProfileVO.getOrgId();

		List<String> currProcessList = null;
		List<String> loopIndexList = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		String validateKey = "";
		String currentActivityExecutionId = "";
		int messageTemplateId = 0;
		String messageText = null;
		int level = 0;
		WorkflowEngineContract workflowEngineContract = null;

		try {

			// When another node owns the execution, the whole decision is delegated there, so both
			// the approval rows and the context are read on the owning node.
			workflowEngineContract = this.checkSameNode(execId, orgId);

			if (workflowEngineContract == null) {

				approvalExecutionEOList = workflowExecutionDAO.fetchApprovalDetails(execId, approvalValidateKey, orgId,
						activityExecutionId);

				// The context is loaded even when no approval rows exist; it is needed for
				// escalation and notification in the hierarchical case.
				context = getContextFromFile(execId, userProfileVO);
				if (approvalExecutionEOList != null && approvalExecutionEOList.size() > 0) {

					// Type, level, template id, message text and activity execution id are read
					// from the first row only and applied to the whole approval.
					type = approvalExecutionEOList.get(0).getType();
					level = approvalExecutionEOList.get(0).getApprovalLevel();
					messageTemplateId = approvalExecutionEOList.get(0).getMessageTemplateId();
					messageText = approvalExecutionEOList.get(0).getMessageText();
					currentActivityExecutionId = approvalExecutionEOList.get(0).getActivityExecutionId();

					// Rows are sorted by status into approved ids, rejected ids and pending rows
					// marked '-'. Rows with a null status are skipped entirely, including for
					// matching the caller, and approvalExecutionId ends up as the caller's own row
					// id, with the last match winning.
					for (ApprovalExecutionEO approvalExecutionEO : approvalExecutionEOList) {

						if (approvalExecutionEO.getStatus() != null) {

							if (approvalExecutionEO.getStatus().equalsIgnoreCase("Approved")) {

								approvedListId.add(approvalExecutionEO.getApprovalExecutionId());
							}
							if (approvalExecutionEO.getStatus().equalsIgnoreCase("Rejected")) {
								rejectedListId.add(approvalExecutionEO.getApprovalExecutionId());
							}
							if (approvalExecutionEO.getStatus().equalsIgnoreCase("-")) {
								approvalList.add(approvalExecutionEO);
							}
							if (approvalExecutionEO.getUserName() != null
									&& approvalExecutionEO.getUserName().equals(emailUserName)) {
								approvalExecutionId = approvalExecutionEO.getApprovalExecutionId();

							}

						}

					}

					// Zero means the caller has no row with a status, so nothing is recorded or
					// resumed.
					if (approvalExecutionId == 0) {
						return "Not among the approvers";
					}

					// SINGLE: any earlier answer blocks further action. Otherwise the caller's
					// decision takes effect at once, and any status other than Approved is
					// reported as a rejection. It resumes the process and closes the approval rows
					// for this key.
					if (type.equalsIgnoreCase("SINGLE")) {

						if (approvedListId.size() > 0) {

							returnResponse = "Already Approved";

						} else if (rejectedListId.size() > 0) {

							returnResponse = "Already Rejected";

						} else {
							if (status.equalsIgnoreCase("Approved")) {
								resumeFlag = true;
								returnResponse = "Approved Successfully";
							} else {
								resumeFlag = true;
								returnResponse = "Rejected Successfully";
							}
							workflowExecutionDAO.updateApprovalDetails(approvalExecutionId, status, comment, orgId);

							// The closing comment records the raw status; for example status
							// Approved from user u1 gives 'Request Approved by u1'.
							String closedComments = "Request " + status + " by " + emailUserName;
							workflowExecutionDAO.updateClosedStatus(execId, "CLOSED", closedComments, orgId,
									activityExecutionId, approvalValidateKey);
						}
					}

					// PARALLEL: every listed approver must approve, and any one rejection blocks
					// later answers. An approval resumes only when all other rows are already
					// approved; a rejection resumes at once.
					if (type.equalsIgnoreCase("PARALLEL")) {

						if (rejectedListId.size() == 0) {

							if (status.equalsIgnoreCase("Approved")) {

								if (approvedListId.contains(approvalExecutionId)) {
									returnResponse = "Already Approved";
								} else {
									// Worked case: 3 rows with 2 already approved gives 3 - 1 = 2,
									// so this third approval resumes the process; with only 1
									// approved the caller waits for others.
									if ((approvalExecutionEOList.size()) - 1 == approvedListId.size()) {
										resumeFlag = true;
										returnResponse = "Approved Successfully";
									} else {
										returnResponse = "Approved and waiting for other user";
									}
									workflowExecutionDAO.updateApprovalDetails(approvalExecutionId, status, comment,
											orgId);
								}
							} else {
								// A caller who has already approved cannot switch to a rejection;
								// the reply stays 'Already Approved'.
								if (approvedListId.contains(approvalExecutionId)) {
									returnResponse = "Already Approved";
								} else {
									workflowExecutionDAO.updateApprovalDetails(approvalExecutionId, status, comment,
											orgId);
									resumeFlag = true;
									returnResponse = "Rejected Successfully";

								}
							}

						} else {

							returnResponse = "Already Rejected";
						}
					}

					// HIERARCHICAL approvals escalate one manager at a time. They resume only when
					// all other rows are approved and the row count has reached the level read
					// from the first row; otherwise a new pending row for a manager is saved and
					// notified.
					if (type.equalsIgnoreCase("HIERARCHICAL")) {

						if (rejectedListId.size() == 0) {
							if (status.equalsIgnoreCase("Approved")) {
								if (approvedListId.contains(approvalExecutionId)) {
									returnResponse = "Already Approved";
								} else {

									List<ApprovalExecutionEO> approvalUserList = null;
									// Pending rows are filtered on the status property equal to
									// '-'. The caller's own row is updated only after this block,
									// so while it still holds '-' it is part of this list.
									approvalUserList = new CollectionUtils().filter(approvalExecutionEOList, "status",
											"-");

									// Worked case: level 3 with 3 rows and 2 approved gives 2 == 2
									// and 3 == 3, so the chain ends and the process resumes. With
									// 2 rows at level 3, the chain grows by one row instead.
									if ((approvalExecutionEOList.size() - 1 == approvedListId.size())
											&& approvalExecutionEOList.size() == level) {

										resumeFlag = true;
										returnResponse = "Approved Successfully";
									} else {

										List<Map<String, Object>> appproverManagerList = null;
										ApprovalExecutionEO approvalExecutionEO = null;

										WorkflowDAO workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
										workflowStatusUpdater = new WorkflowStatusUpdater(context);

										// The manager is looked up for the first pending row's
										// user, and only the first entry of the manager list is
										// used; an empty list throws, and the outer catch only
										// prints the error.
										String username = approvalUserList.get(0).getUserName();

										appproverManagerList = workflowDAO.fetchApproverManagerList(orgId, username);

										currProcessList = (List<String>) context.getAttribute("CURR_PROCESS");
										loopIndexList = (List<String>) context.getAttribute("LOOP_INDEX");
										// The new row's validate key is rebuilt as current process
										// and loop index at this index, joined by a comma, so
										// later calls for the manager find the row under the same
										// key shape.
										validateKey = currProcessList.get(index) + "," + loopIndexList.get(index);

										approvalExecutionEO = new ApprovalExecutionEO();
										approvalExecutionEO.setExecutionId(execId);
										approvalExecutionEO
												.setEmailId((String) appproverManagerList.get(0).get("email_id"));
										// The new row keeps the same level, so reaching the resume
										// condition depends on the row count growing up to that
										// level.
										approvalExecutionEO.setApprovalLevel(level);
										approvalExecutionEO.setMessageTemplateId(messageTemplateId);
										approvalExecutionEO.setUserName(
												(String) appproverManagerList.get(0).get("manager_username"));
										approvalExecutionEO.setStatus("-");
										approvalExecutionEO.setType(type);
										approvalExecutionEO.setValidateKey(validateKey);
										approvalExecutionEO.setMessageText(messageText);
										approvalExecutionEO.setActivityExecutionId(currentActivityExecutionId);
										workflowStatusUpdater.saveApprovalDetails(approvalExecutionEO);

										// The notification reloads the context itself and mails
										// only the new manager row's address.
										this.sendApprovalNotification(approvalExecutionEO, index, userProfileVO);
										returnResponse = "Approved and waiting Manager approval";

									}

									// The caller's own approval is saved after escalation, so at
									// the moment of the count check it still counted as pending.
									workflowExecutionDAO.updateApprovalDetails(approvalExecutionId, status, comment,
											orgId);
								}
							} else {
								if (approvedListId.contains(approvalExecutionId)) {
									returnResponse = "Already Approved";
								} else {
									workflowExecutionDAO.updateApprovalDetails(approvalExecutionId, status, comment,
											orgId);
									resumeFlag = true;
									returnResponse = "Rejected Successfully";

								}
							}

						} else {
							returnResponse = "Already Rejected";
						}

					}

				}
				// Resumption passes approvalStatus as the only input, runs asynchronously, and
				// uses the part of the validate key before the first comma.
				if (resumeFlag) {
					HashMap<String, Object> inputParamMap = new HashMap<String, Object>();
					inputParamMap.put("approvalStatus", status);
					this.resumeProcess(workflowId, execId, inputParamMap, false, approvalValidateKey.split(",")[0],
							userProfileVO, index);
				}
			} else {
				// The remote engine makes the full decision, and its response is returned
				// unchanged.
				returnResponse = workflowEngineContract.approvalResume(execId, workflowId, approvalValidateKey,
						emailUserName, status, comment, index, userProfileVO, activityExecutionId);
			}

		} catch (Exception e) {
			// Errors are printed and not rethrown, so the caller receives whatever response was
			// set before the failure, which may be null.
			e.printStackTrace();
		}

		return returnResponse;
	}

	/**
	 * This method is used to send mail notification regarding approval
	 * 
	 * @param approvalExecutionEO - Approval Execution EO
	 * @param index               - index
	 * @param userProfileVO       - User Profile
	 */
	private void sendApprovalNotification(ApprovalExecutionEO approvalExecutionEO, int index,
			UserProfileVO userProfileVO) {
		EmailVO emailVO = null;
		List<String> toList = null;
		EmailNotificationContract emailNotification = null;
		ContextContract context = null;
		try {
			// EMAIL_USER_NAME is set on the loaded context to the new approver's user name before
			// it is handed to the notification task.
			context = this.getContextFromFile(approvalExecutionEO.getExecutionId(), userProfileVO);

			context.setAttribute("EMAIL_USER_NAME", approvalExecutionEO.getUserName());
			toList = new LinkedList<>();
			toList.add(approvalExecutionEO.getEmailId());

			emailVO = new EmailVO();
			// Replies go to the approver's own address, and the cc and bcc lists are always empty.
			emailVO.setReplyTo(approvalExecutionEO.getEmailId());
			emailVO.setSubject("Approval");
			emailVO.setToList(toList);
			emailVO.setCcList(new LinkedList<String>());
			emailVO.setBccList(new LinkedList<String>());

			// A positive template id sends a TEMPLATE message; zero or a negative id falls back to
			// the stored plain message text.
			if (approvalExecutionEO.getMessageTemplateId() > 0) {
				emailVO.setMessageTemplateId(approvalExecutionEO.getMessageTemplateId());
				emailVO.setMessageType("TEMPLATE");
			} else {
				emailVO.setMessageType("TEXT");
				emailVO.setMessageText(approvalExecutionEO.getMessageText());
			}
			emailNotification = new UserNotificationTask();
			emailNotification.sendMailNotification(context, emailVO, index);

		} catch (Exception exception) {
			// Failures are only printed, so escalation still reports 'waiting Manager approval'
			// even when no mail was sent.
			exception.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	@Override
	public String receiveResume(byte[] jsonBytes) throws Exception {

		JSONObject jsonObject = null;
		String jsonInput = "";
		int workflowId = 0;
		int execId = 0;
		int index = 0;
		int orgId = 0;
		int userId = 0;
		UserProfileVO userProfileVO = null;
		String returnResponse = "";
		ContextContract context = null;
		List<HashMap<String, Object>> receiveMapList = null;
		HashMap<String, Object> receiveMap = null;
		Entry<String, Object> param = null;
		HashMap<String, Object> inputMap = null;
		try {
			if (jsonBytes != null) {
				// The bytes are decoded with the platform default charset before being parsed as
				// JSON.
				jsonInput = new String(jsonBytes);
				jsonObject = new JSONObject(jsonInput);

				// globalId holds five colon-separated integers in this order: workflow id,
				// execution id, index, org id and user id, as in '12:345:0:1:7'. Fewer parts or
				// non-numeric parts throw, and the catch below swallows the error.
				String[] globalId = jsonObject.get("globalId").toString().split(":");
				workflowId = Integer.parseInt(globalId[0]);
				execId = Integer.parseInt(globalId[1]);
				index = Integer.parseInt(globalId[2]);
				orgId = Integer.parseInt(globalId[3]);
				userId = Integer.parseInt(globalId[4]);

				// A profile with only org and user id is enough for the context lookup and the
				// resume.
				userProfileVO = new UserProfileVO();
				userProfileVO.setOrgId(orgId);
				userProfileVO.setUserId(userId);

				context = this.getContextFromFile(execId, userProfileVO);
				// RECEIVEMAP_LIST holds one map per index, from JSON field name to variable name.
				// Each entry turns the JSON field's value into the input for the variable name
				// with @ removed; for example 'orderNo' mapped to '@order' gives input 'order',
				// which resumeProcess prefixes back to '@order'.
				receiveMapList = (List<HashMap<String, Object>>) context.getAttribute("RECEIVEMAP_LIST");
				receiveMap = receiveMapList.get(index);

				Iterator<Entry<String, Object>> params = receiveMap.entrySet().iterator();
				inputMap = new HashMap<>();
				while (params.hasNext()) {
					param = params.next();
					// JSONObject.get throws when a mapped field is absent, so every field named in
					// the receive map must be present in the payload.
					inputMap.put(((String) param.getValue()).replaceAll("@", ""),
							jsonObject.get(param.getKey()));
				}
				// The resume runs asynchronously, so 'Resumed' means the thread was submitted, not
				// that it finished.
				this.resumeProcess(workflowId, execId, inputMap, false, index, userProfileVO);

				returnResponse = "Resumed";
			}
		} catch (Exception e) {
			// Any failure returns an empty string instead of 'Resumed'; a null payload also
			// returns an empty string without doing any work.
			e.printStackTrace();
		}
		return returnResponse;
	}

	/**
	 * This method used to get the process object by process name and sprint
	 * 
	 * @param processName - Process Name
	 * @param orgId       - Organization Id
	 * @param sprintName  - Sprint Name
	 * @return - Process Object VO
	 * @throws AppException
	 */
	public ProcessVO getProcessObject(String processName, int orgId, String sprintName) throws AppException {
		ProcessVO processVO = null;
		WorkflowContract workflowContract = null;
		try {
			workflowContract = new Workflow();
			// The definition bytes are selected by name, org and sprint, and a new parser parses
			// them on each call; nothing is cached here.
			byte[] processObjectBytes = workflowContract.getProcessObjectBytes(processName, orgId, sprintName);
			WorkflowParser wfp = new WorkflowParser(processObjectBytes);
			processVO = wfp.parse();

			return processVO;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkFlowEngine", "getProcessObject", exception.getMessage(), exception);
		}
	}

	@Override
	public ProcessVO getProcessObject(int workflowId, int orgId) throws AppException {
		ProcessVO processVO = null;
		WorkflowContract workflowContract = null;
		try {
			workflowContract = new Workflow();
			// Lookup by numeric workflow id; start, both resume overloads, reProcess and the input
			// and output listings all use this overload.
			byte[] processObjectBytes = workflowContract.getProcessObjectBytes(workflowId, orgId);
			WorkflowParser wfp = new WorkflowParser(processObjectBytes);
			processVO = wfp.parse();
			return processVO;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkFlowEngine", "getProcessObject", exception.getMessage(), exception);
		}
	}

	/**
	 * This method used to get Process object by process name
	 * 
	 * @param processName - Process Name
	 * @param orgId       - Organization Id
	 * @return - Process Object VO
	 * @throws AppException
	 */
	public ProcessVO getProcessObject(String processName, int orgId) throws AppException {
		ProcessVO processVO = null;
		WorkflowContract workflowContract = null;
		try {
			workflowContract = new Workflow();
			// Same as the sprint overload but without a sprint selector; which stored version is
			// returned is left to Workflow.
			byte[] processObjectBytes = workflowContract.getProcessObjectBytes(processName, orgId);

			WorkflowParser wfp = new WorkflowParser(processObjectBytes);
			processVO = wfp.parse();

			return processVO;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkFlowEngine", "getProcessObject", exception.getMessage(), exception);
		}
	}

	/**
	 * This method used to get context object, from the in-memory context map or
	 * else from the serialized context file
	 * 
	 * @param executionId   - Execution Id
	 * @param userProfileVO - User Profile
	 * @return ContextContract Object
	 */
	private ContextContract getContextFromFile(int executionId, UserProfileVO userProfileVO) {
		ContextContract context = null;
		String filePath = "";
		byte[] fileContent = null;
		String contextKey = null;
		try {

			// The in-memory key joins org and execution id; for example org 1 and execution 345
			// give WF_WORKFLOWS_1_345. A live context found there is returned as is.
			contextKey = "WF_WORKFLOWS_" + userProfileVO.getOrgId() + "_" + executionId;
			context = (ContextContract) WfCoreConstants.CONTEXT_MAP.get(contextKey);

			if (context == null) {
				// Only on a miss is the serialized copy read, from
				// workflow/context/1_345_context.ser for the same example, through the org's file
				// configuration service.
				filePath = "workflow/context/" + userProfileVO.getOrgId() + "_" + executionId + "_context.ser";

				IConfigurationService service = (IConfigurationService) NodeContext
						.getContext(userProfileVO.getOrgId(), "file", userProfileVO.getUserId(), "configuration");

				fileContent = service.readFile(filePath);
				context = (ContextContract) SerializationUtils.deserialize(fileContent);

				System.out.println("Retrieved the context file");

			}
		} catch (Exception e) {
			// Errors are printed and null is returned, so callers fail on their first attribute
			// access.
			e.printStackTrace();
		}
		return context;
	}

	@Override
	public String getLog(int executionId, UserProfileVO userProfileVO) {

		String log = "";
		AppLogger workflowLogger = null;
		int orgId = userProfileVO.getOrgId();
		int userId = userProfileVO.getUserId();
		try {
			// The log name joins org, execution id and wf, such as 1_345_wf; the logger is closed
			// in finally, and a read failure yields an empty string.
			workflowLogger = AppLoggerFactory.getLogger(orgId, userId,
					orgId + "_" + executionId + "_" + "wf", null);
			log = workflowLogger.read();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (workflowLogger != null) {
				try {
					workflowLogger.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return log;
	}

	@Override
	public Map<String, VariableVO> getWorkflowUserInput(int workflowId, int orgId) throws AppException {
		ProcessVO processVO = null;
		Map<String, VariableVO> userInputMap = null;
		VariableVO variableVO = null;

		try {

			processVO = getProcessObject(workflowId, orgId);

			// A definition without a variable map returns null rather than an empty map.
			if (processVO.getVariableMap() != null) {

				userInputMap = new LinkedHashMap<>();

				Iterator<Entry<String, VariableVO>> iterator = processVO.getVariableMap().entrySet().iterator();

				while (iterator.hasNext()) {
					Entry<String, VariableVO> mapEntry = iterator.next();

					variableVO = processVO.getVariableMap().get(mapEntry.getKey());

					// Only variables flagged as parameters with type IN or IN_OUT are returned,
					// keyed by name without @, in the order the definition's map iterates, which
					// the LinkedHashMap keeps.
					if (variableVO.isParameter() && (variableVO.getType().equals(VariableTypeEnum.IN.toString())
							|| variableVO.getType().equals(VariableTypeEnum.IN_OUT.toString()))) {

						userInputMap.put(variableVO.getVariableName().replace("@", ""),
								variableVO);
					}

				}
			}

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "getWorkflowUserInput", exception.getMessage(), exception);
		}
		return userInputMap;
	}

	@Override
	public Map<String, VariableVO> getWorkflowUserOutput(int workflowId, int orgId) throws AppException {
		ProcessVO processVO = null;
		Map<String, VariableVO> userOutputMap = null;
		VariableVO variableVO = null;

		try {

			processVO = getProcessObject(workflowId, orgId);

			if (processVO.getVariableMap() != null) {

				userOutputMap = new LinkedHashMap<>();

				Iterator<Entry<String, VariableVO>> iterator = processVO.getVariableMap().entrySet().iterator();

				while (iterator.hasNext()) {
					Entry<String, VariableVO> mapEntry = iterator.next();
					variableVO = processVO.getVariableMap().get(mapEntry.getKey());
					// Only OUT parameters are listed; IN_OUT variables appear in the input listing
					// and not here.
					if (variableVO.isParameter() && variableVO.getType().equals(VariableTypeEnum.OUT.toString())) {
						userOutputMap.put(variableVO.getVariableName().replace("@", ""),
								variableVO);
					}
				}
			}

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "getWorkflowUserOutput", exception.getMessage(), exception);
		}
		return userOutputMap;
	}

	@Override
	public Map<String, String> getCurrentProcess(int executionId, int orgId) throws AppException {

		WorkflowExecutionDAO workflowExecutionDAO = null;
		WorkflowExecutionEO workflowExecutionEO = null;
		Map<String, String> currentProcessMap = new HashMap<>();
		List<String> activities = null;
		ActivityTypeEnum[] activitiesEnumArray = null;

		try {

			// The names of all ActivityTypeEnum constants form the filter for which activities
			// count as current.
			activitiesEnumArray = ActivityTypeEnum.values();
			activities = new ArrayList<>();

			for (int i = 0; i < activitiesEnumArray.length; i++) {
				activities.add(activitiesEnumArray[i].toString());
			}

			workflowExecutionDAO = new WorkflowExecutionDAO();
			workflowExecutionEO = workflowExecutionDAO.fetch(executionId, orgId);

			// A paused or finished execution yields one entry keyed by its status with an empty
			// value, such as PAUSED mapped to ''; any other status lists the running activities
			// instead.
			if (workflowExecutionEO.getStatus().equals("PAUSED")
					|| workflowExecutionEO.getStatus().equals("COMPLETED")
					|| workflowExecutionEO.getStatus().equals("STOPPED")
					|| workflowExecutionEO.getStatus().equals("ERROR")
					|| workflowExecutionEO.getStatus().equals("COMPLETED_WITH_WARNING")
					|| workflowExecutionEO.getStatus().equals("COMPLETED_WITH_ERROR_AND_WARNING")
					|| workflowExecutionEO.getStatus().equals("COMPLETED_WITH_ERROR")) {
				currentProcessMap.put(workflowExecutionEO.getStatus(), "");
			} else {

				// Each activity of a known type with status START or RESUMED is added as current
				// process mapped to activity flow id; a repeated current process keeps the last
				// flow id iterated.
				for (ActivityExecutionEO eo : workflowExecutionEO.getActivityExecutionSet()) {

					if (activities.contains(eo.getActivityType()) && (eo.getStatus().equals("START")
							|| eo.getStatus().equals("RESUMED"))) {

						currentProcessMap.put(eo.getCurrentProcess(), eo.getActivityFlowId());
					}

				}
			}

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "getCurrentProcess", exception.getMessage(), exception);
		}

		return currentProcessMap;

	}

	@Override
	public Map<String, Object> fetch(int parentWorkflowExecId, String objectSequence, String newIndex, int orgId,
			String activityFlowId, String processName) throws AppException, BusinessException {

		WorkflowExecutionDAO workflowExecutionDAO = null;
		List<Object> activityExecutionEOList = null;
		List<Object> activityExecutionVOList = null;
		SpringBeanUtils springBeanUtils = null;
		Map<String, Object> returnMap = null;
		ActivityExecutionVO activityExecutionVO = null;
		String currentActivityFlowId = "";
		String tempCurrProcess = "";
		String currProcess = "";
		int iterateCurrProcessCount = 0;
		String loopIndex = "";
		try {

			// With a process name, the first query passes an empty loop index; without one, it
			// filters by newIndex.
			if (processName != null && !processName.equals("")) {
				loopIndex = "";
			} else {
				loopIndex = newIndex;
			}

			workflowExecutionDAO = new WorkflowExecutionDAO();
			springBeanUtils = new SpringBeanUtils();
			returnMap = new LinkedHashMap<>();

			activityExecutionVOList = new ArrayList<>();

			activityExecutionEOList = workflowExecutionDAO.fetchActivity(parentWorkflowExecId, objectSequence, loopIndex,
					orgId, activityFlowId, processName);

			// An empty first result falls back to loop index '0' using the shorter query.
			if (activityExecutionEOList == null || activityExecutionEOList.size() == 0) {
				activityExecutionEOList = workflowExecutionDAO.fetchActivity(parentWorkflowExecId, objectSequence, "0",
						orgId);
			}

			if (activityExecutionEOList != null && activityExecutionEOList.size() > 0) {

				if (activityExecutionEOList.get(0) != null) {
					currentActivityFlowId = ((ActivityExecutionEO) activityExecutionEOList.get(0)).getActivityFlowId();

					if (currentActivityFlowId != null && currentActivityFlowId != "") {

						// If the first row's flow id differs from the requested activityFlowId,
						// the rows are fetched again by flow id and loop index alone.
						if (!activityFlowId.equals(currentActivityFlowId)) {
							activityExecutionEOList = workflowExecutionDAO.fetchActivity(parentWorkflowExecId,
									loopIndex, orgId, activityFlowId);
						}
					}
				}
			}

			// No rows after the fallbacks raises BusinessException WF8_002, which the first catch
			// rethrows unchanged rather than wrapping.
			if (activityExecutionEOList == null || activityExecutionEOList.size() == 0) {
				MessageVO messageVO = new MessageVO();
				messageVO.setType(MessageType.ERROR);
				messageVO.setCode("WF8_002");

				BusinessException businessException = new BusinessException();
				businessException.setMessageVO(messageVO);
				throw businessException;
			}

			// EO rows are copied into ActivityExecutionVO objects, and the first one decides the
			// branch below.
			activityExecutionVOList = springBeanUtils.populateEOListToVOList(activityExecutionEOList,
					activityExecutionVOList, new ActivityExecutionVO());

			activityExecutionVO = (ActivityExecutionVO) activityExecutionVOList.get(0);

			// With a process name and a loop index longer than three characters, the result
			// switches to every activity of the first row's current process at newIndex.
			if (processName != null && !processName.equals("") && activityExecutionVO.getLoopIndex().length() > 3) {
				activityExecutionVOList = new ArrayList<>();
				if (!activityExecutionVO.getCurrentProcess().equals(objectSequence)) {
					objectSequence = activityExecutionVO.getCurrentProcess();
				}

				activityExecutionEOList = workflowExecutionDAO.fetchProcessActivity(parentWorkflowExecId, objectSequence,
						orgId, newIndex);

				if (activityExecutionEOList == null || activityExecutionEOList.size() == 0) {
					MessageVO messageVO = new MessageVO();
					messageVO.setType(MessageType.ERROR);
					messageVO.setCode("WF8_002");

					BusinessException businessException = new BusinessException();
					businessException.setMessageVO(messageVO);
					throw businessException;
				}

				activityExecutionVOList = springBeanUtils.populateEOListToVOList(activityExecutionEOList,
						activityExecutionVOList, new ActivityExecutionVO());

				returnMap.put("activityList", activityExecutionVOList);

			} else {
				// The loop accepts the list only when its first rows, up to three, share one
				// current process. Traced: A,A,A,B passes, a single row A passes, while A,B or
				// A,A,B end with currProcess differing from tempCurrProcess.
				if (processName != null && !processName.equals("")) {

					for (int i = 0; i < activityExecutionVOList.size(); i++) {
						ActivityExecutionVO executionVO = (ActivityExecutionVO) activityExecutionVOList.get(i);
						currProcess = executionVO.getCurrentProcess();

						if (tempCurrProcess.equals("") || tempCurrProcess.equals(currProcess)) {
							if (iterateCurrProcessCount < 2) {
								tempCurrProcess = currProcess;
								iterateCurrProcessCount++;
							} else {
								break;
							}

						} else {
							break;
						}
					}

					if (currProcess.equals(tempCurrProcess)) {
						returnMap.put("activityList", activityExecutionVOList);
					} else {

						// On a mismatch the list is cleared just before the emptiness check, so
						// this branch ends in the WF8_002 error.
						activityExecutionEOList = null;

						if (activityExecutionEOList == null || activityExecutionEOList.size() == 0) {
							MessageVO messageVO = new MessageVO();
							messageVO.setType(MessageType.ERROR);
							messageVO.setCode("WF8_002");

							BusinessException businessException = new BusinessException();
							businessException.setMessageVO(messageVO);
							throw businessException;
						}

					}
				} else {
					// Without a process name the converted rows are returned as fetched.
					returnMap.put("activityList", activityExecutionVOList);
				}
			}

		} catch (BusinessException businessException) {
			throw businessException;
		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "fetch", exception.getMessage(), exception);
		}

		return returnMap;
	}

	@Override
	public void terminate(int executionId, String executionSeq, UserProfileVO userProfileVO) {

		WorkflowExecutionEO workflowExecutionEO = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		Session session = null;
		int orgId = userProfileVO.getOrgId();
		ContextContract context = null;
		try {
			// The session is opened for the org and closed in finally whether or not the update
			// succeeds.
			session = HibernateUtils.getHibernateSession(orgId);
			workflowExecutionDAO = new WorkflowExecutionDAO();

			// Retrieve Context DAta
			context = getContextFromFile(executionId, userProfileVO);

			// Retrieve WorkflowStatusUpdater
			workflowStatusUpdater = new WorkflowStatusUpdater(context);

			workflowExecutionEO = workflowExecutionDAO.fetch(executionId, orgId);

			// With no executionSeq, the execution row and every activity are set to TERMINATED;
			// with one, only matching activities change and the execution row keeps its status.
			if (executionSeq == null || executionSeq.equals("")) {
				workflowExecutionEO.setStatus("TERMINATED");
			}

			for (ActivityExecutionEO eo : workflowExecutionEO.getActivityExecutionSet()) {
				if (executionSeq != null && !executionSeq.equals("")) {

					// Longer current process ids match as descendants only when they start with
					// the sequence plus an underscore; for example sequence '2' terminates '2' and
					// '2_1' but not '21'.
					if (eo.getCurrentProcess().length() > executionSeq.length()) {
						if (eo.getCurrentProcess().startsWith(executionSeq + "_")) {
							eo.setStatus("TERMINATED");
						}
					} else {
						if (eo.getCurrentProcess().equals(executionSeq)) {
							eo.setStatus("TERMINATED");
						}
					}

				} else {
					eo.setStatus("TERMINATED");
				}

			}
			// The changed execution is merged and committed in one transaction before the updater
			// records TERMINATED.
			session.beginTransaction();
			session.merge(workflowExecutionEO);
			session.getTransaction().commit();

			// processComplete with TERMINATED runs in both modes, including when only one sequence
			// was terminated.
			workflowStatusUpdater.processComplete("TERMINATED");

		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that termination did not
			// happen.
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}

	}

	/**
	 * Builds a fresh WorkflowContext with every bookkeeping attribute the thread reads, then
	 * records the execution start to obtain EXEC_ID.
	 */
	public ContextContract contextGeneration(String executionMode, ContextContract context, int executableId,
			int callerExecutionId, String callerObjectType, int userId, int orgId, String publisherProcessFlowGUID)
			throws AppException {

		List<String> loopIndexList = null;
		List<Map<String, Object>> appIteratorMapList = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		int executionId = 0;
		Map<Integer, String> sequenceMap = null;
		Map<String, String> objectStatus = null;
		List<String> resumeList = null;
		Map<String, Integer> seriesIndex = null;

		try {

			context = new WorkflowContext();
			context.setAttribute("RECEIVEMAP_LIST", new ArrayList<HashMap<String, Object>>());
			context.setAttribute("WORKFLOW_ID", executableId);
			context.setAttribute("CALLER_EXECUTION_ID", callerExecutionId);
			context.setAttribute("CALLER_OBJECT_TYPE", callerObjectType);
			context.setAttribute("USER_ID", userId);
			context.setAttribute("ORG_ID", orgId);

			if (publisherProcessFlowGUID != null) {
				context.setAttribute("PUBLISHER_PROCESSFLOW_GUID", publisherProcessFlowGUID);
			}

			// Per-index structures start with one entry for index 0: LOOP_INDEX holds '0',
			// APP_ITERATOR_MAP and RESUME_PROCESS hold null, and SEQUENCE_MAP maps 0 to null; the
			// resume paths address these by the same index.
			loopIndexList = new ArrayList<>();
			loopIndexList.add("0");
			context.setAttribute("LOOP_INDEX", loopIndexList);
			context.setAttribute("PAUSED_LOOP_INDICES", new HashMap<Integer, String>());

			appIteratorMapList = new ArrayList<>();
			appIteratorMapList.add(null);
			context.setAttribute("APP_ITERATOR_MAP", appIteratorMapList);

			context.setAttribute("EXECUTION_MODE", executionMode);

			sequenceMap = new HashMap<>();
			sequenceMap.put(0, null);
			context.setAttribute("SEQUENCE_MAP", sequenceMap);

			resumeList = new ArrayList<>();
			resumeList.add(null);
			context.setAttribute("RESUME_PROCESS", resumeList);

			seriesIndex = new HashMap<String, Integer>();
			context.setAttribute("SERIES_INDEX", seriesIndex);

			// Zero origin and parent ids mark a top-level execution; generateReprocessContext
			// fills both from a parent instead.
			context.setAttribute("ORGIN_EXEC_ID", 0);

			context.setAttribute("PARENT_EXEC_ID", 0);

			// To update Execution Start and get the execution id
			workflowStatusUpdater = new WorkflowStatusUpdater(context);

			// processStart is called only after the attributes above are set, and it returns the
			// new execution id; OBJECT_STATUS is added afterwards.
			executionId = workflowStatusUpdater.processStart();
			context.setAttribute("EXEC_ID", executionId);

			objectStatus = new HashMap<String, String>();
			context.setAttribute("OBJECT_STATUS", objectStatus);

		} catch (Exception exception) {
			exception.printStackTrace();
			workflowStatusUpdater.processComplete("ERROR");
			throw new AppException("WorkflowEngine", "contextGeneration", exception.getMessage(), exception);
		}

		return context;

	}

	@Override
	public Map<String, String> getCurrentExecutionSequence(int workflowExecutionId, int executionId,
			UserProfileVO userProfileVO, String workflowLabel) throws AppException {

		Map<String, String> execDetail = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;

		try {

			execDetail = new HashMap<>();
			workflowExecutionDAO = new WorkflowExecutionDAO();
			// The empty map created above is replaced by the DAO result, and any DAO failure is
			// wrapped as AppException.
			execDetail = workflowExecutionDAO.getCurrentProcess(workflowExecutionId, executionId, userProfileVO,
					workflowLabel);

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "getCurrentExecutionSequence", exception.getMessage(), exception);
		}
		return execDetail;
	}

	public String getWorkflowStatus(int workflowExecutionId, int executionId, String workflowLabel, int orgId)
			throws AppException {

		WorkflowExecutionDAO workflowExecutionDAO = null;
		String status = "";
		try {

			workflowExecutionDAO = new WorkflowExecutionDAO();
			// The status string comes straight from the DAO lookup by both execution ids, label
			// and org.
			status = workflowExecutionDAO.fetch(workflowExecutionId, executionId, workflowLabel, orgId);

		} catch (Exception exception) {
			throw new AppException("WorkFlowEngine", "getWorkflowStatus", exception.getMessage(), exception);
		}
		return status;
	}

	/**
	 * Returns the engine of the node that owns the execution when it is not the
	 * current node, otherwise null.
	 */
	private WorkflowEngineContract checkSameNode(int execId, int orgId) {

		WorkflowEngineContract workflowEngineContract = null;
		WorkflowExecutionEO workflowExecutionEO = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		PfmNodeInfoVO pfmNodeInfoVO = null;
		try {

			workflowExecutionDAO = new WorkflowExecutionDAO();

			workflowExecutionEO = workflowExecutionDAO.fetch(execId, orgId);

			// A null or empty node id, or one equal to this node's BaseConstants.NODE_ID, leaves
			// the result null, so the caller handles the execution locally.
			if (workflowExecutionEO.getNodeId() != null && !workflowExecutionEO.getNodeId().equals("")) {

				if (!workflowExecutionEO.getNodeId().equals(BaseConstants.NODE_ID)) {

					pfmNodeInfoVO = new PfmNodeInfoHandler().getNodeInfo(workflowExecutionEO.getNodeId());

					// The remote engine is obtained from NodeContext under the name
					// workflowResumeProcess for the owning node's type.
					workflowEngineContract = (WorkflowEngineContract) NodeContext.getContext(pfmNodeInfoVO, orgId,
							pfmNodeInfoVO.getNodeType(), "workflowResumeProcess");

				}
			}

		} catch (Exception e) {
			// Any error also yields null, so the caller falls back to local handling.
			e.printStackTrace();
		}

		return workflowEngineContract;
	}

	@Override
	public ContextContract generateReprocessContext(int parentWorkflowExecId, ContextContract context,
			UserProfileVO userProfileVO) throws AppException {

		ContextContract parentContext = null;
		List<String> loopIndexList = null;
		List<Map<String, Object>> appIteratorMapList = null;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		int executionId = 0;
		Map<Integer, String> sequenceMap = null;
		Map<String, String> objectStatus = null;
		List<String> resumeList = null;
		Map<String, Integer> seriesIndex = null;

		try {

			// The child context mirrors contextGeneration, but with execution mode
			// INTF_PROCESS_FLOWS, no caller, and an empty publisher GUID.
			context = new WorkflowContext();
			context.setAttribute("RECEIVEMAP_LIST", new ArrayList<HashMap<String, Object>>());
			context.setAttribute("CALLER_EXECUTION_ID", 0);
			context.setAttribute("CALLER_OBJECT_TYPE", "");
			context.setAttribute("USER_ID", userProfileVO.getUserId());
			context.setAttribute("ORG_ID", userProfileVO.getOrgId());
			context.setAttribute("PUBLISHER_PROCESSFLOW_GUID", "");

			loopIndexList = new ArrayList<>();
			loopIndexList.add("0");
			context.setAttribute("LOOP_INDEX", loopIndexList);
			context.setAttribute("PAUSED_LOOP_INDICES", new HashMap<Integer, String>());

			appIteratorMapList = new ArrayList<>();
			appIteratorMapList.add(null);
			context.setAttribute("APP_ITERATOR_MAP", appIteratorMapList);

			context.setAttribute("EXECUTION_MODE", "INTF_PROCESS_FLOWS");

			sequenceMap = new HashMap<>();
			sequenceMap.put(0, null);
			context.setAttribute("SEQUENCE_MAP", sequenceMap);

			resumeList = new ArrayList<>();
			resumeList.add(null);
			context.setAttribute("RESUME_PROCESS", resumeList);

			seriesIndex = new HashMap<String, Integer>();
			context.setAttribute("SERIES_INDEX", seriesIndex);

			objectStatus = new HashMap<String, String>();
			context.setAttribute("OBJECT_STATUS", objectStatus);

			// The parent context, from memory or file, supplies variables, the optional deep-log
			// flag, the workflow id and the parent execution id.
			parentContext = this.getContextFromFile(parentWorkflowExecId, userProfileVO);

			context.setAttribute("VARIABLES", parentContext.getAttribute("VARIABLES"));
			if (parentContext.getAttribute("ENABLE_DEEP_LOG") != null)
				context.setAttribute("ENABLE_DEEP_LOG", parentContext.getAttribute("ENABLE_DEEP_LOG"));
			context.setAttribute("WORKFLOW_ID", parentContext.getAttribute("WORKFLOW_ID"));
			context.setAttribute("PARENT_EXEC_ID", parentContext.getAttribute("EXEC_ID"));

			String processflowName = parentContext.getAttribute("PROCESS_FLOW_NAME") == null ? ""
					: parentContext.getAttribute("PROCESS_FLOW_NAME").toString();
			context.setAttribute("PROCESS_FLOW_NAME", processflowName);
			// The origin id traces back to the first execution. Worked example: parent 50 with
			// origin 0 gives origin 50, and a child of that, parent 60 with origin 50, also gives
			// 50.
			int orginWorkflowExectionId = parentContext.getAttribute("ORGIN_EXEC_ID") == null ? 0
					: Integer.parseInt(parentContext.getAttribute("ORGIN_EXEC_ID").toString());

			if (orginWorkflowExectionId == 0) {
				context.setAttribute("ORGIN_EXEC_ID",
						parentContext.getAttribute("EXEC_ID"));
			} else {
				context.setAttribute("ORGIN_EXEC_ID", orginWorkflowExectionId);
			}

			// To update Execution Start and get the execution id
			workflowStatusUpdater = new WorkflowStatusUpdater(context);

			// As in contextGeneration, the start is recorded last, once all attributes the updater
			// may read are present.
			executionId = workflowStatusUpdater.processStart();
			context.setAttribute("EXEC_ID", executionId);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowEngine", "generateReprocessContext", e.getMessage(), e);
		}
		return context;

	}

	@Override
	public void reProcess(ContextContract context, int workflowId, int orgId, int executionId) throws AppException {
		WorkflowThread workFlowThread = null;
		ProcessVO processVO = null;
		VariableVO variableVO = null;
		Thread thread = null;
		Map<String, VariableVO> variableMap = null;
		try {

			// Fetch the Process
			processVO = this.getProcessObject(workflowId, orgId);

			// The variables come from the given context, and OBJECT_NAME is refreshed from the
			// workflow record before the run.
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
			context.setAttribute("OBJECT_NAME", new Workflow().fetch(workflowId, orgId).getPfmObjectName());

			// All three id variables are set to the passed executionId and must exist in the map,
			// or setValue throws NullPointerException, which is wrapped as AppException.
			variableVO = variableMap.get("@workflowExecutionId");
			variableVO.setValue(executionId);
			variableMap.put("@workflowExecutionId", variableVO);

			variableVO = variableMap.get("@callerExecutionId");
			variableVO.setValue(executionId);
			variableMap.put("@callerExecutionId", variableVO);

			variableVO = variableMap.get("@lastCallerExecutionId");
			variableVO.setValue(executionId);
			variableMap.put("@lastCallerExecutionId", variableVO);

			// Start the thread

			workFlowThread = new WorkflowThread(context, processVO);
			// Unlike startThreadProcess, a new plain Thread runs the work outside the platform
			// pool, and the method returns at once.
			thread = new Thread(workFlowThread);
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("WorkflowEngine", "reProcess", e.getMessage(), e);
		}

	}

	@Override
	public String userConfirmationResume(int execId, int workflowId, String objectSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfileVO) throws AppException {
		// Delegates with null inputs; the full method creates a new map before adding
		// confirmStatus when the answer is Y.
		return userConfirmationResume(execId, workflowId, objectSequence, emailUserName, status, comment, index,
				userProfileVO, null);
	}

}
