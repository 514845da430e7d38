/*
 * Records the lifecycle of workflow runs in database tables: one run row in WF_EXECUTIONS, one row
 * per activity in WF_ACTIVITY_EXECUTIONS, and rows for approval and user-confirmation steps. A run
 * is inserted by processStart, which draws its id from a database sequence and returns it;
 * processComplete and processResume later match that id, and the activity, approval and
 * confirmation rows carry it as EXECUTION_ID. Activity rows are found again by EXECUTION_ID plus
 * the caller-supplied ACTIVITY_EXECUTION_ID, or read back through Hibernate by fetch. Every method
 * except getSequenceValue opens its own connection or session for the given orgId and closes it
 * before returning. Failures are rethrown as AppException naming this class and the method.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.type.AppTimestamp;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.StringUtils;
import com.evravan.workflow.entity.ActivityExecutionEO;
import com.evravan.workflow.entity.ApprovalExecutionEO;
import com.evravan.workflow.entity.UserConfirmationExecutionEO;
import com.evravan.workflow.vo.WorkflowExecutionVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Holds no fields, so all state lives in the database and in the arguments, and one instance can
 * serve any number of calls.
 */
public class WorkflowStatusUpdaterDAO {

	/**
	 * Fetch existing activity details based on executionId,currentProcess and
	 * loopIndex.
	 * 
	 * @param executionId
	 * @param currentProcess
	 * @param loopIndex
	 * @param orgId
	 * @return the matching activity execution, or null if none exists
	 * @throws AppException
	 */
	public ActivityExecutionEO fetch(int executionId, String currentProcess, String loopIndex, int orgId) throws AppException {
		ActivityExecutionEO activityExecutionEO = null;
		Criteria criteria = null;
		Session session = null;
		try {
			// The session comes from the organisation's database chosen by orgId and is closed in
			// finally, so the entity returned is detached and no longer tracked by Hibernate.
			session = HibernateUtils.getHibernateSession(orgId);
			criteria = session.createCriteria(ActivityExecutionEO.class);
			criteria.add(Restrictions.eq("executionId", executionId));
			criteria.add(Restrictions.eq("currentProcess", currentProcess));
			criteria.add(Restrictions.eq("loopIndex", loopIndex));
			// uniqueResult gives null when no row matches and throws when more than one does; that
			// exception is wrapped below as an AppException, so callers rely on executionId,
			// currentProcess and loopIndex together identifying at most one row.
			activityExecutionEO = (ActivityExecutionEO) criteria.uniqueResult();
		} catch (Exception exception) {
			// Every failure is printed, then rethrown as AppException carrying the class and
			// method name, with the original kept as the cause.
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO", "fetch", exception.getMessage(), exception);

		}finally{
			if(session != null){
				session.close();
			}
		}

		return activityExecutionEO;
	}
	/**
	 * Whenever activity starts its execution,this method will be called.
	 * It creates an record regarding this activity in WF_ACTIVITY_EXECUTIONS
     * @param activityExecutionEO
	 * @param orgId
	 * @throws AppException
	 */
	public void activityStart(ActivityExecutionEO activityExecutionEO,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer insertQuery = null;
		PreparedStatement preparedStatement = null;
		// parameterIndex is post-incremented on each bind, so binds run from 1 to 14 and must
		// follow the column order of the query text; adding a column means adding both a
		// placeholder and a bind at the matching position.
		int parameterIndex = 1;
		try {
			insertQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);

			insertQuery.append("INSERT INTO WF_ACTIVITY_EXECUTIONS ");
			insertQuery
					.append("(EXECUTION_ID, ACTIVITY_NAME,ACTIVITY_TYPE,CURR_PROCESS,START_TIME,STATUS,ERROR_MESSAGE,");
			insertQuery
					.append("LOOP_INDEX,OBJECT_EXECUTION_ID,ACTIVITY_EXECUTION_ID,REFERENCE_ID,REFERENCE_TYPE,ACTIVITY_FLOW_ID,ACTIVITY_INDEX)");
			insertQuery.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			preparedStatement = connection.prepareStatement(insertQuery
					.toString());
			preparedStatement.setInt(parameterIndex++,
					activityExecutionEO.getExecutionId());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getActivityName());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getActivityType());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getCurrentProcess());
			// START_TIME is not taken from the entity but stamped here as the current UTC time,
			// stored as the long returned by AppTimestamp.getTime().
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getStatus());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getErrorMessage());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getLoopIndex());
			preparedStatement.setInt(parameterIndex++,
					activityExecutionEO.getObjectExecutionId());
			// ACTIVITY_EXECUTION_ID is a string supplied by the caller, not generated here;
			// activityComplete and activityResume find this row again by it together with
			// EXECUTION_ID, so it has to be set on the entity before this call.
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getActivityExecutionId());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getReferenceId());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getReferenceType());
			preparedStatement.setString(parameterIndex++,
					activityExecutionEO.getActivityFlowId());
			preparedStatement.setInt(parameterIndex++,
					activityExecutionEO.getActivityIndex());
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO", "activityStart",
					exception.getMessage(), exception);

		} finally {
			// Closing runs whether or not the insert succeeded, and a failure while closing is
			// also wrapped as AppException.
			try {
				DatabaseUtilities
						.close(connection, preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"activityStart", exception.getMessage(), exception);

			}
		}
	}
	/**
	 * Whenever each activity complete its execution,this method will be called.
	 * It updates the record regarding this activity in WF_ACTIVITY_EXECUTIONS
	 * @param activityExecutionEO
	 * @param orgId
	 * @throws AppException
	 */
	public void activityComplete(ActivityExecutionEO activityExecutionEO,int orgId) throws AppException {
		Connection connection = null;
		StringBuffer updateQuery = null;
		PreparedStatement preparedStatement = null;
		try {
			updateQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// Sets END_TIME to now and copies STATUS, ERROR_MESSAGE and OBJECT_EXECUTION_ID from
			// the entity; every other column written by activityStart keeps its value.
			updateQuery.append("UPDATE WF_ACTIVITY_EXECUTIONS SET ");
			updateQuery.append(" END_TIME = ? ");
			updateQuery.append(" ,STATUS = ? ");
			updateQuery.append(" ,ERROR_MESSAGE = ? ");
			updateQuery.append(" ,OBJECT_EXECUTION_ID = ?");
			// Matches on the pair stored when the row was created; if no row matches,
			// executeUpdate changes nothing, its count is not checked, and the call returns
			// normally.
			updateQuery
					.append(" WHERE EXECUTION_ID =?  AND ACTIVITY_EXECUTION_ID = ? ");
			preparedStatement = connection.prepareStatement(updateQuery
					.toString());
			// Fixed indexes 1 to 6 follow the placeholder order above: the four SET values first,
			// then the two WHERE keys.
			preparedStatement.setLong(1, new AppTimestamp(DateUtilities
					.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(2, activityExecutionEO.getStatus());
			preparedStatement.setString(3,
					activityExecutionEO.getErrorMessage());
			preparedStatement.setInt(4,
					activityExecutionEO.getObjectExecutionId());
			preparedStatement
					.setInt(5, activityExecutionEO.getExecutionId());
			preparedStatement.setString(6,
					activityExecutionEO.getActivityExecutionId());
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"activityComplete", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"activityComplete", exception.getMessage(), exception);
			}
		}
	}
	/**
	 * Whenever workflow process resumes from wait,then this method will be called.
	 * Its update the previous activity execution regarding pause
	 * @param activityExecutionEO
	 * @param orgId
	 * @throws AppException
	 */
	public void activityResume(ActivityExecutionEO activityExecutionEO,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer updateQuery = null;
		PreparedStatement preparedStatement = null;
		try {
			updateQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// Unlike activityComplete, only END_TIME and STATUS change here; the error message and
			// object execution id already on the row are left as they were.
			updateQuery.append(" UPDATE WF_ACTIVITY_EXECUTIONS SET ");
			updateQuery.append(" END_TIME = ? ,");
			updateQuery.append(" STATUS = ? ");
			updateQuery.append(" WHERE EXECUTION_ID = ?  AND ");
			updateQuery.append(" ACTIVITY_EXECUTION_ID = ? ");
			preparedStatement = connection.prepareStatement(updateQuery
					.toString());
			preparedStatement.setLong(1, new AppTimestamp(DateUtilities
					.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(2, activityExecutionEO.getStatus());
			preparedStatement
					.setInt(3, activityExecutionEO.getExecutionId());
			preparedStatement.setString(4,
					activityExecutionEO.getActivityExecutionId());
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"activityResume", exception.getMessage(), exception);

		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"activityResume", exception.getMessage(), exception);

			}
		}
	}
	/**
	 * Whenever workflow starts its execution,this method will be called.
	 * It creates an record regarding this in WF_EXECUTIONS.
	 * It returns the executionId.
	 * @param workflowExecutionVO
	 * @param orgId
	 * @return the generated execution id
	 * @throws AppException
	 */
	public int processStart(WorkflowExecutionVO workflowExecutionVO,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer insertQuery = null;
		PreparedStatement preparedStatement = null;
		int parameterIndex = 1;
		// Stays 0 until getSequenceValue returns; the value then becomes both the EXECUTION_ID
		// column and the return value of this method.
		int sequenceNumber = 0;
		String dbType = "";

		try {
			insertQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// The database type picks the NEXTVAL syntax in getSequenceValue, and the same
			// connection is passed so the sequence is read on the organisation's database just
			// before the insert.
			dbType = DatabaseUtilities.getDBType();
			sequenceNumber = getSequenceValue(connection,
					"WORKFLOW_EXECUTION_ID_SEQ", dbType);

			insertQuery.append("INSERT INTO WF_EXECUTIONS ");
			insertQuery
					.append("(EXECUTION_ID,GUID,WORKFLOW_ID,EXECUTED_BY,STATUS,START_TIME,CALLER_EXECUTION_ID,");
			insertQuery
					.append("CALLER_OBJECT_TYPE,CREATED_BY,CREATED_ON,LAST_MODIFIED_BY,LAST_MODIFIED_ON,NODE_ID,PARENT_EXECUTION_ID,ORGIN_EXECUTION_ID) ");
			insertQuery.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			preparedStatement = connection.prepareStatement(insertQuery
					.toString());
			preparedStatement.setInt(parameterIndex++, sequenceNumber);
			// A caller-supplied GUID is kept; a null or empty one is replaced by a freshly
			// generated UUID, so every inserted row gets a GUID.
			if (workflowExecutionVO.getGUID() != null && !"".equals(workflowExecutionVO.getGUID())) {
				preparedStatement.setString(parameterIndex++,
						workflowExecutionVO.getGUID());
			} else {
				preparedStatement.setString(parameterIndex++,
						StringUtils.generateUUID());
			}

			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getWorkflowId());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getExecutedBy());
			preparedStatement.setString(parameterIndex++,
					workflowExecutionVO.getStatus());
			// START_TIME, CREATED_ON and LAST_MODIFIED_ON each read the clock separately, so the
			// three values can differ by the few milliseconds between binds.
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getCallerExecutionId());
			preparedStatement.setString(parameterIndex++,
					workflowExecutionVO.getCallerObjectType());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getCreatedBy());
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getLastModifiedBy());
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(parameterIndex++,
					workflowExecutionVO.getNodeId());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getParentEexecutionId());
			preparedStatement.setInt(parameterIndex++,
					workflowExecutionVO.getOrginExecutionId());
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"processStart", exception.getMessage(), exception);

		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"processStart", exception.getMessage(), exception);

			}
		}
		// Reached only when no exception was thrown; this is the EXECUTION_ID that processComplete
		// and processResume later match on.
		return sequenceNumber;
	}
	/**
	 * If workflow completes its execution,then this method will be called.
	 * Its update the existing execution 
	 * @param status
	 * @param executionId
	 * @param orgId
	 * @throws AppException
	 */
	public void processComplete(String status, int executionId,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer updateQuery = null;
		PreparedStatement preparedStatement = null;
		try {
			updateQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// END_TIME and LAST_MODIFIED_ON are both stamped with now from two separate clock
			// reads, and the status comes in as a plain argument rather than through an entity.
			updateQuery.append(" UPDATE WF_EXECUTIONS SET ");
			updateQuery.append(" END_TIME = ? ,");
			updateQuery.append(" STATUS = ? ,");
			updateQuery.append(" LAST_MODIFIED_ON = ? ");
			// An executionId with no row updates zero rows without raising an error, since the
			// update count is not checked.
			updateQuery.append(" WHERE EXECUTION_ID = ? ");
			preparedStatement = connection.prepareStatement(updateQuery
					.toString());
			preparedStatement.setLong(1, new AppTimestamp(DateUtilities
					.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(2, status);
			preparedStatement.setLong(3, new AppTimestamp(DateUtilities
					.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setInt(4, executionId);
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"processComplete", exception.getMessage(), exception);

		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"processComplete", exception.getMessage(), exception);

			}
		}
	}
	/**
	 * If workflow resume the execution,then this method will be called.
	 * It update the resume status in WF_EXECUTIONS.
	 * @param executionId
	 * @param orgId
	 * @param status
	 * @throws AppException
	 */
	public void processResume(int executionId, int orgId,String status) throws AppException {
		Connection connection = null;
		StringBuffer updateQuery = null;
		PreparedStatement preparedStatement = null;
		try {
			updateQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// Only STATUS changes; unlike processComplete, END_TIME and LAST_MODIFIED_ON are not
			// touched.
			updateQuery.append(" UPDATE WF_EXECUTIONS SET ");
			updateQuery.append(" STATUS = ? ");
			updateQuery.append(" WHERE EXECUTION_ID = ?");
			preparedStatement = connection.prepareStatement(updateQuery
					.toString());
			preparedStatement.setString(1, status);
			preparedStatement.setInt(2, executionId);
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"processResume", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"processResume", exception.getMessage(), exception);
			}
		}
	}
	/**
	 * It will save approval details in WF_APPROVAL_EXECUTIONS
	 * @param approvalExecutionEO
	 * @param orgId
	 * @throws AppException
	 */
	public void saveApprovalDetails(ApprovalExecutionEO approvalExecutionEO,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer insertQuery = null;
		PreparedStatement preparedStatement = null;
		int parameterIndex = 1;
		int sequenceNumber = 0;
		String dbType = "";
		try {
			insertQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			dbType = DatabaseUtilities.getDBType();
			// The sequence value is drawn before the insert; if the insert then fails, that number
			// stays used up, because sequence increments are not rolled back.
			sequenceNumber = getSequenceValue(connection,
					"APPROVAL_EXECUTION_ID_SEQ", dbType);
			insertQuery.append("INSERT INTO WF_APPROVAL_EXECUTIONS ");
			insertQuery
					.append("(APPROVAL_EXECUTION_ID,GUID, EXECUTION_ID,USERNAME,APPROVAL_LEVEL,MESSAGE_TEMPLATE_ID,TYPE,COMMENTS,");
			insertQuery
					.append("RESPOND_TIME,VALIDATE_KEY,EMAIL_ID,STATUS,CREATED_BY,CREATED_ON,LAST_MODIFIED_BY,LAST_MODIFIED_ON,ACTIVITY_EXECUTION_ID,MESSAGE_TEXT)");
			insertQuery.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			preparedStatement = connection.prepareStatement(insertQuery
					.toString());
			preparedStatement.setInt(parameterIndex++, sequenceNumber);
			// GUID is always freshly generated here, and no GUID from the entity is read.
			preparedStatement.setString(parameterIndex++,
					StringUtils.generateUUID());
			preparedStatement.setInt(parameterIndex++,
					approvalExecutionEO.getExecutionId());
			preparedStatement.setString(parameterIndex++,
					approvalExecutionEO.getUserName());
			preparedStatement.setInt(parameterIndex++,
					approvalExecutionEO.getApprovalLevel());
			preparedStatement.setInt(parameterIndex++,
					approvalExecutionEO.getMessageTemplateId());
			preparedStatement
					.setString(parameterIndex++, approvalExecutionEO.getType());
			preparedStatement.setString(parameterIndex++,
					approvalExecutionEO.getComment());
			// setObject lets the driver choose the SQL type from whatever getRespondTime returns,
			// where the other columns use typed setters.
			preparedStatement.setObject(parameterIndex++,
					approvalExecutionEO.getRespondTime());
			preparedStatement.setString(parameterIndex++,
					approvalExecutionEO.getValidateKey());
			preparedStatement
					.setString(parameterIndex++, approvalExecutionEO.getEmailId());
			preparedStatement
					.setString(parameterIndex++, approvalExecutionEO.getStatus());
			preparedStatement.setInt(parameterIndex++,
					approvalExecutionEO.getCreatedBy());
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setInt(parameterIndex++,
					approvalExecutionEO.getLastModifiedBy());
			preparedStatement.setLong(parameterIndex++, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			preparedStatement.setString(parameterIndex++,
					approvalExecutionEO.getActivityExecutionId());
			preparedStatement.setString(parameterIndex++,
					approvalExecutionEO.getMessageText());

			preparedStatement.executeUpdate();
			// The new id is written back into the entity only after executeUpdate succeeds, so
			// after a failure the entity keeps whatever approvalExecutionId it had before.
			approvalExecutionEO.setApprovalExecutionId(sequenceNumber);
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"saveApprovalDetails", exception.getMessage(), exception);

		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"saveApprovalDetails", exception.getMessage(), exception);

			}
		}
	}
	/**
	 * It will save user confirmation details in WF_USER_CONFIRM_EXECUTIONS
	 * @param userConfirmationExecutionEO
	 * @param orgId
	 * @throws AppException
	 */
	public void saveUserConfirmation(
			UserConfirmationExecutionEO userConfirmationExecutionEO,int orgId)
			throws AppException {
		Connection connection = null;
		StringBuffer insertQuery = null;
		PreparedStatement preparedStatement = null;
		// Starts at 0 and is incremented before each bind, so the first placeholder gets index 1
		// and the last gets 14, the same positions the post-increment style of the other inserts
		// produces.
		int parameterIndex = 0;
		int sequenceNumber = 0;
		String dbType = "";
		try {
			insertQuery = new StringBuffer();
			connection = DatabaseUtilities.getDBConnection(orgId);
			dbType = DatabaseUtilities.getDBType();
			sequenceNumber = getSequenceValue(connection,
					"USER_CONFIRM_EXECUTION_ID_SEQ", dbType);
			insertQuery.append("INSERT INTO WF_USER_CONFIRM_EXECUTIONS ");
			insertQuery
					.append("(USER_CONFIRM_EXECUTION_ID,GUID, EXECUTION_ID,USERNAME,COMMENTS,");
			insertQuery
					.append("RESPOND_TIME,VALIDATE_KEY,EMAIL_ID,STATUS,CREATED_BY,CREATED_ON,LAST_MODIFIED_BY,LAST_MODIFIED_ON,ACTIVITY_EXECUTION_ID)");
			insertQuery.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			preparedStatement = connection.prepareStatement(insertQuery
					.toString());
			parameterIndex++;
			preparedStatement.setInt(parameterIndex, sequenceNumber);
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					StringUtils.generateUUID());
			parameterIndex++;
			preparedStatement.setInt(parameterIndex,
					userConfirmationExecutionEO.getExecutionId());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getUserName());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getComment());
			parameterIndex++;
			preparedStatement.setObject(parameterIndex,
					userConfirmationExecutionEO.getRespondTime());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getValidateKey());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getEmailId());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getStatus());
			parameterIndex++;
			preparedStatement.setInt(parameterIndex,
					userConfirmationExecutionEO.getCreatedBy());
			parameterIndex++;
			preparedStatement.setLong(parameterIndex, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			parameterIndex++;
			preparedStatement.setInt(parameterIndex,
					userConfirmationExecutionEO.getLastModifiedBy());
			parameterIndex++;
			preparedStatement.setLong(parameterIndex, new AppTimestamp(
					DateUtilities.getCurrentTimeAsUTC()).getTime());
			parameterIndex++;
			preparedStatement.setString(parameterIndex,
					userConfirmationExecutionEO.getActivityExecutionId());
			preparedStatement.executeUpdate();
			// As in saveApprovalDetails, the generated id reaches the entity only after a
			// successful insert.
			userConfirmationExecutionEO
					.setUserConfirmationExecutionId(sequenceNumber);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowStatusUpdaterDAO",
					"saveUserConfirmation", exception.getMessage(), exception);

		} finally {
			try {
				DatabaseUtilities.close(connection,
						preparedStatement, null);
			} catch (Exception exception) {
				throw new AppException("WorkflowStatusUpdaterDAO",
						"saveUserConfirmation", exception.getMessage(),
						exception);

			}
		}
	}
	/**
	 * It will return the next value of the given sequence based on dbType
	 * @param connection
	 * @param sequence
	 * @param db
	 * @return the next sequence value, or 0 if none was returned
	 * @throws AppException
	 */
	public int getSequenceValue(Connection connection, String sequence,
			String db) throws AppException {
		// Stays 0 if the query returns no row, and callers then store 0 as the new row's id.
		int sequenceValue = 0;
		StringBuffer query = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			query = new StringBuffer();
			// Builds, for example, select NEXTVAL('WORKFLOW_EXECUTION_ID_SEQ') for POSTGRES and
			// SELECT WORKFLOW_EXECUTION_ID_SEQ.NEXTVAL FROM DUAL for ORACLE; db must equal one of
			// these upper-case names exactly, and a null db throws inside the try and is wrapped
			// as AppException.
			if (db.equals("POSTGRES")) {
				query.append(new StringBuilder("select NEXTVAL('")
						.append(sequence).append("')").toString());

			} else if (db.equals("ORACLE")) {
				query.append(new StringBuilder(" SELECT ").append(sequence)
						.append(".NEXTVAL FROM DUAL").toString());
			}
			preparedStatement = connection.prepareStatement(query.toString());
			rs = preparedStatement.executeQuery();
			if (rs.next()) {
				sequenceValue = rs.getInt(1);
			}
		} catch (Exception exception) {
			// The stack trace is not printed here; the calling methods catch this AppException as
			// an Exception, print it and wrap it again under their own method name.
			throw new AppException(getClass().getName(), "getSequenceValue",
					exception.getMessage(), exception);
		} finally {
			try {
				// Passes null for the connection so only the statement and result set are closed;
				// the caller's connection stays open for its insert and is closed by that caller.
				// A failure while closing is printed and not rethrown.
				DatabaseUtilities.close(null, preparedStatement,
						rs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sequenceValue;
	}
}
