package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

import java.util.HashMap;
import java.util.Map;

/**
 * resumeProcess, approvalResume and userConfirmationResume each have two overloads. The last two
 * take the execution id before the workflow id, the reverse of resumeProcess.
 */
public interface WorkflowEngineContract {

	public Map<String, VariableVO> getWorkflowUserOutput(int workflowId, int orgId) throws AppException;

	public Map<String, VariableVO> getWorkflowUserInput(int workflowId, int orgId) throws AppException;

	/**
	 * The returned map is String to String.
	 */
	public Map<String, String> getCurrentProcess(int executionId, int orgId) throws AppException;

	/**
	 * This method returns execution status as Map object
	 * 
	 * @param parentWorkflowExecId
	 * @param objectSequence
	 * @param newIndex
	 * @param orgId
	 * @param activityFlowId
	 * @param processName
	 * @return Map
	 * @throws AppException
	 * @throws BusinessException
	 */

	public Map<String, Object> fetch(int parentWorkflowExecId, String objectSequence, String newIndex, int orgId,
			String activityFlowId, String processName) throws AppException, BusinessException;

	/**
	 * This method EXECUTES the workflow synchronously/asynchronously.
	 * 
	 * @param workflowId
	 * @param inputMap
	 * @param isSync
	 * @param callerExecutionId
	 * @param callerObjectType
	 * @param userProfile
	 * @return Map
	 * @throws AppException
	 */

	public Map<String, Object> startProcess(int workflowId, HashMap<String, Object> inputMap, boolean isSync,
			int callerExecutionId, String callerObjectType, UserProfileVO userProfile) throws AppException;

	/**
	 * This method resumes and EXECUTES the workflow.
	 * 
	 * @param workflowId
	 * @param executionId
	 * @param inputMap
	 * @param isSync
	 * @param index
	 * @param userProfile
	 * @return Map
	 * @throws AppException
	 */
	
	public Map<String, Object> resumeProcess(int workflowId, int executionId, HashMap<String, Object> inputMap,
			boolean isSync, int index, UserProfileVO userProfile) throws AppException;

	/**
	 * Takes the execution sequence as a String, and the index comes last, unlike the other
	 * resumeProcess overload.
	 */
	public Map<String, Object> resumeProcess(int workflowId, int executionId, HashMap<String, Object> inputMap,
			boolean isSync, String executionSequence, UserProfileVO userProfile, int index) throws AppException;

	/**
	 * Declares no checked exceptions, while userConfirmationResume declares AppException.
	 */
	public String approvalResume(int execId, int workflowId, String executionSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfile);

	public String userConfirmationResume(int execId, int workflowId, String executionSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfile) throws AppException;
	
	/**
	 * Same as the previous overload, plus a map of input parameters.
	 */
	public String userConfirmationResume(int execId, int workflowId, String executionSequence, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfile, HashMap<String, Object> inputParamMap) throws AppException;

	/**
	 * Same as the other approvalResume, plus a trailing String activityExecutionId.
	 */
	public String approvalResume(int execId, int workflowId, String approvalValidateKey, String emailUserName,
			String status, String comment, int index, UserProfileVO userProfile,String activityExecutionId);

	/**
	 * Declares no checked exception, so failures reach callers unchecked if at all.
	 */
	public void terminate(int executionId, String executionSeq, UserProfileVO userProfile);

	public ProcessVO getProcessObject(int workflowId, int orgId) throws AppException;

	/**
	 * This method returns process execution sequence Map
	 * 
	 * @param workflowExecutionId
	 * @param executionId
	 * @param userProfile
	 * @param workflowLabel
	 * @return Map
	 */
	
	public Map<String, String> getCurrentExecutionSequence(int workflowExecutionId, int executionId, UserProfileVO userProfile,
			String workflowLabel) throws AppException;

	/**
	 * This method returns workflow log
	 * 
	 * @param executionId
	 * @param userProfile
	 * @return workflow log string
	 * @throws AppException
	 */
	
	public String getLog(int executionId, UserProfileVO userProfile) throws AppException;
	
	/**
	 * Both takes and returns a ContextContract.
	 */
	public ContextContract generateReprocessContext(int parentWorkflowExecId, ContextContract contextObject, UserProfileVO userProfile) throws AppException;
	
	public void reProcess(ContextContract context, int workflowId, int orgId, int executionId) throws AppException;

	/**
	 * Declares the broad Exception type, so callers must catch everything.
	 */
	public String receiveResume(byte[] jsonBytes) throws Exception;
}
