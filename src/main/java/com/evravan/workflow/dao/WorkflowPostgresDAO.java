/*
 * PostgreSQL versions of four WorkflowDAO lookups: the manager-chain id set, the next workflow
 * name number, the approval responses for an execution, and a user's direct manager. The chain and
 * sequence methods run native SQL through a Hibernate session opened from orgId and closed in
 * finally. The approval list uses a plain JDBC connection, and the manager lookup goes through
 * SpringUtils. Failures are rethrown as AppException with the cause attached.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.base.db.SpringUtils;
import com.evravan.workflow.entity.UserDetailsEO;

import java.math.BigInteger;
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

public class WorkflowPostgresDAO extends WorkflowDAO {

	/**
	 * Returns the user's own id together with the manager ids above it. The recursive CTE starts
	 * from the user's MANAGER_USER_ID and joins to that manager's row again and again, stopping at
	 * a row whose MANAGER_USER_ID is 0. For A reporting to B reporting to C, with C's manager 0,
	 * the CTE yields the ids of B and C; the final UNION adds A's id and removes duplicates.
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
			// Recursively collects the manager chain, plus the user's own id
			query.append("WITH RECURSIVE IM_MAN AS ");
			query.append("( SELECT MANAGER_USER_ID ");
			query.append("FROM COR_USERS ");
			// Both sides of the chain match are trimmed and upper-cased, and the cast gives the
			// bound value a VARCHAR type for the comparison.
			query.append("WHERE UPPER(TRIM(USERNAME)) = CAST(UPPER(TRIM(?)) AS VARCHAR) ");
			query.append("AND MANAGER_USER_ID != 0 ");
			query.append("UNION ALL ");
			query.append("SELECT HRCHY_MAN.MANAGER_USER_ID ");
			query.append("FROM COR_USERS HRCHY_MAN ");
			query.append("INNER JOIN IM_MAN ");
			query.append("ON (HRCHY_MAN.USER_ID = IM_MAN.MANAGER_USER_ID) ");
			query.append("WHERE HRCHY_MAN.MANAGER_USER_ID != 0 )");
			query.append("SELECT MANAGER_USER_ID FROM IM_MAN ");
			query.append("UNION ");
			query.append("SELECT USER_ID AS MANAGER_USER_ID ");
			query.append("FROM COR_USERS OWN ");
			// The own-id branch upper-cases the name but does not trim it, so a name padded with
			// spaces matches the chain but not the user's own row.
			query.append("WHERE UPPER(OWN.USERNAME) = UPPER(?)");
			sqlQuery = session.createSQLQuery(query.toString());
			// The same name is bound twice: index 0 for the CTE anchor and index 1 for the own-id
			// branch.
			sqlQuery.setParameter(0, userName);
			sqlQuery.setParameter(1, userName);
			managerIdSet = new LinkedHashSet<>(sqlQuery.list());

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getManagerIdSet", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return managerIdSet;
	}

	/**
	 * Advances WORKFLOW_NAME_SEQ by one and returns the new value.
	 */
	@Override
	public int getWorkflowNameSequenceValue(int orgId) throws AppException {
		int sequenceValue = 0;
		StringBuffer query = null;
		Query sqlQuery = null;
		Session session = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			query = new StringBuffer();
			query.append("SELECT NEXTVAL('WORKFLOW_NAME_SEQ')");
			sqlQuery = session.createSQLQuery(query.toString());
			// NEXTVAL returns bigint, which arrives here as BigInteger. intValue keeps only the
			// low 32 bits, so 2147483648 would come back as -2147483648.
			sequenceValue = ((BigInteger) sqlQuery.uniqueResult()).intValue();

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getWorkflowNameSequenceValue", exception.getMessage(),
					exception);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return sequenceValue;
	}

	/**
	 * Lists the approval responses in WF_APPROVAL_EXECUTIONS for one execution and VALIDATE_KEY,
	 * joined by exact USERNAME to the user's id and photo. Rows without a matching user and
	 * profile are dropped.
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
			// In PostgreSQL '' is an empty string rather than NULL, so first and last name come
			// back as "".
			query.append(" APCE.EMAIL_ID AS \"EMAIL_ID\", '' AS \"FIRST_NAME\", '' AS \"LAST_NAME\"  FROM WF_APPROVAL_EXECUTIONS APCE ");
			query.append(" JOIN COR_USERS USR ON USR.USERNAME = APCE.USERNAME ");
			query.append("JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID ");
			query.append("WHERE APCE.EXECUTION_ID = ? ");
			query.append(" AND APCE.VALIDATE_KEY = ?");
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
				// A NULL RESPOND_TIME reads as 0 through getLong.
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
	 * Returns the rows whose USERNAME matches exactly, each with the user's id, name and
	 * MANAGER_USER_ID. The left join adds the manager's user name and email, which are null when
	 * no user has that id.
	 */
	@Override
	public List<Map<String, Object>> fetchApproverManagerList(int orgId, String userName) throws AppException {
		StringBuffer queryBuffer = new StringBuffer(100);
		List<Map<String, Object>> managerUserList = null;
		SpringUtils springUtils = null;
		try {
			queryBuffer.append(" SELECT ");
			queryBuffer.append(
					" cor_use.manager_user_id ,cor_use.USER_ID user_type_id,cor_use.USERname username, u1.email_id email_id, u1.username manager_username from cor_users cor_use ");
			queryBuffer.append(" left join cor_users u1 on (cor_use.manager_user_id = u1.user_id) WHERE  ");
			queryBuffer.append("  cor_use.USERNAME = ? ");
			springUtils = new SpringUtils(orgId);
			managerUserList = springUtils.queryForList(queryBuffer.toString(), new Object[] { userName });
		} catch (Exception exception) {
			throw new AppException("MDMRequestDAO", "fetchApprovalUserList", exception.getMessage(), exception);
		}
		return managerUserList;
	}
}
