/*
 * Reads and updates workflow execution records in one organization's database, chosen on each call
 * by orgId. Most methods open their own Hibernate session or JDBC connection and close it before
 * returning, so any entities they return are detached. A few methods instead work inside a
 * Session, Connection or PreparedStatement that the caller passes in. The caller keeps ownership
 * of that resource and of any transaction on it, and processStop and updateActivityStatus write
 * through such a session without committing. Approval and user-confirmation rows are found by
 * execution id plus a validate key compared ignoring case, and the update methods later answer
 * them and stamp a UTC respond time.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appscheduler.contract.JobExecutionStatusContract;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.type.AppTimestamp;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.StringUtils;
import com.evravan.core.enumeration.JobTypeEnum;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.entity.WorkflowExecutionEO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;

/**
 * Has no fields. Each call keeps its state in local variables and in its own session or
 * connection, unless the caller passes one in.
 */
public class WorkflowExecutionDAO {

	
	/**
	 * To get the email server details configured for the user's organization.
	 * @param userId
	 * @param orgId
	 * @return Map
	 */
	public Map<String, String> getDomainDetails(int userId, int orgId){
		// The query walks from the user to the organization profile and then to the email
		// connection that profile points at. A user whose organization has no linked email
		// connection therefore yields no row.
		StringBuffer query = new StringBuffer();
		List<Map<String, Object>> list = null;
		Map<String, Object> returnMap = null;
		Map<String, String> domainMap = null;
		SQLQuery sqlQuery = null;
		Session session = null;
		try{
			// Any failure, including failing to open the session, is printed and swallowed. The
			// caller then gets the map as built so far, normally empty, and cannot tell an error
			// apart from a missing configuration.
			session = HibernateUtils.getHibernateSession(orgId);
			domainMap = new LinkedHashMap<String, String>();
			query.append(" SELECT EMLCON.HOST AS \"HOST\", ");
			query.append(" EMLCON.PORT AS \"PORT\", ");
			query.append(" EMLCON.USERNAME AS  \"USERNAME\", ");
			query.append(" EMLCON.PASSWORD AS  \"PASSWORD\", ");
			query.append(" EMLCON.AUTHENTICATION AS \"AUTHENTICATION\", ");
			query.append(" EMLCON.COMMUNICATION_PROTOCOL AS \"COMMUNICATION_PROTOCOL\" ");
			query.append(" FROM COR_EMAIL_CONNECTIONS EMLCON ");
			query.append(" JOIN COR_ORGANIZATION_PROFILES ORGPROF ");
			query.append(" ON (EMLCON.APP_CONNECTION_ID = ORGPROF.EMAIL_CONNECTION_ID) ");
			query.append(" JOIN COR_USERS USR ");
			query.append(" ON ( USR.ORGANIZATION_ID = ORGPROF.ORGANIZATION_ID ) ");
			query.append(" WHERE USR.USER_ID = ? ");
			sqlQuery = session.createSQLQuery(query.toString());
			sqlQuery.setInteger(0, userId);
			// ALIAS_TO_ENTITY_MAP keys each row by the quoted aliases. The resulting keys are the
			// upper-case names HOST, PORT, USERNAME, PASSWORD, AUTHENTICATION and
			// COMMUNICATION_PROTOCOL.
			sqlQuery.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
			list = sqlQuery.list();
			// Only the first matching row is used, and each value is stored as its toString text
			// (a null column as null). No row leaves the map empty.
			if(list != null && list.size() > 0){
				returnMap = list.get(0);
				for(Map.Entry<String, Object> domainEntry : returnMap.entrySet()){
					domainMap.put(domainEntry.getKey(), domainEntry.getValue() == null ? null : domainEntry.getValue().toString());
				}
				return domainMap;
			}
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			if(session != null){
				session.close();
			}
		}
		return domainMap;
	}
	
	/**
	 * Returns every confirmation row of the execution whose validate key matches ignoring case.
	 * The list is empty when nothing matches, and any Hibernate failure is wrapped in AppException
	 * under this method's name.
	 */
	public List<UserConfirmationExecutionEO> fetchUserConfirmationUsers(final int execId, final String userConfirmationValidateKey, final int orgId) throws AppException {
		Session session = null;
		Criteria criteria = null;
		List<UserConfirmationExecutionEO> userConfirmationExecutionEOList = null;
		try{
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(UserConfirmationExecutionEO.class);
			criteria.add(Restrictions.and(
					Restrictions.eq("executionId", execId),
					Restrictions.eq("validateKey", userConfirmationValidateKey).ignoreCase()));
			userConfirmationExecutionEOList = criteria.list();
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "fetchUserConfirmationUsers",exception.getMessage() , exception);
		}finally{
			if(session != null){
				session.close();
			}			
		}
		return userConfirmationExecutionEOList;
	}
	
	/**
	 * Same lookup for approval rows, optionally narrowed to one activity execution. Results are
	 * sorted by approvalExecutionId ascending, so callers see approvers in a stable id order.
	 */
	public List<ApprovalExecutionEO> fetchApprovalDetails(final int execId, final String validateKey, final int orgId, final String activityExecutionId) throws AppException {
		Session session = null;
		Criteria criteria = null;
		List<ApprovalExecutionEO> approvalExecutionEOList = null;
		try{
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ApprovalExecutionEO.class);
			criteria.add(Restrictions.and(
					Restrictions.eq("executionId", execId),
					Restrictions.eq("validateKey", validateKey).ignoreCase()));
			
			// An empty activityExecutionId leaves this filter off, so the approvals of every
			// activity in the execution are returned.
			if(!StringUtils.isEmpty(activityExecutionId)) {
				criteria.add(Restrictions.eq("activityExecutionId", activityExecutionId));
			}
			criteria.addOrder(Order.asc("approvalExecutionId"));
			approvalExecutionEOList = criteria.list();
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "fetchApprovalDetails",exception.getMessage() , exception);
		}finally{
			if(session != null){
				session.close();
			}			
		}
		return approvalExecutionEOList;
	}
	
	/**
	 * update the status for the user confirmation users
	 * @param userConfirmationExecutionId
	 * @param status action status from the user
	 * @return
	 * @throws AppException
	 */
	public boolean updateUserConfirmation(int userConfirmationExecutionId, String status, String comment, int orgId) throws AppException{
		// Runs a native UPDATE in its own transaction and returns true whenever the statement ran
		// without error, even if no row had that id. Failures surface as AppException, so this
		// method never returns false.
		boolean isUpdated = false;
		StringBuffer updateQuery = null;
		Session session = null;
		Transaction transaction = null;
		Query sqlQuery = null;
		try{
			updateQuery = new StringBuffer();
			session = HibernateUtils.getHibernateSession(orgId);
			// Hibernate native query parameters are zero-based, unlike the JDBC statements further
			// down, which start at 1.
			transaction = session.beginTransaction(); 
			updateQuery.append(" UPDATE ");
			updateQuery.append(" WF_USER_CONFIRM_EXECUTIONS ");
			updateQuery.append(" SET ");
			updateQuery.append(" STATUS = ? ");
			updateQuery.append(" ,COMMENTS = ? ");
			updateQuery.append(" ,RESPOND_TIME = ? ");
			updateQuery.append(" WHERE USER_CONFIRM_EXECUTION_ID = ? ");
			sqlQuery = session.createSQLQuery(updateQuery.toString()); 
			sqlQuery.setString(0, status);
			sqlQuery.setString(1, comment);
			// RESPOND_TIME receives the current UTC time from DateUtilities as a long number, not
			// as a SQL timestamp value.
			sqlQuery.setLong(2, DateUtilities.getCurrentTimeAsUTC());
			sqlQuery.setInteger(3, userConfirmationExecutionId);
			sqlQuery.executeUpdate(); 
			transaction.commit(); 
			session.flush();
			isUpdated = true;
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "updateUserConfirmation",exception.getMessage() , exception);
		}finally{
			if(session != null){
				session.close();
			}			
		}
		return isUpdated;
	}
	
	
	/**
	 * Does the same as updateUserConfirmation, but on WF_APPROVAL_EXECUTIONS keyed by
	 * APPROVAL_EXECUTION_ID. Values are bound with setParameter, so Hibernate infers each SQL type
	 * from the Java value.
	 */
	public boolean updateApprovalDetails(int approvalExecutionId, String status, String comment, int orgId) throws AppException{
		boolean isUpdated = false;
		StringBuffer updateQuery = null;
		Session session = null;
		Transaction transaction = null;
		Query sqlQuery = null;
		try{
			updateQuery = new StringBuffer();
			session = HibernateUtils.getHibernateSession(orgId);
			transaction = session.beginTransaction();
			updateQuery.append(" UPDATE ");
			updateQuery.append(" WF_APPROVAL_EXECUTIONS ");
			updateQuery.append(" SET ");
			updateQuery.append(" STATUS = ? ");
			updateQuery.append(" ,COMMENTS = ? ");
			updateQuery.append(" ,RESPOND_TIME = ? ");
			updateQuery.append(" WHERE APPROVAL_EXECUTION_ID = ? ");
			sqlQuery = session.createSQLQuery(updateQuery.toString());
			sqlQuery.setParameter(0, status);
			sqlQuery.setParameter(1, comment);
			sqlQuery.setParameter(2, DateUtilities.getCurrentTimeAsUTC());
			sqlQuery.setParameter(3, approvalExecutionId);
			sqlQuery.executeUpdate();
			transaction.commit();
			session.flush();
			isUpdated = true;
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "updateApprovalDetails",exception.getMessage() , exception);
		}finally{
			if(session != null){
				session.close();
			}
		}
		return isUpdated;
	}
	
	/**
	 * Loads one execution by id and returns null when absent. If more than one row matches,
	 * uniqueResult throws, and that is rethrown as AppException.
	 */
	public WorkflowExecutionEO fetch(int executionId, int orgId) throws AppException {
		Session session = null;
		WorkflowExecutionEO workflowExecutionEO = null;
		Criteria criteria = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(WorkflowExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			workflowExecutionEO = (WorkflowExecutionEO) criteria.uniqueResult();
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetch", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				// Clearing before closing detaches everything the session loaded, so the returned
				// entity is used without a live session.
				session.clear();
				session.close();
			}
		}
		return workflowExecutionEO;
	}

	/**
	 * Reports whether the named activity of this execution and object execution is paused. The
	 * WHERE clause already requires STATUS = 'PAUSED', so the result is either that stored status
	 * or the empty string when nothing matches. If several rows match, the loop keeps the last one
	 * read.
	 */
	public String fetch(int executionId, int objectExecutionId, String activityName, int orgId) throws AppException {
		StringBuffer query = null;		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String status = "";
		try{		
			query = new StringBuffer();
			query.append(" SELECT STATUS AS \"STATUS\" ");
			query.append(" FROM WF_ACTIVITY_EXECUTIONS WHERE EXECUTION_ID = ? ");
			query.append(" AND OBJECT_EXECUTION_ID = ? AND STATUS = ? ");
			query.append(" AND ACTIVITY_NAME = ? ");
			connection = DatabaseUtilities.getDBConnection(orgId);
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, executionId);
			preparedStatement.setInt(2, objectExecutionId);
			preparedStatement.setString(3, "PAUSED");
			preparedStatement.setString(4, activityName);
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				status = resultSet.getString("STATUS");
			}
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "fetch",exception.getMessage(),exception);
		}finally{
			try {
				// A failure while closing is rethrown as well. An exception thrown here replaces
				// any exception already leaving the try block.
				DatabaseUtilities.close(connection,preparedStatement,resultSet);
			} catch (SQLException exception) {
				throw new AppException("WorkflowExecutionDAO", "fetch",exception.getMessage(), exception);
			}					
		}
		return status;
	}
	
	/**
	 * Looks up an execution by its GUID property. It returns null when there is no match and
	 * throws AppException when several rows share the value.
	 */
	public WorkflowExecutionEO fetch(String guId, int orgId) throws AppException{
		Session session = null;
		WorkflowExecutionEO workflowExecutionEO = null;
		Criteria criteria = null;
		try{
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(WorkflowExecutionEO.class);
			criteria.add(Restrictions.eq("GUID", guId));
			workflowExecutionEO = (WorkflowExecutionEO) criteria.uniqueResult();
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "fetch",exception.getMessage(),exception);
		}finally{
			if(session != null){
				session.close();
			}
		}
		return workflowExecutionEO;
	}
	
	/**
	 * Finds activity executions of one process in start-time order. If the currentProcess lookup
	 * returns nothing, the method retries with the same execution and loop filter but matches
	 * activityFlowId instead, so either key can locate the activities. For example, loopIndex "3"
	 * adds loopIndex = "3", while null, "" or "0" add no loop filter and so return every
	 * iteration.
	 */
	public List<Object> fetchActivity(int executionId, String currentProcess, String loopIndex, int orgId, String activityFlowId, String flowName) throws AppException {
		Session session = null;
		List<Object> activityExecutionEOList = null;
		Criteria criteria = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ActivityExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			criteria.add(Restrictions.eq("currentProcess", currentProcess));
			if ((loopIndex != null && !loopIndex.equals("")) && (!loopIndex.equals("0"))) {
				criteria.add(Restrictions.eq("loopIndex", loopIndex));
			}
			criteria.addOrder(Order.asc("startTime"));
			activityExecutionEOList = criteria.list();
			// The empty then-branch keeps the first result. Only a null or empty list triggers the
			// fallback query below.
			if(activityExecutionEOList != null && (activityExecutionEOList.size() != 0)) {
			} else {
				// A fresh Criteria is built because the first one still carries the currentProcess
				// restriction, which the fallback must not apply.
				criteria = session.createCriteria(ActivityExecutionEO.class);
				criteria.add(Restrictions.eq("executionId", executionId));
				criteria.add(Restrictions.eq("activityFlowId", activityFlowId));
				if ((loopIndex != null && !loopIndex.equals("")) && (!loopIndex.equals("0"))) {
					criteria.add(Restrictions.eq("loopIndex", loopIndex));
				}
				criteria.addOrder(Order.asc("startTime"));
				activityExecutionEOList = criteria.list();
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetchActivity", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return activityExecutionEOList;
	}
	
	/**
	 * Unlike the six-argument overload, this one treats "0" as a real loop value to filter on and
	 * has no activityFlowId fallback. Results are ordered by loopIndex rather than by start time.
	 */
	public List<Object> fetchActivity(int executionId, String currentProcess, String loopIndex, int orgId) throws AppException {
		Session session = null;
		List<Object> activityExecutionEOList = null;
		Criteria criteria = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ActivityExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			criteria.add(Restrictions.eq("currentProcess", currentProcess));
			if ((loopIndex != null && !loopIndex.equals(""))) {
				criteria.add(Restrictions.eq("loopIndex", loopIndex));
			}
			criteria.addOrder(Order.asc("loopIndex"));
			activityExecutionEOList = criteria.list();			
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetchActivity", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return activityExecutionEOList;
	}
	
/**
 * Looks up by activityFlowId alone, without the currentProcess step. loopIndex must not be null,
 * because equals is called on it directly; a null fails inside the try block and surfaces as
 * AppException. As before, "" or "0" mean all loop iterations.
 */
public List<Object> fetchActivity(int executionId, String loopIndex, int orgId, String activityFlowId) throws AppException {
		
		Session session = null;
		List<Object> activityExecutionEOList = null;
		Criteria criteria = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ActivityExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			criteria.add(Restrictions.eq("activityFlowId", activityFlowId));
			if (!loopIndex.equals("") && (!loopIndex.equals("0"))) {
				criteria.add(Restrictions.eq("loopIndex", loopIndex));
			}
			criteria.addOrder(Order.asc("loopIndex"));
			activityExecutionEOList = criteria.list();
			
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetchActivity", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return activityExecutionEOList;
	}
	
	/**
	 * Returns the single approval row of one user for this execution and key. It returns null when
	 * the user has no such row and throws AppException when the same user appears twice for the
	 * key.
	 */
	public ApprovalExecutionEO fetchApprovalExecutionEO(final int execId, final String approvalValidateKey, final int userId, final int orgId) throws AppException{
		Session session = null;
		Criteria criteria = null;
		ApprovalExecutionEO approvalExecutionEO = null;
		try{
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ApprovalExecutionEO.class);
			criteria.add(Restrictions.and(Restrictions.eq("executionId", execId),
				Restrictions.eq("validateKey", approvalValidateKey).ignoreCase(),
				Restrictions.eq("userId", userId)));
			approvalExecutionEO = (ApprovalExecutionEO)criteria.uniqueResult();
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "fetchApprovalExecutionEO",exception.getMessage(),exception);
		}finally{
			if(session != null){
				session.close();
			}
		}
		return approvalExecutionEO;	
	}
	
	/**
	 * To verify whether a run was already running for same ProcessFlow and created by same user.
	 * @param connection
	 * @param workflowId
	 * @param executedBy
	 * @return boolean
	 * @throws AppException
	 */
	public boolean doesProcessFlowAlreadyRunningByUser(Connection connection, int workflowId, int executedBy) throws AppException{
		// Any row in START, PAUSED or RESUME for this workflow and user counts as running. The
		// answer is therefore just whether the first call to next() finds a row.
		StringBuffer query = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		boolean doesProcessFlowRunningByUser = false;
		try{
			query = new StringBuffer();
			query.append(" SELECT STATUS ");
			query.append(" FROM WF_EXECUTIONS ");
			query.append(" WHERE STATUS in ('START', 'PAUSED', 'RESUME') ");
			query.append(" AND WORKFLOW_ID=?");
			query.append(" AND  EXECUTED_BY=?");
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, workflowId);
			preparedStatement.setInt(2, executedBy);
			resultSet = preparedStatement.executeQuery();
			doesProcessFlowRunningByUser = resultSet.next();
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "doesProcessFlowAlreadyRunningByUser", exception.getMessage() , exception);
		}finally{
			try {
				// Null is passed for the connection, so only the statement and result set are
				// closed. The connection belongs to the caller, who may still be using it.
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (Exception exception) {
				throw new AppException("WorkflowExecutionDAO", "doesProcessFlowAlreadyRunningByUser", exception.getMessage() , exception);
			}
		}
		return doesProcessFlowRunningByUser;
	}
	
	public List<Map<String, String>> fetchStopNodeDetails(int orgId) throws AppException {
		List<Map<String, String>> stopNodeDetails = null;
		Session session = null;
		SQLQuery sqlQuery = null;
		try {
			// This ArrayList is replaced by the query result, which is an empty list rather than
			// null when the table has no rows.
			stopNodeDetails = new ArrayList<Map<String, String>>();
			String query = "SELECT BEAN_ID AS \"BEAN_ID\", APP_SHORT_CODE AS \"APP_SHORT_CODE\" FROM WF_STOP_CONSTANT_NODES";
			session = HibernateUtils.getHibernateSession(orgId);
			sqlQuery = session.createSQLQuery(query);
			// Each element is a map keyed by the aliases BEAN_ID and APP_SHORT_CODE.
			sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			stopNodeDetails = sqlQuery.list();
		} catch(SQLException e) {
			throw new AppException("WorkflowExecutionDAO", "fetchStopNodeDetails", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetchStopNodeDetails",exception.getMessage(),exception);
		} finally {
			if(session != null){
				session.close();
			}
		}
		return stopNodeDetails;
	}

	/**
	 * Stamps the current UTC time as the execution's end and merges the entity into the caller's
	 * session. Nothing is flushed or committed here, so the change persists only when the caller
	 * commits. When the execution was started by the scheduler, the scheduler job identified by
	 * callerExecutionId is then told it STOPPED.
	 */
	public void processStop(WorkflowExecutionEO executionEO, Session session, UserProfileVO userProfileVO) throws AppException {
		int callerExecutionId = 0;
		try{
			executionEO.setEndTime(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			session.merge(executionEO);
			callerExecutionId = executionEO.getCallerExecutionId();
			// Calling equals on the constant first lets a null caller object type simply skip the
			// scheduler update.
			if ("SCHEDULER".equals(executionEO.getCallerObjectType())) {
				updateSchedulerStatus(JobTypeEnum.STOPPED, null, userProfileVO, callerExecutionId);
			}
		}catch(Exception exception){
			exception.printStackTrace();
			throw new AppException("ProcessFlowExecutionDAO", "processTerminate", exception.getMessage(), exception);
		}
	}
	
	/**
	 * Obtains the scheduler's JobExecutionStatusContract through NodeContext for the "SCH"
	 * application and sends a status update for job callerExecutionId. Progress text is set only
	 * when an activity is given, as activityName_status, for example "Approve_PAUSED". processStop
	 * passes no activity. Any failure is printed and swallowed, so the scheduler update does not
	 * abort the stop that was already merged.
	 */
	private void updateSchedulerStatus(JobTypeEnum jobStatus, ActivityExecutionEO activityExecutionEO, UserProfileVO userProfileVO, int callerExecutionId) throws ClassNotFoundException, AppException {
		JobExecutionStatusContract jobExecutionStatusContract = null;
		JobExecutionStatusVO jobExecutionStatusVO = null;
		try {
			jobExecutionStatusContract = (JobExecutionStatusContract) NodeContext.getContext(userProfileVO.getOrgId(), "SCH", userProfileVO.getUserId(), "jobExecutionStatusContract", callerExecutionId);
			jobExecutionStatusVO = new JobExecutionStatusVO();
			jobExecutionStatusVO.setUserProfileVO(userProfileVO);
			jobExecutionStatusVO.setJobExecutionId(callerExecutionId);
			jobExecutionStatusVO.setExecutionStatus(jobStatus);
			if(activityExecutionEO != null) {
				// String.valueOf turns a null activity name into the text "null", so the progress
				// text is still built.
				jobExecutionStatusVO.setProgressStatus(new StringBuilder(String.valueOf(activityExecutionEO.getActivityName())).append("_").append(activityExecutionEO.getStatus()).toString());
			}
			jobExecutionStatusContract.updateJobStatus(callerExecutionId, userProfileVO, jobExecutionStatusVO, false);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Sets every PAUSED activity of the execution to STOPPED through the caller's session. The
	 * update therefore takes part in the caller's transaction and is committed or rolled back with
	 * it.
	 */
	public void updateActivityStatus(Session session, int executionId, int orgId) throws AppException {
		StringBuffer query = null;
		SQLQuery sqlQuery = null;
		try {
			query = new StringBuffer();
			query.append("UPDATE WF_ACTIVITY_EXECUTIONS SET STATUS ='STOPPED' WHERE EXECUTION_ID= ? AND STATUS=? ");
			sqlQuery = session.createSQLQuery(query.toString());
			sqlQuery.setParameter(0, executionId);
			sqlQuery.setString(1, "PAUSED");
			sqlQuery.executeUpdate();
		} catch(Exception exception) {
			throw new AppException(getClass().getName(), "updateActivityStatus", exception.getMessage(), exception);
		}
	}

	/**
	 * Executes a statement the caller has already prepared and bound. It returns column 1 of the
	 * first row, or null when there is no row.
	 */
	public String getProcessFlowStatus(PreparedStatement preparedStatement) throws AppException {
		String status = null;
		ResultSet resultSet = null;
		try {
			resultSet = preparedStatement.executeQuery();
			if(resultSet.next()){
				status = resultSet.getString(1);
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getProcessFlowStatus", exception.getMessage(), exception);
		} finally {
			try {
				// Only the result set is closed here. The statement and its connection stay with
				// the caller, who may execute the statement again.
				DatabaseUtilities.close(null, null, resultSet);
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * Closes out the still-open approvals of one execution and validate key. Only rows whose
	 * STATUS is still "-" receive the new status, comment and respond time, so approvals that
	 * already hold another status keep it. It returns true whenever the UPDATE ran without error.
	 */
	public boolean updateClosedStatus(int executionId, String status, String comment, int orgId, String activityExecutionId, String approvalValidateKey) throws AppException{
		boolean isUpdated = false;
		StringBuffer updateQuery = null;
		Session session = null;
		Transaction transaction = null;
		Query sqlQuery = null;
		try{
			updateQuery = new StringBuffer();
			session = HibernateUtils.getHibernateSession(orgId);
			transaction = session.beginTransaction();
			updateQuery.append(" UPDATE ");
			updateQuery.append(" WF_APPROVAL_EXECUTIONS ");
			updateQuery.append(" SET ");
			updateQuery.append(" STATUS = ? ");
			updateQuery.append(" ,COMMENTS = ? ");
			updateQuery.append(" ,RESPOND_TIME = ? ");
			updateQuery.append(" WHERE EXECUTION_ID = ? AND STATUS = ? ");
			// VALIDATE_KEY is compared ignoring case, like the matches in fetchApprovalDetails and
			// fetchApprovalExecutionEO.
			updateQuery.append(" AND UPPER(VALIDATE_KEY) = UPPER(?) ");
			
			// The optional activity clause adds a seventh placeholder. The same test is repeated
			// when binding, so placeholders and bound values stay in step. For example, with
			// activityExecutionId "42" parameters 0 to 6 are bound, and with "" only 0 to 5.
			if(activityExecutionId != null && !activityExecutionId.equals("")){
				updateQuery.append(" AND ACTIVITY_EXECUTION_ID = ? ");
			}
			
			sqlQuery = session.createSQLQuery(updateQuery.toString());
			sqlQuery.setString(0, status);
			sqlQuery.setString(1, comment);
			sqlQuery.setLong(2, DateUtilities.getCurrentTimeAsUTC());
			sqlQuery.setInteger(3, executionId);
			// Index 4 is the STATUS = ? in the WHERE clause and is fixed to "-". It is separate
			// from the new status bound at index 0.
			sqlQuery.setString(4, "-");
			sqlQuery.setString(5, approvalValidateKey);
			
			if(activityExecutionId != null && !activityExecutionId.equals("")){
				sqlQuery.setString(6, activityExecutionId);
			}
			
			sqlQuery.executeUpdate();
			transaction.commit();
			session.flush();
			isUpdated = true;
		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "updateApprovalDetails",exception.getMessage() , exception);
		}finally{
			if(session != null){
				session.close();
			}
		}
		return isUpdated;
	}
	
	
	/**
	 * return the first element sequence id which is to run now
	 * @param executionId
	 * @param orgId
	 * @param executionSeqId
	 * @param loopIndex
	 * @return
	 * @throws AppException
	 */
	public Map<String, String> fetchFirstElementSequence(int executionId, int orgId, String executionSeqId, String loopIndex) throws AppException{
		// Finds the earliest-started activity execution of a run, optionally restricted to a
		// CURR_PROCESS pattern and a loop index. It returns that row's CURR_PROCESS,
		// ACTIVITY_FLOW_ID and LOOP_INDEX under the keys seqId, flowId and loopIndex.
		String seqId = null;
		StringBuffer query = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Connection connection = null;
		String dbType = null;
		String flowId = null;
		Map<String, String> returnMap = null;
		try{
			query = new StringBuffer();
			returnMap = new HashMap<>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			dbType = DatabaseUtilities.getDBType();			
			// Limiting to one row differs by database. PostgreSQL takes LIMIT 1 after ORDER BY,
			// while Oracle must sort in a subquery first because ROWNUM is assigned before ORDER
			// BY applies. No SQL text is built for any other database type.
			if(dbType.equals("POSTGRES")){				
				query.append(" SELECT CURR_PROCESS AS \"SEQID\" ,ACTIVITY_FLOW_ID AS \"FLOWID\", LOOP_INDEX AS \"LOOP_INDEX\" FROM WF_ACTIVITY_EXECUTIONS ");
				// executionId is appended as a number rather than bound, so the optional pair
				// below are the only placeholders.
				query.append(" WHERE EXECUTION_ID = "+executionId+" ");
				// executionSeqId must not be null; "" or the text "undefined" skip this filter.
				// CURR_PROCESS is compared with LIKE, so a caller may pass % or _ wildcards in
				// executionSeqId.
				if(!(executionSeqId.equals("") || executionSeqId.equals("undefined"))){
					query.append("AND  CURR_PROCESS LIKE ? AND  LOOP_INDEX = ? ");
				}
				query.append(" ORDER BY START_TIME LIMIT 1");

			}else if(dbType.equals("ORACLE")){
				query.append(" SELECT * FROM ( SELECT CURR_PROCESS AS \"SEQID\" ,ACTIVITY_FLOW_ID AS \"FLOWID\", LOOP_INDEX AS \"LOOP_INDEX\" FROM WF_ACTIVITY_EXECUTIONS ");
				query.append(" WHERE EXECUTION_ID = "+executionId+" ");
				if(!(executionSeqId.equals("") || executionSeqId.equals("undefined"))){
					query.append("AND  CURR_PROCESS LIKE ? AND  LOOP_INDEX = ? ");
				}
				query.append("ORDER BY START_TIME ) WHERE ROWNUM = 1");

			}

			preparedStatement = connection.prepareStatement(query.toString());
			// Binding repeats the test used when building the SQL, so the two placeholders exist
			// exactly when their values are bound. JDBC indices start at 1 here.
			if(!(executionSeqId.equals("") || executionSeqId.equals("undefined"))){
				preparedStatement.setString(1, executionSeqId);
				// String.valueOf turns a null loopIndex into the text "null", which is then
				// compared literally.
				preparedStatement.setString(2, String.valueOf(loopIndex));
			}
			resultSet = preparedStatement.executeQuery();	
			if(resultSet.next()){
				seqId = resultSet.getString(1);
				flowId = resultSet.getString(2);
				// The passed loopIndex is overwritten only when a row is found. For example,
				// called with loopIndex "2" and no matching row, the map holds seqId null, flowId
				// null and loopIndex "2".
				loopIndex = resultSet.getString(3);
			}
			// On normal return all three keys are present, though their values may be null.
			returnMap.put("seqId", seqId);
			returnMap.put("flowId", flowId);
			returnMap.put("loopIndex", loopIndex);
		}catch(Exception exception){
			throw new AppException(getClass().getName(), "fetchFirstElementSequence", exception.getMessage(), exception);
		}finally{
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return returnMap;
	}
	
	/**
	 * fetch the elements of a process.
	 * @param executionId
	 * @param currentProcess
	 * @param orgId
	 * @param loopIndex
	 * @return 
	 * @throws AppException
	 */
	public List<Object> fetchProcessActivity(int executionId, String currentProcess, int orgId, String loopIndex) throws AppException {
		
		// Returns the activities of one process whose loop index starts with the given value
		// followed by at least one more character, in start-time order. Appending "_%" turns "2"
		// into "2_%". In LIKE, _ matches any single character, so this matches "2_1" and "2_10"
		// and also "21". A null loopIndex becomes "null_%".
		Session session = null;
		List<Object> activityExecutionEOList = null;
		Criteria criteria = null;
		try {
			loopIndex = loopIndex+"_%";
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ActivityExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			criteria.add(Restrictions.eq("currentProcess", currentProcess));
			criteria.add(Restrictions.like("loopIndex", loopIndex));
			criteria.addOrder(Order.asc("startTime"));
			activityExecutionEOList = criteria.list();			
		} catch (Exception exception) {
			throw new AppException("WorkflowExecutionDAO", "fetchsubProcessActivity", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return activityExecutionEOList;
	}

	/**
	 * To get the current process, activity index, loop index and workflow id of a paused activity execution
	 * @param executionId
	 * @param objectExecutionId
	 * @param userProfileVO
	 * @param activityName
	 * @return
	 * @throws AppException
	 */
	public Map<String, String> getCurrentProcess(int executionId,int objectExecutionId, UserProfileVO userProfileVO, String activityName) throws AppException {
		// Reads where a paused activity of the execution currently sits, joining WF_EXECUTIONS to
		// get its workflow id. The result map uses the keys sequence, index, loop_index and
		// workflow_Id. It is empty when nothing matches, and when several rows match the last row
		// read overwrites the earlier ones.
		StringBuffer query = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Map<String, String> execDetail = null;
		try{
			query = new StringBuffer();
			execDetail = new HashMap<String, String>();
			query.append(" SELECT WF_ACTF.CURR_PROCESS AS \"CURR_PROCESS\", ");
			query.append(" WF_ACTF.ACTIVITY_INDEX AS \"ACTIVITY_INDEX\", ");
			query.append(" WF_ACTF.LOOP_INDEX AS \"LOOP_INDEX\" ,");
			query.append(" WF_EXEC.WORKFLOW_ID AS \"WORKFLOW_ID\" ");
			query.append(" FROM WF_ACTIVITY_EXECUTIONS WF_ACTF ,WF_EXECUTIONS WF_EXEC WHERE WF_ACTF.EXECUTION_ID = WF_EXEC.EXECUTION_ID ");
			query.append(" AND WF_ACTF.OBJECT_EXECUTION_ID = ? AND WF_ACTF.STATUS = 'PAUSED' ");
			query.append(" AND WF_ACTF.ACTIVITY_NAME = ? AND WF_EXEC.EXECUTION_ID = ?");
			// The organization comes from userProfileVO, so userProfileVO must not be null. A null
			// would fail inside the try block and surface as AppException.
			connection = DatabaseUtilities.getDBConnection(userProfileVO.getOrgId());
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, objectExecutionId);
			preparedStatement.setString(2, activityName);
			preparedStatement.setInt(3, executionId);
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				execDetail.put("sequence",resultSet.getString("CURR_PROCESS"));
				execDetail.put("index", resultSet.getString("ACTIVITY_INDEX"));
				execDetail.put("loop_index", resultSet.getString("LOOP_INDEX"));
				execDetail.put("workflow_Id", resultSet.getString("WORKFLOW_ID"));
			}

		}catch(Exception exception){
			throw new AppException("WorkflowExecutionDAO", "getCurrentProcess",exception.getMessage(),exception);
		}finally{
			try {
				DatabaseUtilities.close(connection,preparedStatement,resultSet);
			} catch (SQLException exception) {
				throw new AppException("WorkflowExecutionDAO", "getCurrentProcess",exception.getMessage(), exception);
			}					
		}
		return execDetail;
	}
	
}
