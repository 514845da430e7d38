package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WorkflowVO;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.hibernate.Session;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Several overloads differ only by parameter type: fetch(String, int) looks up by name, while
 * fetch(int, int) looks up by id. An int literal always picks the id form. Methods taking a
 * Hibernate Session run against the caller's session.
 */
public interface WorkflowContract {

	/**
	 * This method returns WorkflowVO based on workflowName and version id
	 * 
	 * @param workflowName
	 * @param version
	 * @return WorkflowVO
	 * @throws AppException
	 */
	public WorkflowVO fetch(String workflowName, int version) throws AppException;

	/**
	 * This method returns WorkflowVO based on workflowName and comments using
	 * the given session
	 * 
	 * @param session
	 * @param workflowName
	 * @param comments
	 * @return WorkflowVO
	 * @throws AppException
	 */
	public WorkflowVO fetch(Session session, String workflowName, String comments) throws AppException;

	/**
	 * This method returns WorkflowVO based on workflowId
	 * 
	 * @param session
	 * @param workflowId
	 * @return WorkflowVO
	 * @throws AppException
	 */
	public WorkflowVO fetch(Session session, int workflowId) throws AppException;

	/**
	 * This method returns WorkflowVO based on workflowId and version
	 * 
	 * @param workflowId
	 * @param version
	 * @return WorkflowVO
	 * @throws AppException
	 */

	public WorkflowVO fetch(int workflowId, int version) throws AppException;

	/**
	 * This method save the workflowVO and return the workflowVO
	 * 
	 * @param workflowVO
	 * @param userId
	 * @return WorkflowVO
	 * @throws AppException
	 * @throws BusinessException
	 */

	public WorkflowVO save(WorkflowVO workflowVO, int userId)
			throws AppException, BusinessException;

	/**
	 * This method fetch the sub process variable map
	 * 
	 * @param workflowId
	 * @param processId
	 * @return Map
	 * @throws AppException
	 */

	public Map<String, Map<String, VariableVO>> getWorkFlowSubProcessMap(int workflowId, int processId)
			throws AppException;

	/**
	 * This method fetch approved user
	 * 
	 * @param workflowId
	 * @param processId
	 * @param processType
	 * @return List of user id
	 * @throws AppException
	 */

	public List<Object> getApprovedUsers(int workflowId, int processId, String processType) throws AppException;

	/**
	 * This method fetch group users
	 * 
	 * @param assignedToGroup
	 * @return Map
	 * @throws AppException
	 */
	public Map<Integer, List<String>> getGroupUsers(int assignedToGroup) throws AppException;

	/**
	 * This method fetch the REST receive map
	 * 
	 * @param xpath
	 * @param method
	 * @param userProfile
	 * @return JSONObject
	 * @throws AppException
	 * @throws ClassNotFoundException
	 */
	public JSONObject getWorkFlowRestReceiveMap(String xpath, String method, UserProfileVO userProfile)
			throws AppException, ClassNotFoundException;

	/**
	 * This method fetch SOAP data for workflow
	 * 
	 * @param baseDir
	 * @return JSONObject
	 * @throws AppException
	 */
	public JSONObject getWorkFlowSoapData(String baseDir) throws AppException;

	/**
	 * This method fetch xpath value return JsonObject
	 * 
	 * @param xpath
	 * @param type
	 * @param data
	 * @param url
	 * @return JSONObject
	 * @throws AppException
	 */
	public JSONObject getXpathMap(String xpath, String type, String data, String url) throws AppException;

	/**
	 * This method fetch user confirmed list
	 * 
	 * @param workflowId
	 * @param processId
	 * @param processType
	 * @return List
	 * @throws AppException
	 */
	public List<Object> getConfirmedUsers(int workflowId, int processId, String processType) throws AppException;

	/**
	 * This method save workflowVO and return workflowVO
	 * 
	 * @param workflowVO
	 * @param session
	 * @param userId
	 * @return workflowVO
	 * @throws AppException
	 * @throws BusinessException
	 */

	public WorkflowVO save(WorkflowVO workflowVO, Session session, int userId)
			throws AppException, BusinessException;

	/**
	 * This method return process object bytes of the workflow
	 * 
	 * @param workflowId
	 * @param version
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(int workflowId, int version) throws AppException;

	/**
	 * This method return boolean object to check workflow already exists
	 * 
	 * @param workflowVO
	 * @param userId
	 * @return boolean
	 * @throws BusinessException
	 * @throws AppException
	 */

	public boolean doesWorkflowAlreadyExist(WorkflowVO workflowVO, int userId)
			throws AppException, BusinessException;

	/**
	 * This method return list of users from user repository
	 * 
	 * @param orgId
	 * @return Object list
	 * @throws AppException
	 */

	public List<Object> fetchAllUsersWithPhoto(int orgId) throws AppException;

	/**
	 * This method returns list of workflows
	 * 
	 * @param userId
	 * @param privilageId
	 * @return List
	 * @throws AppException
	 */

	public List<Object> fetchAll(int userId, int privilageId) throws AppException;

	/**
	 * This method returns list of workflows with privilages
	 * 
	 * @param userId
	 * @param tenantId
	 * @param privilageId
	 * @return List of Map
	 * @throws AppException
	 */

	public List<Map<?,?>> fetchAllWithPrivilages(int userId, int tenantId, String privilageId)
			throws AppException;

	/**
	 * This method returns process object for workflow.
	 * 
	 * @param workflowName
	 * @param version
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(String workflowName, int version) throws AppException;

	/**
	 * This method returns WorkflowVO of given workflow Name.
	 * 
	 * @param workflowName
	 * @param version
	 * @param comments
	 * @return WorkflowVO
	 * @throws AppException
	 */

	public WorkflowVO fetch(String workflowName, int version, String comments) throws AppException;

	/**
	 * This method returns process object bytes for workflow.
	 * 
	 * @param workflowName
	 * @param version
	 * @param comments
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(String workflowName, int version, String comments) throws AppException;

	/**
	 * This method returns WorkflowVO of given workflow Name.
	 * 
	 * @param session
	 * @param workflowName
	 * @return WorkflowVO
	 * @throws AppException
	 */

	public WorkflowVO fetch(Session session, String workflowName) throws AppException;
	
	/**
	 * processId comes before workflowId here, the reverse of most methods. Both are ints, so the
	 * compiler will not catch a swapped call.
	 */
	public JSONObject fillCallerDetails(int processId, int workflowId) throws AppException;
	
	/**
	 * The VOs to update arrive as a single String. Note that "Dependant" is spelled differently
	 * from insertDependentActivity.
	 */
	public void updateDependantActivityVO(List<Map<String, Object>> actionOnActivity, int workflowId, String dependentVOs) throws AppException;
	
	/**
	 * As in fillCallerDetails, processId precedes workflowId, and a swap compiles silently.
	 */
	public void insertDependentActivity(List<Map<String, Object>> actionOnActivity, int processId, int workflowId) throws AppException;

	/**
	 * Both workflowId and version are needed to identify the template's workflow. The result is
	 * returned as a String.
	 */
	public String getEmailTemplateDetails(int workflowId, int version, int templateId, UserProfileVO userProfile) throws AppException;

	/**
	 * Unlike the rest of this interface, this declares XML parsing and I/O exceptions rather than
	 * AppException. Four String parameters sit in a row, so argument order must be checked by
	 * hand; submittedUserId is a String here, not an int.
	 */
	public String userConfirmationResume(int workflowId, int processId, String confirmedInput, String pollOrComment, String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile) throws IOException, SAXException, ParserConfigurationException;

	/**
	 * Has the same signature and exception set as userConfirmationResume. Swapped String arguments
	 * will compile.
	 */
	public String approvalResume(int workflowId, int processId, String approvedInput, String pollOrComment, String submittedUserId, String resumeType, int activityId, UserProfileVO userProfile) throws IOException, SAXException, ParserConfigurationException;
	
	/**
	 * The flag is passed as a String, not a boolean.
	 */
	public WorkflowVO setDefaultValues(UserProfileVO userProfile, String flagValue) throws AppException;
	
	/**
	 * Takes raw bytes; any decoding is left to the implementation.
	 */
	public String receiveResume(byte[] base64Data) throws AppException;
}
