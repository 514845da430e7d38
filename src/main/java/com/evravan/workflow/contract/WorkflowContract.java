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
	 * This method returns WorkflowVO based on workflowName and orgId
	 * 
	 * @param workflowName
	 * @param orgId
	 * @return WorkflowVO
	 * @throws AppException
	 */
	public WorkflowVO fetch(String workflowName, int orgId) throws AppException;

	/**
	 * This method returns WorkflowVO based on workflowName and sprintName using
	 * the given session
	 * 
	 * @param session
	 * @param workflowName
	 * @param sprintName
	 * @return WorkflowVO
	 * @throws AppException
	 */
	public WorkflowVO fetch(Session session, String workflowName, String sprintName) throws AppException;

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
	 * This method returns WorkflowVO based on workflowId and orgId
	 * 
	 * @param workflowId
	 * @param orgId
	 * @return WorkflowVO
	 * @throws AppException
	 */

	public WorkflowVO fetch(int workflowId, int orgId) throws AppException;

	/**
	 * This method save the workflowVO and return the workflowVO
	 * 
	 * @param workflowVO
	 * @param orgId
	 * @return WorkflowVO
	 * @throws AppException
	 * @throws BusinessException
	 */

	public WorkflowVO save(WorkflowVO workflowVO, int orgId)
			throws AppException, BusinessException;

	/**
	 * This method fetch the sub process variable map
	 * 
	 * @param workflowId
	 * @param orgId
	 * @return Map
	 * @throws AppException
	 */

	public Map<String, Map<String, VariableVO>> getWorkFlowSubProcessMap(int workflowId, int orgId)
			throws AppException;

	/**
	 * This method fetch approved user
	 * 
	 * @param executionId
	 * @param orgId
	 * @param sequenceNo
	 * @return List of user id
	 * @throws AppException
	 */

	public List<Object> getApprovedUsers(int executionId, int orgId, String sequenceNo) throws AppException;

	/**
	 * This method fetch group users
	 * 
	 * @param orgId
	 * @return Map
	 * @throws AppException
	 */
	public Map<Integer, List<String>> getGroupUsers(int orgId) throws AppException;

	/**
	 * This method fetch the REST receive map
	 * 
	 * @param url
	 * @param sessionId
	 * @param userProfile
	 * @return JSONObject
	 * @throws AppException
	 * @throws ClassNotFoundException
	 */
	public JSONObject getWorkFlowRestReceiveMap(String url, String sessionId, UserProfileVO userProfile)
			throws AppException, ClassNotFoundException;

	/**
	 * This method fetch SOAP data for workflow
	 * 
	 * @param wsdl
	 * @return JSONObject
	 * @throws AppException
	 */
	public JSONObject getWorkFlowSoapData(String wsdl) throws AppException;

	/**
	 * This method fetch xpath value return JsonObject
	 * 
	 * @param wsdl
	 * @param serviceName
	 * @param operationName
	 * @param portName
	 * @return JSONObject
	 * @throws AppException
	 */
	public JSONObject getXpathMap(String wsdl, String serviceName, String operationName, String portName) throws AppException;

	/**
	 * This method fetch user confirmed list
	 * 
	 * @param executionId
	 * @param orgId
	 * @param sequenceNo
	 * @return List
	 * @throws AppException
	 */
	public List<Object> getConfirmedUsers(int executionId, int orgId, String sequenceNo) throws AppException;

	/**
	 * This method save workflowVO and return workflowVO
	 * 
	 * @param workflowVO
	 * @param session
	 * @param orgId
	 * @return workflowVO
	 * @throws AppException
	 * @throws BusinessException
	 */

	public WorkflowVO save(WorkflowVO workflowVO, Session session, int orgId)
			throws AppException, BusinessException;

	/**
	 * This method return process object bytes of the workflow
	 * 
	 * @param workflowId
	 * @param orgId
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(int workflowId, int orgId) throws AppException;

	/**
	 * This method return boolean object to check workflow already exists
	 * 
	 * @param workflowVO
	 * @param orgId
	 * @return boolean
	 * @throws BusinessException
	 * @throws AppException
	 */

	public boolean doesWorkflowAlreadyExist(WorkflowVO workflowVO, int orgId)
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
	 * @param orgId
	 * @return List
	 * @throws AppException
	 */

	public List<Object> fetchAll(int userId, int orgId) throws AppException;

	/**
	 * This method returns list of workflows with privilages
	 * 
	 * @param userId
	 * @param orgId
	 * @param pfmObjectName
	 * @return List of Map
	 * @throws AppException
	 */

	public List<Map<?,?>> fetchAllWithPrivilages(int userId, int orgId, String pfmObjectName)
			throws AppException;

	/**
	 * This method returns process object for workflow.
	 * 
	 * @param workflowName
	 * @param orgId
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(String workflowName, int orgId) throws AppException;

	/**
	 * This method returns WorkflowVO of given workflow Name.
	 * 
	 * @param workflowName
	 * @param orgId
	 * @param sprintName
	 * @return WorkflowVO
	 * @throws AppException
	 */

	public WorkflowVO fetch(String workflowName, int orgId, String sprintName) throws AppException;

	/**
	 * This method returns process object bytes for workflow.
	 * 
	 * @param workflowName
	 * @param orgId
	 * @param sprintName
	 * @return byte[]
	 * @throws AppException
	 */

	public byte[] getProcessObjectBytes(String workflowName, int orgId, String sprintName) throws AppException;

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
	 * executionId comes before orgId. Both are ints, so the
	 * compiler will not catch a swapped call.
	 */
	public JSONObject fillCallerDetails(int executionId, int orgId) throws AppException;
	
	/**
	 * The sprint name arrives as a String. Note that "Dependant" is spelled differently
	 * from insertDependentActivity.
	 */
	public void updateDependantActivityVO(List<Map<String, Object>> dependantActivityList, int orgId, String sprintName) throws AppException;
	
	/**
	 * orgId precedes workflowId, and a swap compiles silently.
	 */
	public void insertDependentActivity(List<Map<String, Object>> dependantActivityList, int orgId, int workflowId) throws AppException;

	/**
	 * The template is filled from the context of the given workflow execution, if any. The result is
	 * returned as a String.
	 */
	public String getEmailTemplateDetails(int emailTemplateId, int workflowExecutionId, int index, UserProfileVO userProfile) throws AppException;

	/**
	 * Unlike the rest of this interface, this declares XML parsing and I/O exceptions rather than
	 * AppException. Four String parameters sit in a row, so argument order must be checked by
	 * hand; the user is named by emailUserName, a String, not by an int id.
	 */
	public String userConfirmationResume(int execId, int workflowId, String userConfirmationValidateKey, String emailUserName, String status, String comment, int index, UserProfileVO userProfile) throws IOException, SAXException, ParserConfigurationException;

	/**
	 * Has the same signature and exception set as userConfirmationResume. Swapped String arguments
	 * will compile.
	 */
	public String approvalResume(int execId, int workflowId, String approvalValidateKey, String emailUserName, String status, String comment, int index, UserProfileVO userProfile) throws IOException, SAXException, ParserConfigurationException;
	
	/**
	 * The record privileges are read for the object named by pfmObjectName.
	 */
	public WorkflowVO setDefaultValues(UserProfileVO userProfile, String pfmObjectName) throws AppException;
	
	/**
	 * Takes raw bytes; any decoding is left to the implementation.
	 */
	public String receiveResume(byte[] jsonBytes) throws AppException;
}
