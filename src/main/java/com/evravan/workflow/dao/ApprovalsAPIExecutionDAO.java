/*
 * Reads approval definitions and their assigned users, and records one execution row per approver
 * and round in APDT_APPROVAL_EXECUTIONS. A new row starts with status "-" to mark that no answer
 * has been given yet, and checkAlreadyUpdated treats any other value as an answer. Rounds are
 * numbered by getItertationForApprovalExecution, which reads the highest stored ITERATION and adds
 * one when isInsert is true. fetchApprovalsExecution turns one round into JSON for display. Every
 * method except fetchApprovalsExecution works on a connection passed in by the caller and leaves
 * it open.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.StringUtils;
import com.evravan.core.vo.UserProfileVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DAO class for APDT_APPROVAL_EXECUTIONS. It also reads the approval
 * definition, its approval users and the immediate manager of a user.
 */
public class ApprovalsAPIExecutionDAO {

	/**
	 * Returns an empty map, not null, when no approval matches; APPROVAL_ID is only set when a row
	 * is found, so callers can test for that key to see whether the approval exists. All column
	 * values are read with getString, so numeric columns such as APPROVAL_LEVEL come back as
	 * strings.
	 */
	public HashMap<String, Object> fetchApprovalDetails(Connection connection, String approvalId) throws AppException {

		StringBuffer fetchQuery = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		HashMap<String, Object> approvalDetails = null;
		try {
			fetchQuery = new StringBuffer();
			approvalDetails = new HashMap<>();
			fetchQuery.append(" SELECT APPR.NAME AS \"NAME\", ");
			fetchQuery.append(" APPR.IS_ACTIVE AS \"IS_ACTIVE\", APPR.TYPE AS \"TYPE\", ");
			fetchQuery.append(" APPR.APPROVAL_LEVEL AS \"APPROVAL_LEVEL\", APPR.MESSAGE_TYPE AS \"MESSAGE_TYPE\", ");
			fetchQuery.append(" APPR.MESSAGE_TEMPLATE_ID AS \"MESSAGE_TEMPLATE_ID\", APPR.MESSAGE_TEXT  AS \"MESSAGE_TEXT\", ");
			fetchQuery.append(" APPR.OBJECT_REFERENCE_ID AS \"OBJECT_REFERENCE_ID\",");

			fetchQuery.append(" MAIL.NAME AS \"MAIL_TEMPLATE_NAME\", MAIL.DISPLAY_NAME AS \"MAIL_DISPLAY_NAME\" ");
			
			fetchQuery.append(" FROM APDT_APPROVALS APPR");
			// The LEFT JOIN keeps the approval row when MESSAGE_TEMPLATE_ID is null or matches no
			// template; MAIL_TEMPLATE_NAME and MAIL_TEMPLATE_DISPLAY are then null in the map.
			fetchQuery.append(" LEFT JOIN COR_EMAIL_TEMPLATES MAIL ON (APPR.MESSAGE_TEMPLATE_ID = MAIL.EMAIL_TEMPLATE_ID) ");
			fetchQuery.append(" WHERE APPR.APPROVAL_ID = ? ");

			preparedStatement = connection.prepareStatement(fetchQuery.toString());
			preparedStatement.setString(1, approvalId);
			resultSet = preparedStatement.executeQuery();
			// Only the first result row is read.
			if (resultSet.next()) {
				approvalDetails.put("APPROVAL_NAME", resultSet.getString("NAME"));
				approvalDetails.put("IS_ACTIVE", resultSet.getString("IS_ACTIVE"));
				approvalDetails.put("TYPE", resultSet.getString("TYPE"));
				approvalDetails.put("APPROVAL_LEVEL", resultSet.getString("APPROVAL_LEVEL"));
				approvalDetails.put("MESSAGE_TEMPLATE_ID", resultSet.getString("MESSAGE_TEMPLATE_ID"));
				approvalDetails.put("MESSAGE_TYPE", resultSet.getString("MESSAGE_TYPE"));
				approvalDetails.put("MESSAGE_TEXT", resultSet.getString("MESSAGE_TEXT"));
				approvalDetails.put("OBJECT_REFERENCE_ID", resultSet.getString("OBJECT_REFERENCE_ID"));
				approvalDetails.put("MAIL_TEMPLATE_NAME", resultSet.getString("MAIL_TEMPLATE_NAME"));
				approvalDetails.put("MAIL_TEMPLATE_DISPLAY", resultSet.getString("MAIL_DISPLAY_NAME"));
				approvalDetails.put("APPROVAL_ID", approvalId);
			}
		} catch (Exception exception) {
			// Any failure, including SQL errors and a null connection, is rethrown as AppException
			// carrying the class and method name.
			throw new AppException(getClass().getName(), "fetchApprovalDetails", exception.getMessage(), exception);
		} finally {
			try {
				// The connection argument is null so the caller's connection stays open for its
				// later statements; a failure while closing is only printed, so it cannot replace
				// the result or the exception already being thrown.
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return approvalDetails;
	}

	/**
	 * The inner JOIN drops approval users who have no COR_USERS row or who belong to another
	 * organization than the caller's profile. Returns an empty list when nobody matches.
	 */
	public List<HashMap<String, String>> fetchApprovalUserDetails(Connection connection, String approvalId,
			UserProfileVO userProfileVO) throws AppException {

		StringBuffer fetchQuery = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		HashMap<String, String> userDetails = null;
		List<HashMap<String, String>> userDetailsList = null;
		try {
			fetchQuery = new StringBuffer();
			userDetails = new HashMap<>();
			userDetailsList = new ArrayList<>();
			fetchQuery.append(" SELECT APPR.USERNAME AS \"USERNAME\", ");
			fetchQuery.append(" USERS.EMAIL_ID AS \"EMAIL_ID\", USERS.MANAGER_USER_ID AS \"MANAGER_USER_ID\", ");
			fetchQuery.append(" USERS.DISPLAY_NAME AS \"USER_DISPLAY_NAME\" ");
			fetchQuery.append(" FROM APDT_APPROVAL_USERS APPR ");
			fetchQuery.append(" JOIN COR_USERS USERS ON (APPR.USERNAME = USERS.USERNAME) ");
			fetchQuery.append(" WHERE APPR.APPROVAL_ID = ? ");
			fetchQuery.append(" AND USERS.ORGANIZATION_ID = ? ");

			preparedStatement = connection.prepareStatement(fetchQuery.toString());
			preparedStatement.setString(1, approvalId);
			preparedStatement.setInt(2, userProfileVO.getOrgId());
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				// A fresh map per row is needed; reusing one map would make every list entry the
				// same object holding the last row's values.
				userDetails = new HashMap<>();
				userDetails.put("USERNAME", resultSet.getString("USERNAME"));
				userDetails.put("EMAIL_ID", resultSet.getString("EMAIL_ID"));
				userDetails.put("MANAGER_USER_ID", resultSet.getString("MANAGER_USER_ID"));
				userDetails.put("USER_DISPLAY_NAME", resultSet.getString("USER_DISPLAY_NAME"));
				userDetailsList.add(userDetails);
			}
			return userDetailsList;
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "fetchApprovalUserDetails", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one pending execution row for a single approver. EXECUTION_GUID is a newly generated
	 * UUID, and END_TIME and COMMENTS are left unset until updateApprovalsExecution or
	 * updateSingleApprovalsExecution fills them.
	 */
	public void insertApprovalsExecutions(Connection connection, String callerObjectType, String callerObjectExecutionId,
			String approvalId, String userName, long startTime, int iteration, int approvedLevel) throws AppException {

		StringBuffer insertQuery = null;
		PreparedStatement preparedStatement = null;
		try {
			insertQuery = new StringBuffer();
			insertQuery.append(" INSERT INTO APDT_APPROVAL_EXECUTIONS ");
			insertQuery.append(
					" (EXECUTION_GUID, APPROVAL_ID, OBJECT_NAME, OBJECT_REFERENCE_EXECUTION_ID, USERNAME, ");
			insertQuery.append(" START_TIME, ITERATION, USER_APPROVAL_STATUS, APPROVED_LEVEL) ");
			insertQuery.append(" VALUES (?,?,?,?,?,?,?,?,?) ");

			preparedStatement =  connection.prepareStatement(insertQuery.toString());
			preparedStatement.setString(1, StringUtils.generateUUID());
			preparedStatement.setString(2, approvalId);
			preparedStatement.setString(3, callerObjectType);
			// callerObjectExecutionId must be a numeric string: "42" is stored as 42, while null
			// or "abc" throws NumberFormatException, which becomes an AppException before anything
			// is inserted.
			preparedStatement.setInt(4, Integer.parseInt(callerObjectExecutionId));
			preparedStatement.setString(5, userName);
			preparedStatement.setLong(6, startTime);
			preparedStatement.setInt(7, iteration);
			// "-" is the pending marker that checkAlreadyUpdated compares against.
			preparedStatement.setString(8, "-");
			preparedStatement.setInt(9, approvedLevel);
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "insertApprovalsExecutions", exception.getMessage(),
					exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens its own connection for the user's organization and closes it in finally. Returns the
	 * approval name, type, level and iteration, the viewer's time zone and locale, and an array
	 * with one entry per approver row of the given approval, caller execution and iteration.
	 */
	public JSONObject fetchApprovalsExecution(UserProfileVO userProfileVO, String approvalId, String callerExecutionId,
			int iteration) throws AppException {

		StringBuffer fetchQuery = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Connection connection = null;
		JSONArray approvalDetailsArray = null;
		JSONObject approvalDetailsJSON = null;
		JSONObject returnJSON = null;
		String startTime = "";
		String endTime = "";
		String currentApprovalExecutionId = "";
		try {
			fetchQuery = new StringBuffer();
			approvalDetailsArray = new JSONArray();
			returnJSON = new JSONObject();
			connection = DatabaseUtilities.getDBConnection(userProfileVO.getOrgId());
			fetchQuery.append(" SELECT EXEC.EXECUTION_GUID AS \"APPROVAL_EXEC_ID\", ");
			fetchQuery.append(
					" APPR.NAME AS \"APPROVAL_NAME\", APPR.TYPE AS \"APPROVAL_TYPE\", APPR.APPROVAL_LEVEL AS \"APPROVAL_LEVEL\", ");
			fetchQuery.append(" EXEC.USERNAME AS \"USERNAME\", EXEC.USER_APPROVAL_STATUS AS \"APPROVAL_STATUS\", ");
			fetchQuery.append(" EXEC.START_TIME AS \"START_TIME\", EXEC.END_TIME AS \"END_TIME\", ");
			fetchQuery.append(" EXEC.COMMENTS AS \"COMMENTS\", EXEC.ITERATION  AS \"ITERATION\", ");
			fetchQuery.append(" EXEC.APPROVED_LEVEL AS \"APPROVED_LEVEL\", ");

			fetchQuery.append(" USERPRO.PHOTO AS \"PHOTO\" ");

			fetchQuery.append(" FROM APDT_APPROVAL_EXECUTIONS EXEC");
			fetchQuery.append(" JOIN APDT_APPROVALS APPR  ON (APPR.APPROVAL_ID = EXEC.APPROVAL_ID) ");

			fetchQuery.append(" LEFT JOIN COR_USERS USERS ON (EXEC.USERNAME = USERS.USERNAME) ");
			fetchQuery.append(" LEFT JOIN COR_USER_PROFILES USERPRO ON (USERS.USER_ID = USERPRO.USER_ID) ");

			fetchQuery.append(" WHERE EXEC.APPROVAL_ID = ? ");
			fetchQuery.append(" AND OBJECT_REFERENCE_EXECUTION_ID = ? ");
			fetchQuery.append(" AND ITERATION = ? ORDER BY ");
			// Null END_TIME sorts as 0, so in descending order answered rows come first, newest
			// first, and pending rows come last; end times 200, null and 150 come out as 200, 150,
			// null.
			fetchQuery.append(" CASE WHEN END_TIME IS NULL THEN 0 ELSE END_TIME END DESC ");

			preparedStatement = connection.prepareStatement(fetchQuery.toString());
			preparedStatement.setString(1, approvalId);
			preparedStatement.setInt(2, Integer.parseInt(callerExecutionId));
			preparedStatement.setInt(3, iteration);

			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				approvalDetailsJSON = new JSONObject();

				// Reset for each row so a pending row does not inherit the previous row's respond
				// time.
				endTime = "";
				approvalDetailsJSON.put("approvalExecutionId", resultSet.getString("APPROVAL_EXEC_ID"));
				approvalDetailsJSON.put("userName", resultSet.getString("USERNAME"));
				approvalDetailsJSON.put("approvalStatus", resultSet.getString("APPROVAL_STATUS"));

				startTime = DateUtilities.getTimeAsUserTimeZone(resultSet.getLong("START_TIME"),
						userProfileVO.getTimeZoneId(), "dd-MMM-yyyy' 'HH:mm:ss");

				// getLong returns 0 for SQL NULL, so a pending row keeps an empty respondTime
				// string.
				if (resultSet.getLong("END_TIME") > 0) {
					endTime = DateUtilities.getTimeAsUserTimeZone(resultSet.getLong("END_TIME"),
							userProfileVO.getTimeZoneId(), "dd-MMM-yyyy' 'HH:mm:ss");
				}

				approvalDetailsJSON.put("startTime", startTime);
				approvalDetailsJSON.put("respondTime", endTime);
				approvalDetailsJSON.put("comment", resultSet.getString("COMMENTS"));
				approvalDetailsJSON.put("approvedLevel", resultSet.getString("APPROVED_LEVEL"));

				if (resultSet.getBytes("PHOTO") != null) {
					// The stored bytes are turned into text with the platform default charset; the
					// photo key is left out when there is no profile photo.
					approvalDetailsJSON.put("photo", new String(resultSet.getBytes("PHOTO")));
				}
			
				// Header fields are taken from the first row only, since every row shares the same
				// approval and iteration. When no rows match, these keys are absent and the result
				// holds just an empty array and an empty currentApprovalExecutionId.
				if (resultSet.isFirst()) {
					returnJSON.put("approvalName", resultSet.getString("APPROVAL_NAME"));
					returnJSON.put("approvalType", resultSet.getString("APPROVAL_TYPE"));
					returnJSON.put("approvalId", approvalId);
					returnJSON.put("approvalIteration", resultSet.getString("ITERATION"));
					returnJSON.put("approvalLevel", resultSet.getString("APPROVAL_LEVEL"));
					returnJSON.put("timeZoneId", userProfileVO.getTimeZoneId());
					returnJSON.put("userLocale",userProfileVO.getUserLocale());
				}

				// The logged-in user is matched case-insensitively. If that user appears in more
				// than one row, the last matching row in sort order sets
				// currentApprovalExecutionId and currentApprovedLevel.
				if (userProfileVO.getUserName().equalsIgnoreCase(resultSet.getString("USERNAME"))) {
					currentApprovalExecutionId = resultSet.getString("APPROVAL_EXEC_ID");
					approvalDetailsJSON.put("isApprovalRequest", true);
					returnJSON.put("currentApprovedLevel", resultSet.getString("APPROVED_LEVEL"));
				}

				approvalDetailsArray.put(approvalDetailsJSON);
			}
			returnJSON.put("approvalDetailsArray", approvalDetailsArray);
			returnJSON.put("currentApprovalExecutionId", currentApprovalExecutionId);
			return returnJSON;
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "fetchApprovalDetails", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates exactly the row named by approvalExecutionId, and also overwrites its ITERATION with
	 * the given value. Each JSON key must be present, otherwise a JSONException becomes an
	 * AppException. An id that matches no row updates nothing and raises no error.
	 */
	public void updateApprovalsExecution(Connection connection, UserProfileVO userProfileVO,
			JSONObject updateDetailsJSON) throws AppException {

		PreparedStatement preparedStatement = null;
		StringBuffer updateQuery = null;
		try {
			updateQuery = new StringBuffer();
			updateQuery.append(" UPDATE APDT_APPROVAL_EXECUTIONS SET ");
			updateQuery.append(" USER_APPROVAL_STATUS = ?, END_TIME = ?, COMMENTS = ?, ITERATION = ? ");
			updateQuery.append(" WHERE  EXECUTION_GUID = ? ");

			preparedStatement = connection.prepareStatement(updateQuery.toString());
			preparedStatement.setString(1, updateDetailsJSON.getString("userStatus"));
			preparedStatement.setLong(2, updateDetailsJSON.getLong("endTimeLong"));
			preparedStatement.setString(3, updateDetailsJSON.getString("comment"));
			preparedStatement.setInt(4, updateDetailsJSON.getInt("approvalIteration"));
			preparedStatement.setString(5, updateDetailsJSON.getString("approvalExecutionId"));
			preparedStatement.executeUpdate();

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "updateApprovalsExecution", exception.getMessage(),
					exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true as soon as any row of the approval, caller execution and iteration holds a
	 * status other than "-"; returns false when there are no rows. objectReferenceExecutionId and
	 * approvalIteration are cast to String, so they must be stored in the JSON as numeric strings;
	 * an Integer value fails with ClassCastException, which is wrapped.
	 */
	public boolean checkAlreadyUpdated(Connection connection, UserProfileVO userProfileVO, JSONObject updateDetailsJSON)
			throws AppException {

		boolean isAlreadyUpdated = false;
		StringBuffer selectQuery = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String status = "";
		try {
			selectQuery = new StringBuffer();
			selectQuery.append(" SELECT USER_APPROVAL_STATUS AS \"USER_APPROVAL_STATUS\" FROM APDT_APPROVAL_EXECUTIONS ");
			selectQuery.append(" WHERE APPROVAL_ID = ? AND OBJECT_REFERENCE_EXECUTION_ID = ? AND ITERATION = ? ");

			preparedStatement = connection.prepareStatement(selectQuery.toString());
			preparedStatement.setString(1, updateDetailsJSON.getString("approvalId"));
			preparedStatement.setInt(2, Integer.parseInt((String) updateDetailsJSON.get("objectReferenceExecutionId")));
			preparedStatement.setInt(3, Integer.parseInt((String) updateDetailsJSON.get("approvalIteration")));

			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				status = resultSet.getString("USER_APPROVAL_STATUS");
				// The literal comes first, so a null status does not throw;
				// "-".equalsIgnoreCase(null) is false, which means a null status counts as already
				// updated.
				if (!"-".equalsIgnoreCase(status)) {
					isAlreadyUpdated = true;
					break;
				}
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "checkAlreadyUpdated", exception.getMessage(), exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return isAlreadyUpdated;
	}

	/**
	 * Records one approver's answer and closes the round for everyone else. The row whose
	 * EXECUTION_GUID matches gets userStatus, and every other row of the same approval, execution
	 * and iteration gets CLOSED. All of those rows receive the same comment and end time. For rows
	 * A, B and C where A approves, A holds the given status, B and C become CLOSED, and all three
	 * share A's comment and end time.
	 */
	public void updateSingleApprovalsExecution(Connection connection, UserProfileVO userProfileVO,
			JSONObject updateDetailsJSON) throws AppException {

		PreparedStatement preparedStatement = null;
		StringBuffer updateQuery = null;
		try {
			updateQuery = new StringBuffer();
			updateQuery.append(" UPDATE APDT_APPROVAL_EXECUTIONS ");
			updateQuery.append(" SET USER_APPROVAL_STATUS = ");
			updateQuery.append(" CASE WHEN EXECUTION_GUID = ? ");
			updateQuery.append(" THEN ? ELSE 'CLOSED' END, " );
			updateQuery.append(" COMMENTS = ? , ");
			updateQuery.append(" END_TIME = ? ");
			updateQuery.append(" WHERE APPROVAL_ID = ? ");
			updateQuery.append(" AND OBJECT_REFERENCE_EXECUTION_ID = ? AND ITERATION = ? ");

			preparedStatement = connection.prepareStatement(updateQuery.toString());
			preparedStatement.setString(1, updateDetailsJSON.getString("approvalExecutionId"));
			preparedStatement.setString(2, updateDetailsJSON.getString("userStatus"));
			preparedStatement.setString(3, updateDetailsJSON.getString("comment"));
			preparedStatement.setLong(4, updateDetailsJSON.getLong("endTimeLong"));
			preparedStatement.setString(5, updateDetailsJSON.getString("approvalId"));
			// Both the execution id and the iteration must be numeric strings here; a missing key
			// or non-numeric text throws before any row is changed.
			preparedStatement.setInt(6, Integer.parseInt((String)updateDetailsJSON.get("objectReferenceExecutionId")));
			preparedStatement.setInt(7, Integer.parseInt(updateDetailsJSON.getString("approvalIteration")));

			preparedStatement.executeUpdate();

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "updateSingleApprovalsExecution", exception.getMessage(),
					exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the highest ITERATION recorded for this approval and caller execution. With isInsert
	 * true it returns the next round number, otherwise the current one: stored iterations 1 and 2
	 * give 3 or 2. With no rows MAX is NULL and the result is 0 in both modes. Like the other
	 * numeric ids, callerExecutionId must parse as an int.
	 */
	public int getItertationForApprovalExecution(Connection connection, String approvalId, String callerExecutionId,
			boolean isInsert) throws AppException {

		PreparedStatement preparedStatement = null;
		String selectQuery = "";
		ResultSet resultSet = null;
		int iteration = 0;
		try {
			selectQuery = " SELECT MAX(ITERATION) AS \"ITERATION\" FROM APDT_APPROVAL_EXECUTIONS WHERE APPROVAL_ID = ? AND OBJECT_REFERENCE_EXECUTION_ID = ? ";
			preparedStatement = connection.prepareStatement(selectQuery);
			preparedStatement.setString(1, approvalId);
			preparedStatement.setInt(2, Integer.parseInt(callerExecutionId));

			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				// getString is checked for null because getInt would return 0 for both SQL NULL
				// and a real 0, and the two must not be confused when adding one.
				if (resultSet.getString("ITERATION") != null) {
					if (isInsert) {
						iteration = resultSet.getInt("ITERATION") + 1;
					} else {
						iteration = resultSet.getInt("ITERATION");
					}
				}
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "updateSingleApprovalsExecution", exception.getMessage(),
					exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return iteration;
	}

	/**
	 * Looks up the manager of the logged-in user from the profile; updateDetailsJSON plays no part
	 * in the query. The inner query returns the user's MANAGER_USER_ID and the outer query finds
	 * that manager's row. If the user has no manager, or the id matches no user, the returned JSON
	 * is empty. If more than one COR_USERS row shared the username, the scalar subquery would
	 * return several values; the database error that follows becomes an AppException.
	 */
	public JSONObject getImmediateManagerDetails(Connection connection, JSONObject updateDetailsJSON,
			UserProfileVO userProfileVO) throws AppException {

		PreparedStatement preparedStatement = null;
		StringBuffer selectQuery = null;
		ResultSet resultSet = null;
		JSONObject jsonObject = null;
		try {
			selectQuery = new StringBuffer();
			jsonObject = new JSONObject();
			selectQuery.append(
					" SELECT USERS.USER_ID AS \"MANAGER_USER_ID\", USERS.USERNAME AS \"MANAGER_USERNAME\", ");
			selectQuery.append(" USERS.EMAIL_ID AS \"MANAGER_MAIL_ID\" ");
			selectQuery.append(" FROM COR_USERS USERS ");
			selectQuery.append(" WHERE USER_ID = ");
			selectQuery.append(" (SELECT MANAGER_USER_ID FROM COR_USERS USR WHERE USR.USERNAME = ?) ");

			preparedStatement = connection.prepareStatement(selectQuery.toString());
			preparedStatement.setString(1, userProfileVO.getUserName());
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				jsonObject.put("managerUserName", resultSet.getString("MANAGER_USERNAME"));
				jsonObject.put("managerMailId", resultSet.getString("MANAGER_MAIL_ID"));
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "getImmediateManagerDetails", exception.getMessage(),
					exception);
		} finally {
			try {
				DatabaseUtilities.close(null, preparedStatement, resultSet);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}
