/*
 * Reads and writes approval definitions and the user names assigned to them, and checks those
 * names against the user table. getApprovalUserNames opens and closes its own connection for the
 * profile's organisation. fetchApprovals runs on a connection the caller owns and leaves it open.
 * The insert and delete methods run native SQL through a Hibernate Session the caller supplies and
 * never commit or flush it. Every failure is rethrown as AppException carrying the class name and
 * a method name.
 */
package com.evravan.workflow.dao;

import com.evravan.appinterface.vo.ApprovalsAPIUserVO;
import com.evravan.appinterface.vo.ApprovalsAPIVO;
import com.evravan.appplatform.exception.AppException;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.type.AppTimestamp;
import com.evravan.core.vo.UserProfileVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalsAPIDAO {

	/**
	 * Returns every active user ordered by user name, each as a two-entry map with keys userName
	 * and userId. The list is empty when no user is active.
	 */
	public List<Map<String, String>> getApprovalUserNames(UserProfileVO userProfileVO ) throws AppException {

		LinkedList<Map<String, String>> userNameList = null;
		HashMap<String, String> userNameMap = null;

		StringBuffer fetchUserNameQuery = null;

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		String approvalUserName = "", approvalUserId = "";

		try {

			fetchUserNameQuery = new StringBuffer();
			userNameList = new LinkedList<Map<String, String>>();

			fetchUserNameQuery.append(" SELECT USERNAME AS \"USERNAME\", USER_ID AS \"USER_ID\" " );
			fetchUserNameQuery.append(" FROM COR_USERS WHERE IS_ACTIVE = 'Y' ORDER BY USERNAME ASC");

			// The connection is chosen by the profile's organisation id and is closed in the
			// finally block together with the statement and result set.
			connection = DatabaseUtilities.getDBConnection(userProfileVO.getOrgId() );

			preparedStatement = connection.prepareStatement(fetchUserNameQuery.toString());

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next() ) {

				userNameMap = new HashMap<String, String>();
				approvalUserName = resultSet.getString("USERNAME" );
				approvalUserId = resultSet.getString("USER_ID" );
				userNameMap.put("userName", approvalUserName );
				userNameMap.put("userId", approvalUserId );
				userNameList.add(userNameMap );

			}

			return userNameList;

		} catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "getApprovalUserNames", exception.getMessage(), exception );

		} finally {

			try {
				// A failure while closing is only printed, so it never replaces the returned list
				// or the AppException already being thrown.
				DatabaseUtilities.close(connection, preparedStatement, resultSet );
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Writes one APDT_APPROVALS row from the value object through the caller's session.
	 */
	public void insertApprovalsAPI(Session session, ApprovalsAPIVO approvalsAPIVO) throws AppException {

		StringBuffer insertQuery = null;
		SQLQuery sqlQuery = null;

		try {

			insertQuery = new StringBuffer();

			insertQuery.append(" INSERT INTO APDT_APPROVALS ");
			insertQuery.append(" (GUID, APPROVAL_ID, NAME, DESCRIPTION, IS_ACTIVE, TYPE, APPROVAL_LEVEL, MESSAGE_TYPE, MESSAGE_TEMPLATE_ID, MESSAGE_TEXT, OBJECT_REFERENCE_ID, OBJECT_NAME, CREATED_ON, CREATED_BY, LAST_MODIFIED_ON, LAST_MODIFIED_BY) ");
			insertQuery.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			sqlQuery = session.createSQLQuery(insertQuery.toString());
			// Hibernate SQLQuery parameters are zero-based, so indexes 0 to 15 match the sixteen
			// placeholders; the JDBC statement in fetchApprovals binds from 1 instead.
			sqlQuery.setString(0, approvalsAPIVO.getGUID() );
			sqlQuery.setString(1, approvalsAPIVO.getApprovalId() );
			sqlQuery.setString(2, approvalsAPIVO.getName() );
			sqlQuery.setString(3, approvalsAPIVO.getDescription() );
			sqlQuery.setString(4, approvalsAPIVO.getIsActive() );
			sqlQuery.setString(5, approvalsAPIVO.getType() );
			sqlQuery.setInteger(6, approvalsAPIVO.getApprovalLevel() );
			sqlQuery.setString(7, approvalsAPIVO.getMessageType() );
			sqlQuery.setInteger (8, approvalsAPIVO.getMessageTemplateId() );
			sqlQuery.setString(9, approvalsAPIVO.getMessageText() );
			sqlQuery.setString(10, approvalsAPIVO.getObjectReferenceId() );
			sqlQuery.setString(11, approvalsAPIVO.getObjectName() );
			// Both timestamps are stored as the long returned by getTime(); fetchApprovals reads
			// them back with getLong and wraps them in AppTimestamp.
			sqlQuery.setLong(12, approvalsAPIVO.getCreatedOn().getTime() );
			sqlQuery.setInteger(13, approvalsAPIVO.getCreatedBy() );
			sqlQuery.setLong(14, approvalsAPIVO.getLastModifiedOn().getTime() );
			sqlQuery.setInteger(15, approvalsAPIVO.getLastModifiedBy() );

			sqlQuery.executeUpdate();

		} catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "insertApprovalsAPI", exception.getMessage(), exception );

		} // end try - catch

	} // end public void insertApprovalsAPI(Session session,

	/**
	 * Inserts one APDT_APPROVAL_USERS row per array element and returns one value object per
	 * inserted row, in array order. An empty array inserts nothing and returns an empty list.
	 */
	public List<ApprovalsAPIUserVO> insertApprovalsUser(Session session, JSONArray userNameArray, String approvalId) throws AppException {

		StringBuffer insertQuery = null;
		SQLQuery sqlQuery = null;
		ApprovalsAPIUserVO approvalsAPIUserVO = null;
		List<ApprovalsAPIUserVO> approvalsAPIUserVOList = null;
		String userName = "";

		try {

			 insertQuery = new StringBuffer();
			 approvalsAPIUserVOList = new ArrayList<>();

			 insertQuery.append(" INSERT INTO APDT_APPROVAL_USERS " );
			 insertQuery.append(" (APPROVAL_ID, USERNAME) ");
			 insertQuery.append(" VALUES(?,?) ");

			 // The query is built once, and each pass rebinds both parameters before executing, so
			 // every row gets its own name.
			 sqlQuery = session.createSQLQuery(insertQuery.toString());

			 for(int i = 0; i < userNameArray.length(); i++) {

				 	approvalsAPIUserVO = new ApprovalsAPIUserVO();
				 	approvalsAPIUserVO.setApprovalId(approvalId);
					// Each element is cast to String, so a non-string element raises
					// ClassCastException, which surfaces as AppException; rows inserted earlier in
					// the loop stay in the session.
					userName = (String) userNameArray.get(i);
					sqlQuery.setString(0, approvalId);
					sqlQuery.setString(1, userName);
					approvalsAPIUserVO.setUserName(userName);
					sqlQuery.executeUpdate();
					approvalsAPIUserVOList.add(approvalsAPIUserVO);

				} // end for(int i = 0; i < userNameArray.length(); i++) {

			return approvalsAPIUserVOList;

		}  catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "insertApprovalsAPI", exception.getMessage(), exception );

		} // end try - catch

	} // end public List<ApprovalsAPIUserVO> insertApprovalsUser

	/**
	 * Removes every approval row with the given id through the caller's session; no matching row
	 * is not an error.
	 */
	public void deleteExistingApprovalsAPI(Session session, String approvalId) throws AppException {

		String deleteQuery = "";
		SQLQuery sqlQuery = null;

		try {

			deleteQuery = "DELETE FROM APDT_APPROVALS WHERE APPROVAL_ID = ? ";

			sqlQuery = session.createSQLQuery(deleteQuery);
			sqlQuery.setString(0, approvalId);
			sqlQuery.executeUpdate();

		} catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "deleteExistingApprovalsAPI", exception.getMessage(), exception );

		}

	}

	/**
	 * Removes every user row linked to the given approval id; no matching row is not an error.
	 */
	public void deleteExistingApprovalsUser(Session session, String approvalId) throws AppException {

		String deleteQuery = "";
		SQLQuery sqlQuery = null;

		try {

			deleteQuery = "DELETE FROM APDT_APPROVAL_USERS WHERE APPROVAL_ID = ? ";

			sqlQuery = session.createSQLQuery(deleteQuery);
			sqlQuery.setString(0, approvalId);
			sqlQuery.executeUpdate();

		} catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "deleteExistingApprovalsAPI", exception.getMessage(), exception );

		}

	}

	/**
	 * Builds a JSON string for one approval with its user names. The LEFT JOIN yields one row per
	 * linked user, or a single row with a null USERNAME when none is linked.
	 */
	public String fetchApprovals(Connection connection, String approvalId, UserProfileVO userProfileVO) throws AppException {

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		StringBuffer fetchQuery = null;
		JSONObject returnJSON = null;
		List<String> userNameList = null;

		try {

			fetchQuery = new StringBuffer();
			returnJSON = new JSONObject();
			userNameList = new ArrayList<String>();

			fetchQuery.append(" SELECT APPR.APPROVAL_ID AS \"APPROVAL_ID\", APPR.GUID AS \"APPROVAL_GUID\", APPR.NAME AS \"NAME\", " );
			fetchQuery.append(" APPR.IS_ACTIVE AS \"IS_ACTIVE\", APPR.TYPE AS \"TYPE\", APPR.DESCRIPTION AS \"DESCRIPTION\",  " );
			fetchQuery.append(" APPR.APPROVAL_LEVEL AS \"APPROVAL_LEVEL\", APPR.MESSAGE_TYPE AS \"MESSAGE_TYPE\", " );
			fetchQuery.append(" APPR.MESSAGE_TEMPLATE_ID AS \"MESSAGE_TEMPLATE_ID\", APPR.MESSAGE_TEXT  AS \"MESSAGE_TEXT\", " );
			fetchQuery.append(" APPR.OBJECT_REFERENCE_ID AS \"OBJECT_REFERENCE_ID\", APPR.OBJECT_NAME AS \"OBJECT_NAME\",  " );
			fetchQuery.append(" APPR.LAST_MODIFIED_ON AS \"LAST_MODIFIED_ON\", APPR.LAST_MODIFIED_BY AS \"LAST_MODIFIED_BY\", " );
			fetchQuery.append(" APPR.CREATED_ON AS \"CREATED_ON\",  APPR.CREATED_BY AS \"CREATED_BY\", ");
			fetchQuery.append(" USERS.USERNAME ");

			fetchQuery.append(" FROM APDT_APPROVALS APPR ");
			fetchQuery.append(" LEFT JOIN APDT_APPROVAL_USERS USERS ON (APPR.APPROVAL_ID = USERS.APPROVAL_ID) ");
			fetchQuery.append(" WHERE APPR.APPROVAL_ID = ? ");

			preparedStatement = connection.prepareStatement(fetchQuery.toString() );
			preparedStatement.setString(1, approvalId);

			resultSet = preparedStatement.executeQuery();

			while(resultSet.next() ) {

				// Header fields are taken from the first row only, while each row adds its
				// USERNAME. For example, users a and b give two rows, one header and the list [a,
				// b].
				if(resultSet.isFirst()) {

					returnJSON.put("approvalId", resultSet.getString("APPROVAL_ID"));
					returnJSON.put("GUID", resultSet.getString("APPROVAL_GUID"));
					returnJSON.put("name", resultSet.getString("NAME"));
					returnJSON.put("isActive", resultSet.getString("IS_ACTIVE"));
					returnJSON.put("type", resultSet.getString("TYPE"));
					returnJSON.put("description", resultSet.getString("DESCRIPTION"));
					// getString turns the numeric level and template id into their text form, so
					// the JSON holds strings for these fields.
					returnJSON.put("approvalLevel", resultSet.getString("APPROVAL_LEVEL"));
					returnJSON.put("messageType", resultSet.getString("MESSAGE_TYPE"));
					returnJSON.put("messageTemplateId", resultSet.getString("MESSAGE_TEMPLATE_ID"));
					returnJSON.put("messageText", resultSet.getString("MESSAGE_TEXT"));
					returnJSON.put("objectReferenceId", resultSet.getString("OBJECT_REFERENCE_ID"));
					returnJSON.put("objectName", resultSet.getString("OBJECT_NAME"));
					// Both timestamps are read as longs and wrapped in AppTimestamp, the reverse
					// of how they are stored on insert.
					returnJSON.put("lastModifiedOn", new AppTimestamp(resultSet.getLong("LAST_MODIFIED_ON")));
					returnJSON.put("lastModifiedBy", resultSet.getInt("LAST_MODIFIED_BY"));
					returnJSON.put("createdOn", new AppTimestamp(resultSet.getLong("CREATED_ON")));
					returnJSON.put("createdBy", resultSet.getInt("CREATED_BY"));

				}

				// Runs for each row, so an approval without users adds a single null entry here.
				userNameList.add(resultSet.getString("USERNAME"));

			}

			// The key is userIdList, but the entries are USERNAME values. If the id matches
			// nothing, the JSON holds only this key with an empty list.
			returnJSON.put("userIdList", userNameList);

			} catch(Exception exception) {

				throw new AppException(this.getClass().getName(), "fetchApprovals", exception.getMessage(), exception );

			} finally {

				try {

					// The connection is passed as null so that only the statement and result set
					// are closed; the caller keeps and closes the connection.
					DatabaseUtilities.close(null, preparedStatement, resultSet);

				} catch (SQLException e) {

					e.printStackTrace();

		        } // end try - catch

			} // end try - catch - finally

			// Reached only when no exception was thrown, after the finally block has released the
			// statement and result set.
			return returnJSON.toString();

		} // end public String fetchApprovals(Connection connection,

	/**
	 * Sorts the supplied user names into names found in COR_USERS and names not found. The result
	 * is a map under the keys validUserNameList and invalidUserNameList. Null or empty input
	 * returns an empty map.
	 */
	public Map<String, List<String>> hasApprovalsUsersInDB(Session session, List<ApprovalsAPIUserVO> approvalsAPIUserVOList) throws AppException {

		StringBuffer stringBuffer = null;
		List<Map<String, Object>> list = null;
		Map<String, List<String>> userNameListMap = null;
		List<String> invalidUserNameList = null;
		List<String> validUserNameList = null;
		List<String> userNameList = null;
		SQLQuery query = null;
		String userName = "";

		try {

			stringBuffer = new StringBuffer();
			invalidUserNameList = new ArrayList<>();
			validUserNameList = new ArrayList<>();
			userNameList = new ArrayList<>();
			userNameListMap = new HashMap<>();

			if(approvalsAPIUserVOList != null && !approvalsAPIUserVOList.isEmpty() ) {

				stringBuffer.append(" SELECT USERNAME AS \"USERNAME\" FROM COR_USERS WHERE USERNAME IN (" );

				// this listing should be in sync with the approvalsAPIUserVOList list

				Iterator<ApprovalsAPIUserVO> iterator = approvalsAPIUserVOList.iterator();

				while(iterator.hasNext() ) {

					ApprovalsAPIUserVO approvalsAPIUserVO = iterator.next();
					userNameList.add(approvalsAPIUserVO.getUserName() );

					if(iterator.hasNext()) {

						// Adds one placeholder per name, so three names give IN (?, ?, ? ).
						stringBuffer.append("?" + ", " );

					} else {

						stringBuffer.append("?" + " )" );

					}

				} // end while(iterator.hasNext() ) {

				query = session.createSQLQuery(stringBuffer.toString() );

				// one bind parameter per user name, in list order
				for(int i = 0; i < userNameList.size(); i++) {

					// Index i binds the i-th placeholder, which was added in the same list order.
					query.setString(i, userNameList.get(i) );

				}

				// ALIAS_TO_ENTITY_MAP turns each result row into a Map keyed by the column alias
				// USERNAME, which the comparison below reads.
				query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP );

				list = query.list(); // Stored userNames

				// then compare with the list - userNameList - VO userName iteration element values

				if(list.size() != approvalsAPIUserVOList.size() && !list.isEmpty() ) {

					 // This branch runs only when some but not all names matched, for example two
					 // rows returned for three names, so each name is checked against the rows one
					 // by one.
					 iterator = approvalsAPIUserVOList.iterator();

					while(iterator.hasNext() ) {

						ApprovalsAPIUserVO approvalsAPIUserVO = iterator.next();
						userName = approvalsAPIUserVO.getUserName();

						boolean found = false;

							for(Map<String, Object> iteratedResult : list) {

								// The comparison ignores case, so an input name Alice counts as
								// found when the stored row is alice.
								if(userName.equalsIgnoreCase(((String)iteratedResult.get("USERNAME")))) {

									found = true;
									break;

								}

							}

							if(found) {

								validUserNameList.add(userName);

							} else {

								invalidUserNameList.add(userName);

							}

						}

						// The invalid key is added only when at least one name is missing, while
						// the valid key is always set in this branch.
						if(!invalidUserNameList.isEmpty() ) {

							userNameListMap.put("invalidUserNameList", invalidUserNameList);

						}

						userNameListMap.put("validUserNameList", validUserNameList);

					} else {
						
					// Here the row count is zero or equals the input count. With zero rows, all
					// names are invalid. With equal counts, all names are put in the valid list
					// without comparing them one by one.
					if(list.isEmpty()) {

						userNameListMap.put("invalidUserNameList", userNameList);

					} else {
						
						userNameListMap.put("validUserNameList", userNameList);
						
					}

				} // if(list.size() != approvalsAPIUserVOList.size() && !list.isEmpty() ) {

			} // end if(approvalsAPIUserVOList != null && !approvalsAPIUserVOList.isEmpty() ) {

			// Callers tell the outcomes apart by which keys are present; an absent
			// invalidUserNameList key means no name was reported missing.
			return userNameListMap;

		} catch(Exception exception) {

			throw new AppException(this.getClass().getName(), "hasApprovalsUsersInDB", exception.getMessage(), exception );

		}

	}

}
