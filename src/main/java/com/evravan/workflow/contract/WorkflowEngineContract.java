package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

import java.util.HashMap;
import java.util.Map;

/**
 * resumeProcess, approvalResume and userConfirmationResume each have overloads whose leading int
 * parameters mean different things.
 */
public interface WorkflowEngineContract {

	public Map<String, VariableVO> getWorkflowUserOutput(int workflowId, int userId) throws AppException;

	public Map<String, VariableVO> getWorkflowUserInput(int workflowId, int userId) throws AppException;

	/**
	 * The returned map is String to String.
	 */
	public Map<String, String> getCurrentProcess(int workflowId, int userId) throws AppException;

	/**
	 * This method returns execution status as Map object
	 * 
	 * @param workflowId
	 * @param workflowName
	 * @param type
	 * @param userId
	 * @param status
	 * @param comments
	 * @return Map
	 * @throws AppException
	 * @throws BusinessException
	 */

	public Map<String, Object> fetch(int workflowId, String workflowName, String type, int userId, String status,
			String comments) throws AppException, BusinessException;

	/**
	 * This method EXECUTES the workflow synchronously/asynchronously.
	 * 
	 * @param workflowId
	 * @param inputMap
	 * @param isSync
	 * @param userId
	 * @param comments
	 * @param userProfile
	 * @return Map
	 * @throws AppException
	 */

	public Map<String, Object> startProcess(int workflowId, HashMap<String, Object> inputMap, boolean isSync,
			int userId, String comments, UserProfileVO userProfile) throws AppException;

	/**
	 * This method resumes and EXECUTES the workflow.
	 * 
	 * @param workflowId
	 * @param processId
	 * @param inputMap
	 * @param isSync
	 * @param userId
	 * @param userProfile
	 * @return Map
	 * @throws AppException
	 */
	
	public Map<String, Object> resumeProcess(int workflowId, int processId, HashMap<String, Object> inputMap,
			boolean isSync, int userId, UserProfileVO userProfile) throws AppException;

	/**
	 * activityId comes first and workflowId last, unlike the other resumeProcess overload. Both
	 * begin with two ints, so a wrong overload can still compile.
	 */
	public Map<String, Object> resumeProcess(int activityId, int processId, HashMap<String, Object> inputMap,
			boolean isSync, String resumeType, UserProfileVO userProfile, int workflowId) throws AppException;

	/**
	 * Declares no checked exceptions, while userConfirmationResume declares AppException.
	 */
	public String approvalResume(int workflowId, int processId, String resumeInput, String pollOrComment,
			String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile);

	public String userConfirmationResume(int workflowId, int processId, String resumeInput, String pollOrComment,
			String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile) throws AppException;
	
	/**
	 * Same as the previous overload, plus a map passed as ibOutMap.
	 */
	public String userConfirmationResume(int workflowId, int processId, String resumeInput, String pollOrComment,
			String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile, HashMap<String, Object> ibOutMap) throws AppException;

	/**
	 * Same as the other approvalResume, plus a trailing String outParam.
	 */
	public String approvalResume(int workflowId, int processId, String resumeInput, String pollOrComment,
			String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile,String outParam);

	/**
	 * Declares no checked exception, so failures reach callers unchecked if at all.
	 */
	public void terminate(int workflowId, String reason, UserProfileVO userProfile);

	public ProcessVO getProcessObject(int processId, int workflowId) throws AppException;

	/**
	 * This method returns process execution sequence Map
	 * 
	 * @param workflowId
	 * @param processId
	 * @param userProfile
	 * @param comment
	 * @return Map
	 */
	
	public Map<String, String> getCurrentExecutionSequence(int workflowId, int processId, UserProfileVO userProfile,
			String comment) throws AppException;

	/**
	 * This method returns workflow log
	 * 
	 * @param processId
	 * @param userProfile
	 * @return workflow log string
	 * @throws AppException
	 */
	
	public String getLog(int processId, UserProfileVO userProfile) throws AppException;
	
	/**
	 * Both takes and returns a ContextContract.
	 */
	public ContextContract generateReprocessContext(int processId, ContextContract contextObject, UserProfileVO userProfile) throws AppException;
	
	public void reProcess(ContextContract context, int activityId, int processId, int workflowId) throws AppException;

	/**
	 * Declares the broad Exception type, so callers must catch everything.
	 */
	public String receiveResume(byte[] fileContent) throws Exception;
}
