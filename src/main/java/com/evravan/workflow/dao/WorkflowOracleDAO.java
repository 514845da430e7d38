/*
 * Oracle-specific workflow data access that overrides WorkflowDAO methods. The methods find a
 * user's manager chain, draw the next workflow name number from a sequence, and load user rows
 * with profile photo bytes for the full user list, for confirmations and for approvals. Each
 * method opens its own Hibernate session, JDBC connection or SpringUtils instance from orgId and
 * runs one query. The session and connection methods release their resources in a finally block.
 * The three user-list methods fill UserDetailsEO objects through the same setters, so callers can
 * treat their results alike, and every failure is rethrown as an AppException that carries the
 * cause.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.db.SpringUtils;
import com.evravan.workflow.entity.UserDetailsEO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.IntegerType;

public class WorkflowOracleDAO extends WorkflowDAO {

	/**
	 * Returns the ids of the named user and of every manager above it, matching the name trimmed
	 * and case-insensitively. The LinkedHashSet keeps the query's row order and drops repeats, and
	 * Oracle's hierarchical order puts the starting user first, then each manager up the chain.
	 * When no user matches, the set is empty.
	 */
	@Override
	public Set<Integer> getManagerIdSet(String userName, int orgId) throws AppException {
		Set<Integer> managerIdSet = null;
		StringBuffer query = null;
		Query sqlQuery = null;
		Session session = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			query = new StringBuffer();
			// Walks the manager chain upward, starting with the user itself
			query.append("SELECT USR.USER_ID FROM COR_USERS USR ");
			query.append("START  WITH UPPER(TRIM(USR.USERNAME)) = UPPER(TRIM(?)) ");
			// Each next row is the user whose USER_ID equals the previous row's MANAGER_USER_ID,
			// so if A reports to B and B reports to C, the result is A, B, C. NOCYCLE ends the
			// walk, instead of raising an error, when the chain loops back to a user already
			// visited.
			query.append("CONNECT BY NOCYCLE PRIOR USR.MANAGER_USER_ID = USR.USER_ID");
			// Oracle answers NUMBER columns as BigDecimal, so the id is read as an Integer.
			sqlQuery = session.createSQLQuery(query.toString()).addScalar("USER_ID", IntegerType.INSTANCE);
			// Index 0 binds the single ? in the START WITH clause.
			sqlQuery.setParameter(0, userName);
			managerIdSet = new LinkedHashSet<>(sqlQuery.list());

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getManagerIdSet", exception.getMessage(), exception);
		} finally {
			// This runs on success and on failure, and the set has already been copied out of the
			// query result by then.
			if (session != null) {
				session.close();
			}
		}
		return managerIdSet;
	}

	/**
	 * Advances WORKFLOW_NAME_SEQ and returns the new value, so every call uses up a number even if
	 * the caller discards it. If the query returns no row, the method returns 0.
	 */
	@Override
	public int getWorkflowNameSequenceValue(int orgId) throws AppException {
		int sequenceValue = 0;
		StringBuffer query = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtilities.getDBConnection(orgId);
			query = new StringBuffer();
			query.append("SELECT WORKFLOW_NAME_SEQ.NEXTVAL FROM DUAL");
			ps = con.prepareStatement(query.toString());
			rs = ps.executeQuery();
			if (rs.next()) {
				sequenceValue = rs.getInt(1);
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getWorkflowNameSequenceValue", exception.getMessage(),
					exception);
		} finally {
			try {
				// Close errors are printed and swallowed, so they cannot replace the returned
				// value or an AppException that is already on its way out.
				DatabaseUtilities.close(con, ps, rs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sequenceValue;
	}

	/**
	 * Loads each user that has a row in COR_USER_PROFILES: the inner join leaves out users without
	 * a profile, and a user with several profile rows appears once per row. Comments, status and
	 * respond time get empty values, so these entries have the same fields set as the confirmed
	 * and approved lists. An empty table gives an empty list, not null.
	 */
	@Override
	public List<Object> fetchAllUsersWithPhoto(int orgId) throws AppException {
		StringBuffer query = null;
		List<Object> userDetailsEOList = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		UserDetailsEO userDetailsEO = null;
		try {
			query = new StringBuffer();
			query.append(" SELECT USR.USERNAME, USR.USER_ID , ");
			query.append(" UUP.PHOTO , USR.EMAIL_ID , USR.FIRST_NAME , ");
			query.append(" USR.LAST_NAME , UUP.DISPLAY_NAME  FROM COR_USERS USR ");
			query.append(" JOIN COR_USER_PROFILES UUP ON (UUP.USER_ID = USR.USER_ID) ");
			// The list exists before the connection is opened. A SQLException is thrown on as
			// AppException.
			userDetailsEOList = new ArrayList<>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			preparedStatement = connection.prepareStatement(query.toString());
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				userDetailsEO = new UserDetailsEO();
				userDetailsEO.setUserName(resultSet.getString("USERNAME"));
				userDetailsEO.setUserId(resultSet.getInt("USER_ID"));
				// getBytes returns the photo as raw bytes, and a NULL photo gives null.
				userDetailsEO.setPhotoByte(resultSet.getBytes("PHOTO"));
				userDetailsEO.setEmailId(resultSet.getString("EMAIL_ID"));
				userDetailsEO.setFirstName(resultSet.getString("FIRST_NAME"));
				userDetailsEO.setLastName(resultSet.getString("LAST_NAME"));
				userDetailsEO.setComments("");
				userDetailsEO.setStatus("");
				userDetailsEO.setRespondTime(0L);
				userDetailsEOList.add(userDetailsEO);
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowOracleDAO", "fetchAllUsersWithPhoto", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowOracleDAO", "fetchAllUsersWithPhoto", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDetailsEOList;
	}

	/**
	 * Lists the rows of WF_USER_CONFIRM_EXECUTIONS for one execution whose VALIDATE_KEY equals
	 * sequenceNo. Each row is joined by exact USERNAME to the user's id and profile photo, so a
	 * row whose name has no matching user or profile is left out.
	 */
	@Override
	public List<Object> fetchConfirmedUsers(int executionId, int orgId, String sequenceNo) throws AppException {
		StringBuffer query = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		List<Object> userDetailsEOList = null;
		UserDetailsEO userDetailsEO = null;
		try {
			query = new StringBuffer();
			query.append(" SELECT WUCE.USERNAME AS \"USERNAME\", USR.USER_ID AS \"USER_ID\", WUCE.STATUS AS \"STATUS\", ");
			query.append(" WUCE.COMMENTS AS \"COMMENTS\", WUCE.RESPOND_TIME AS \"RESPOND_TIME\", UUP.PHOTO AS \"PHOTO\", ");
			// Oracle treats '' as NULL, so FIRST_NAME and LAST_NAME always come back as null from
			// this query.
			query.append(" WUCE.EMAIL_ID AS \"EMAIL_ID\", '' AS \"FIRST_NAME\", '' AS \"LAST_NAME\"  FROM WF_USER_CONFIRM_EXECUTIONS WUCE ");
			query.append(" JOIN COR_USERS USR ON USR.USERNAME = WUCE.USERNAME ");
			query.append(" JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID ");
			query.append(" WHERE WUCE.EXECUTION_ID = ? ");
			query.append(" AND WUCE.VALIDATE_KEY = ? ");
			userDetailsEOList = new ArrayList<>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, executionId);
			preparedStatement.setString(2, sequenceNo);
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				userDetailsEO = new UserDetailsEO();
				userDetailsEO.setUserName(resultSet.getString("USERNAME"));
				userDetailsEO.setUserId(resultSet.getInt("USER_ID"));
				userDetailsEO.setStatus(resultSet.getString("STATUS"));
				userDetailsEO.setComments(resultSet.getString("COMMENTS"));
				// getLong turns a NULL RESPOND_TIME into 0.
				userDetailsEO.setRespondTime(resultSet.getLong("RESPOND_TIME"));
				userDetailsEO.setPhotoByte(resultSet.getBytes("PHOTO"));
				userDetailsEO.setEmailId(resultSet.getString("EMAIL_ID"));
				userDetailsEO.setFirstName(resultSet.getString("FIRST_NAME"));
				userDetailsEO.setLastName(resultSet.getString("LAST_NAME"));
				userDetailsEOList.add(userDetailsEO);
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowOracleDAO", "fetctConfirmedUsers", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowOracleDAO", "fetctConfirmedUsers", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDetailsEOList;
	}

	/**
	 * Same query shape and mapping as fetchConfirmedUsers, but it reads the approval responses in
	 * WF_APPROVAL_EXECUTIONS for the given execution and key.
	 */
	@Override
	public List<Object> fetchApprovedUsers(int executionId, int orgId, String sequenceNo) throws AppException {
		StringBuffer query = null;
		List<Object> userDetailsEOList = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		UserDetailsEO userDetailsEO = null;
		try {
			query = new StringBuffer();
			query.append("SELECT APCE.USERNAME AS \"USERNAME\", USR.USER_ID AS \"USER_ID\", APCE.STATUS AS \"STATUS\", ");
			query.append(" APCE.COMMENTS AS \"COMMENTS\", APCE.RESPOND_TIME AS \"RESPOND_TIME\", UUP.PHOTO AS \"PHOTO\", ");
			query.append(" APCE.EMAIL_ID AS \"EMAIL_ID\", '' AS \"FIRST_NAME\", '' AS \"LAST_NAME\"  FROM WF_APPROVAL_EXECUTIONS APCE ");
			query.append(" JOIN COR_USERS USR ON USR.USERNAME = APCE.USERNAME ");
			query.append("JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID ");
			query.append("WHERE APCE.EXECUTION_ID = ? ");
			query.append(" AND APCE.VALIDATE_KEY = ? ");
			userDetailsEOList = new ArrayList<>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, executionId);
			preparedStatement.setString(2, sequenceNo);
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				userDetailsEO = new UserDetailsEO();
				userDetailsEO.setUserName(resultSet.getString("USERNAME"));
				userDetailsEO.setUserId(resultSet.getInt("USER_ID"));
				userDetailsEO.setStatus(resultSet.getString("STATUS"));
				userDetailsEO.setComments(resultSet.getString("COMMENTS"));
				userDetailsEO.setRespondTime(resultSet.getLong("RESPOND_TIME"));
				userDetailsEO.setPhotoByte(resultSet.getBytes("PHOTO"));
				userDetailsEO.setEmailId(resultSet.getString("EMAIL_ID"));
				userDetailsEO.setFirstName(resultSet.getString("FIRST_NAME"));
				userDetailsEO.setLastName(resultSet.getString("LAST_NAME"));
				userDetailsEOList.add(userDetailsEO);
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetchApprovedUsers", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchApprovedUsers", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDetailsEOList;
	}

	/**
	 * Looks up one user by exact USERNAME and, through a left join on MANAGER_USER_ID, gets the
	 * manager's user name and email. The left join keeps the user when no user has that manager
	 * id, and manager_username and email_id are then null. An unknown user name gives no rows, and
	 * email_id is the manager's address, not the user's.
	 */
	@Override
	public List<Map<String, Object>> fetchApproverManagerList(int orgId, String userName) throws AppException {
		StringBuffer queryBuffer = new StringBuffer(100);
		List<Map<String, Object>> managerUserList = null;
		SpringUtils springUtils = null;
		try {
			springUtils = new SpringUtils(orgId);
			queryBuffer.append(" SELECT ");
			// Quoted lowercase aliases stop Oracle from folding the labels to upper case, so the
			// labels come back as manager_user_id, user_type_id, username, email_id and
			// manager_username, the same as in the PostgreSQL query.
			queryBuffer.append(
					" cor_use.manager_user_id as \"manager_user_id\",cor_use.USER_ID as \"user_type_id\",cor_use.USERname as \"username\",u1.email_id as \"email_id\",u1.username \"manager_username\" from cor_users cor_use ");
			queryBuffer.append(" left join cor_users u1 on (cor_use.manager_user_id = u1.user_id) WHERE  ");
			queryBuffer.append(" cor_use.USERNAME = ? ");
			managerUserList = springUtils.queryForList(queryBuffer.toString(), new Object[] { userName });
		} catch (Exception exception) {
			throw new AppException("WorkflowOracleDAO", "fetchApprovalManagerList", exception.getMessage(), exception);
		}
		return managerUserList;
	}
}
