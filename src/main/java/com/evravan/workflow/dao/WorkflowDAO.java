/*
 * Reads and writes workflow records, their dependent activity rows, and related user, group and
 * execution data in the database of one organisation, chosen on each call by orgId. Two access
 * paths are used: Hibernate sessions from HibernateUtils for entity and mapped-SQL queries, and
 * JDBC connections from DatabaseUtilities for scalar lookups and writes. Each method that opens a
 * session or connection closes it in finally. save and the fetch overloads that take a Session
 * work inside a session the caller owns and leave it open. Storing activities needs two calls in
 * order: setObjectId fills each map's ObjectId, then dependentActivityEntry reads that key when it
 * inserts the rows.
 */
package com.evravan.workflow.dao;

import com.evravan.appplatform.enumeration.MessageType;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.util.RecordSharingUtil;
import com.evravan.appplatform.vo.MessageVO;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.db.HibernateUtils;
import com.evravan.workflow.entity.UserDetailsEO;
import com.evravan.workflow.entity.WorkflowEO;
import com.evravan.workflow.vo.WorkflowVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.hibernate.transform.Transformers;
import org.json.JSONObject;

/**
 * Concrete methods hold the shared queries; subclasses supply manager, sequence, approver-manager
 * and approved-user lookups through the abstract methods.
 */
public abstract class WorkflowDAO {

	/**
	 * Works in the caller's session and does not close it or commit, so the caller decides when
	 * the transaction ends.
	 */
	public Object save(Object appEO, Session session) throws AppException, BusinessException {
		try {
			// merge returns the managed instance rather than attaching the argument, so callers
			// must use the returned object, which may carry generated values after the flush.
			appEO= session.merge(appEO);
			// Flushing here makes constraint and SQL errors surface inside this try and come back
			// as AppException, instead of appearing later at commit.
			session.flush();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "save", exception.getMessage(), exception);
		}
		return appEO;
	}
	
	public List<Object> fetchAll(int loggedUserId, int orgId) throws AppException {
		Session session = null;
		List<Object> workflowEOList = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			// Only these six properties are selected, so each returned WorkflowEO has just these
			// fields filled and every other field left at its default.
			criteria.setProjection(Projections.projectionList()
				.add(Projections.property("workflowId"), "workflowId")
				.add(Projections.property("name"), "name")
				.add(Projections.property("displayName"), "displayName")
				.add(Projections.property("description"), "description")
				.add(Projections.property("type"), "type")
				.add(Projections.property("lastModifiedOn"), "lastModifiedOn")
			);
			// Highest workflowId comes first.
			criteria.addOrder(Order.desc("workflowId"));
			// The alias transformer matches each projection alias to a WorkflowEO property of the
			// same name, so an alias and its property must be renamed together.
			criteria.setResultTransformer(new AliasToBeanResultTransformer(WorkflowEO.class));
			workflowEOList = criteria.list();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "fetchAll", exception.getMessage(), exception);
		}finally {
			if(session!=null) {
				session.clear();
				session.close();
			}
		}
		return workflowEOList;
	}

	public List<Map<?, ?>> fetchAllWithPrivilages(int loggedUserId, int orgId, String pfmObjectName) throws AppException {
		Session session = null;
		List<Map<?, ?>> workflowListWithPrivilageList = null;
		StringBuffer workflowPrivilageQuery = null;
		String workflowListFinalQuery = null;
		SQLQuery sqlQuery = null;
		try {
			workflowPrivilageQuery = new StringBuffer();
			workflowPrivilageQuery.append(
					" SELECT WF.NAME AS \"NAME\", WF.DISPLAY_NAME AS \"DISPLAY_NAME\", WF.SPRINT_NAME AS \"SPRINT_NAME\", ");
			workflowPrivilageQuery.append(
					"WF.WORKFLOW_ID AS \"WORKFLOW_ID\", WF.IS_ACTIVE AS \"IS_ACTIVE\" , ");
			workflowPrivilageQuery.append(
					"WF.DESCRIPTION AS \"DESCRIPTION\", WF.LAST_MODIFIED_ON AS \"LAST_MODIFIED_ON\" ");
			// Only DYNAMIC workflows with a positive id are listed, joined to PFM_OBJECTS to
			// filter by object name.
			workflowPrivilageQuery.append(" FROM WF_WORKFLOWS WF, PFM_OBJECTS PFM WHERE WF.WORKFLOW_ID > 0 AND WF.TYPE = 'DYNAMIC' ");
			// quotes are doubled so the object name cannot break out of the SQL literal
			workflowPrivilageQuery.append("AND WF.PFM_OBJECT_ID = PFM.OBJECT_ID AND PFM.OBJECT_NAME  = '")
					.append(pfmObjectName == null ? null : pfmObjectName.replace("'", "''"))
					.append("' ORDER BY WF.DISPLAY_NAME ASC ");
			// mergeSharingQuery receives the base SQL, the object name, the table alias WF, the
			// user and the org, and the SQL it returns is what runs. The alias passed here must
			// stay equal to the alias used in the FROM clause.
			workflowListFinalQuery = RecordSharingUtil.mergeSharingQuery(workflowPrivilageQuery.toString(), pfmObjectName, "WF", loggedUserId, orgId);
			session = HibernateUtils.getHibernateSession(orgId);
			sqlQuery = session.createSQLQuery(workflowListFinalQuery);
			// Each row comes back as a map keyed by the quoted column aliases, for example NAME or
			// WORKFLOW_ID, rather than as an entity.
			sqlQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			workflowListWithPrivilageList = sqlQuery.list();
		} catch (Exception exception) {
			throw new AppException("LoaderDAO", "fetchAll", exception.getMessage(), exception);
		} finally {
			if(session!= null) {
				session.clear();
				session.close();
			}
		}
		return workflowListWithPrivilageList;
	}
	/**
	 * Opens and closes its own session. The returned entity is detached once the session is
	 * cleared and closed.
	 */
	public WorkflowEO fetch(int workflowId, int orgId) throws AppException {
		Session session = null;
		WorkflowEO workflowEO = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("workflowId", workflowId));
			// uniqueResult gives null when no row matches and throws when more than one matches,
			// so workflowId must identify at most one row.
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "save", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return workflowEO;
	}

	/**
	 * Matches name and sprint exactly and case-sensitively, unlike the duplicate checks further
	 * down. A null sprintName builds an equality test against null, which SQL matches to no row.
	 */
	public WorkflowEO fetch(String workflowName, int orgId, String sprintName) throws AppException {
		Session session = null;
		WorkflowEO workflowEO = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("name", workflowName));
			criteria.add(Restrictions.eq("sprintName", sprintName));
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "save", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return workflowEO;
	}

	/**
	 * Matches on name alone, so uniqueResult throws if the same name exists in more than one
	 * sprint.
	 */
	public WorkflowEO fetch(String workflowName, int orgId) throws AppException {
		Session session = null;
		WorkflowEO workflowEO = null;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("name", workflowName));
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "save", exception.getMessage(), exception);
		} finally {
			if (session != null) {
				session.clear();
				session.close();
			}
		}
		return workflowEO;
	}

	/**
	 * Subclasses resolve the set of manager ids for the given user.
	 */
	public abstract Set<Integer> getManagerIdSet(String userName, int orgId) throws AppException;

	/**
	 * Subclasses return the next sequence value used in workflow names for the org.
	 */
	public abstract int getWorkflowNameSequenceValue(int orgId) throws AppException;

	/**
	 * Builds a map from active user group id to that group's members, each written as
	 * "username:email".
	 */
	public Map<Integer, List<String>> fetchGroupUsers(int orgId) throws AppException {

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> userEmailList = null;
		Map<Integer, List<String>> groupUsersMap = null;
		try {
			userEmailList = new ArrayList<String>();
			groupUsersMap = new HashMap<Integer, List<String>>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// Only groups with IS_ACTIVE equal to the bound value are read. A group with no
			// assigned users has no rows, so it gets no key in the map.
			String Query = "SELECT USERS.EMAIL_ID, USERS.USERNAME, USRG.USER_GROUP_ID FROM COR_USER_GROUPS USRG,COR_USER_USER_GROUP_A USRGASSIGN,COR_USERS USERS WHERE "
					+ "USRGASSIGN.USER_ID_S = USERS.USER_ID AND USRGASSIGN.USER_GROUP_ID = USRG.USER_GROUP_ID AND USRG.IS_ACTIVE = ? ORDER BY USRG.USER_GROUP_ID ";
			stmt = connection.prepareStatement(Query);
			stmt.setString(1, "Y");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The first row of a group creates its list and later rows append to it. Example:
				// rows (5, U1, E1) and (5, U2, E2) give {5: ["U1:E1", "U2:E2"]}. Grouping does not
				// depend on the ORDER BY, because lookups go through the map.
				if (groupUsersMap.get(rs.getInt("USER_GROUP_ID")) == null) {
					userEmailList = new ArrayList<String>();
					// A null username or email is appended as the text null, since string
					// concatenation converts null that way.
					userEmailList.add(rs.getString("USERNAME") + ":" + rs.getString("EMAIL_ID"));
					groupUsersMap.put(rs.getInt("USER_GROUP_ID"), userEmailList);
				} else {
					groupUsersMap.get(rs.getInt("USER_GROUP_ID")).add(rs.getString("USERNAME") + ":" + rs.getString("EMAIL_ID"));
				}
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetchAll", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchAll", exception.getMessage(), exception);
		}finally {
			try {
				// Closing runs in finally, so an exception thrown while closing replaces any
				// exception already propagating from the try.
				DatabaseUtilities.close(connection, stmt, rs);
			}catch(Exception exception) {
				throw new AppException("WorkflowDAO", "fetchPFMObjectID", exception.getMessage(), exception);
			}
		}
		return groupUsersMap;
	}

	/**
	 * Subclasses return the approver managers for the given user as column maps.
	 */
	public abstract List<Map<String, Object>> fetchApproverManagerList(int orgId, String userName)
			throws AppException;

	/**
	 * Returns the confirmation responses recorded for one execution and validation key, each
	 * mapped to UserDetailsEO with the user's profile photo.
	 */
	public List<Object> fetchConfirmedUsers(int executionId, int orgId, String sequenceNo) throws AppException {
		SQLQuery sqlQuery = null;
		Session session = null;
		StringBuffer query = null;
		List<Object> userDetailsEOList = null;

		try {
			session = HibernateUtils.getHibernateSession(orgId);

			query = new StringBuffer();

			query.append("SELECT WUCE.USERNAME AS \"USERNAME\", USR.USER_ID AS \"USER_ID\", WUCE.STATUS AS \"STATUS\", ");
			query.append(" WUCE.COMMENTS AS \"COMMENTS\", WUCE.RESPOND_TIME AS \"RESPOND_TIME\", UUP.PHOTO AS \"PHOTO\", ");
			// Literal columns give FIRST_NAME, LAST_NAME and respondTime as empty text and zero,
			// because the confirmation table does not hold them and the UserDetailsEO mapping
			// reads those column names.
			query.append(" WUCE.EMAIL_ID AS \"EMAIL_ID\", '' AS \"FIRST_NAME\", '' AS \"LAST_NAME\" , 0 AS \"respondTime\" FROM WF_USER_CONFIRM_EXECUTIONS WUCE ");
			// These are inner joins, so a confirmation whose username has no COR_USERS row, or
			// whose user has no profile row, is left out of the result.
			query.append(" JOIN COR_USERS USR ON USR.USERNAME = WUCE.USERNAME ");
			query.append("JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID ");
			query.append("WHERE WUCE.EXECUTION_ID = ? ");
			query.append(" AND WUCE.VALIDATE_KEY = ? ");

			sqlQuery = session.createSQLQuery(query.toString());
			// Hibernate's legacy positional parameters start at index 0, unlike JDBC, which starts
			// at 1.
			sqlQuery.setInteger(0, executionId);
			sqlQuery.setString(1, sequenceNo);
			// addEntity maps each row to UserDetailsEO by the column names the entity mapping
			// declares, so every aliased column must match those names.
			sqlQuery.addEntity(UserDetailsEO.class);
			userDetailsEOList = sqlQuery.list();
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetctConfirmedUsers", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetctConfirmedUsers", exception.getMessage(), exception);
		}finally {
			if(session!=null) {
				session.close();
			}
		}
		return userDetailsEOList;
	}

	/**
	 * Subclasses return the users who approved the given execution step.
	 */
	public abstract List<Object> fetchApprovedUsers(int executionId, int orgId, String sequenceNo)
			throws AppException;

	/**
	 * Returns the display name of another workflow in the same sprint with the same name, ignoring
	 * case, or an empty string when there is none.
	 */
	public String doesWorkflowNameAlreadyExists(WorkflowVO workflowVO, int orgId) throws AppException {
		Session session = null;
		WorkflowEO workflowEO = null;
		String displayName = "";
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.and(Restrictions.eq("sprintName", workflowVO.getSprintName()).ignoreCase(),
					Restrictions.eq("name", workflowVO.getName()).ignoreCase()));
			// Leaving out the workflow's own id lets an existing workflow be saved again under its
			// current name without clashing with itself. Example: saving id 7 as "Load" in sprint
			// "S1" while row 9 holds "load" in "s1" returns row 9's display name.
			criteria.add(Restrictions.ne("workflowId", workflowVO.getWorkflowId()));
			if(criteria.list() != null && criteria.list().size() > 0) {
				// uniqueResult throws if two or more other workflows match, and the exception
				// becomes AppException.
				workflowEO = (WorkflowEO) criteria.uniqueResult();
				displayName= workflowEO.getDisplayName();
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "doesWorkflowNameAlreadyExists", exception.getMessage(), exception);
		}finally {
			if(session!=null) {
				session.close();
			}
		}
		return displayName;
	}

	/**
	 * Same case-insensitive sprint check as doesWorkflowNameAlreadyExists, but on displayName, and
	 * it reports only whether a clash exists.
	 */
	public boolean doesDisplayNameAlreadyExists(WorkflowVO workflowVO, int orgId) throws AppException {
		Session session = null;
		boolean doesNameAlreadyExists= false;
		try {
			session = HibernateUtils.getHibernateSession(orgId);
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.and(Restrictions.eq("sprintName", workflowVO.getSprintName()).ignoreCase(),
					Restrictions.eq("displayName", workflowVO.getDisplayName()).ignoreCase()));
			criteria.add(Restrictions.ne("workflowId", workflowVO.getWorkflowId()));
			if(criteria.list() != null && criteria.list().size() > 0) {
				doesNameAlreadyExists= true;
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "doesDisplayNameAlreadyExists", exception.getMessage(), exception);
		}finally {
			if(session!=null) {
				session.close();
			}
		}
		return doesNameAlreadyExists;
	}

	/**
	 * Lists every user who has a profile row, mapped to UserDetailsEO. Comment, status and
	 * response-time columns are filled with empty or zero literals because these users have no
	 * confirmation data.
	 */
	public List<Object> fetchAllUsersWithPhoto(int orgId) throws AppException {
		SQLQuery sqlQuery = null;
		Session session = null;
		StringBuffer query = null;
		List<Object> userDetailsEOList = null;

		try {
			session = HibernateUtils.getHibernateSession(orgId);

			query = new StringBuffer();

			query.append("SELECT USR.USERNAME AS \"USERNAME\", USR.USER_ID AS \"USER_ID\", ");
			query.append(" UUP.PHOTO AS \"PHOTO\", USR.EMAIL_ID AS \"EMAIL_ID\", USR.FIRST_NAME AS \"FIRST_NAME\", ");
			query.append(" '' AS \"COMMENTS\" , '' AS \"STATUS\", 0 AS \"RESPOND_TIME\", 0 AS \"RESPONDTIME\"");
			query.append(" ,USR.LAST_NAME AS \"LAST_NAME\", UUP.DISPLAY_NAME AS \"DISPLAY_NAME\" FROM COR_USERS USR ");
			// The inner join leaves out users who have no COR_USER_PROFILES row.
			query.append("JOIN COR_USER_PROFILES UUP ON (UUP.USER_ID = USR.USER_ID)");

			sqlQuery = session.createSQLQuery(query.toString());
			sqlQuery.addEntity(UserDetailsEO.class);
			userDetailsEOList = sqlQuery.list();
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetchAllUsersWithPhoto", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchAllUsersWithPhoto", exception.getMessage(), exception);
		}finally {
			if(session!=null) {
				session.close();
			}
		}
		return userDetailsEOList;
	}

	/**
	 * Runs in the caller's session without closing it, so the result stays managed within the
	 * caller's transaction.
	 */
	public WorkflowEO fetch(Session session, String workflowName, String sprintName) throws AppException {
		WorkflowEO workflowEO = null;
		try {
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("name", workflowName));
			criteria.add(Restrictions.eq("sprintName", sprintName));
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "fetch", exception.getMessage(), exception);
		}
		return workflowEO;
	}

	/**
	 * Matches on name alone, so uniqueResult throws if the name appears in more than one sprint.
	 */
	public WorkflowEO fetch(Session session, String workflowName) throws AppException {
		WorkflowEO workflowEO = null;
		try {
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("name", workflowName));
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "fetch", exception.getMessage(), exception);
		}
		return workflowEO;
	}

	public WorkflowEO fetch(Session session, int workflowId) throws AppException {
		WorkflowEO workflowEO = null;
		try {
			Criteria criteria = session.createCriteria(WorkflowEO.class);
			criteria.add(Restrictions.eq("workflowId", workflowId));
			workflowEO = (WorkflowEO)criteria.uniqueResult();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException(this.getClass().getName(), "fetch", exception.getMessage(), exception);
		}
		return workflowEO;
	}

	/**
	 * Returns a JSON object with CALLER_OBJECT_TYPE and CALLER_EXECUTION_ID for an execution.
	 */
	public JSONObject getCallerObjectDetails(int executionId, int orgId) throws AppException {

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		// These defaults are returned as they are when no row exists or the caller id is null,
		// giving an empty type and 0.
		String callerObjectType = "";
		int callerExecutionId = 0;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			connection = DatabaseUtilities.getDBConnection(orgId);
			String query = "SELECT CALLER_OBJECT_TYPE AS \"CALLER_OBJECT_TYPE\",CALLER_EXECUTION_ID AS \"CALLER_EXECUTION_ID\" FROM WF_EXECUTIONS WHERE EXECUTION_ID= ? ";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, executionId);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				// Rows with a null caller execution id are skipped. EXECUTION_ID is expected to
				// match one row; if several match, the last qualifying row wins.
				if (rs.getObject("CALLER_EXECUTION_ID") != null && !rs.getObject("CALLER_EXECUTION_ID").equals("")) {
					callerObjectType = rs.getString("CALLER_OBJECT_TYPE");
					callerExecutionId = rs.getInt("CALLER_EXECUTION_ID");
				}
			}
			jsonObject.put("CALLER_OBJECT_TYPE", callerObjectType);
			jsonObject.put("CALLER_EXECUTION_ID", callerExecutionId);
		} catch (Exception e) {
			throw new AppException("WorkflowDao", "getCallerObjectDetails", e.getMessage(), e);
		} finally {
				try {
					DatabaseUtilities.close(connection, preparedStatement, rs);
				} catch (Exception ex) {
					throw new AppException("WorkflowDao", "getCallerObjectDetails", ex.getMessage(), ex);
				}
		}
		return jsonObject;
	}

	/**
	 * Returns 0 when the workflow has no XML row. If several rows match, the id from the last row
	 * read is returned.
	 */
	public int fetchWorkflowXMLId(int workflowId, int orgId) throws AppException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		int workflowXmlId = 0;
		try {
			connection = DatabaseUtilities.getDBConnection(orgId);
			String query = "SELECT WORKFLOW_XML_ID FROM WF_WORKFLOW_XMLS WHERE WORKFLOW_ID = ? ";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, workflowId);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				if (rs.getObject("WORKFLOW_XML_ID") != null && !rs.getObject("WORKFLOW_XML_ID").equals("")) {
					workflowXmlId = rs.getInt("WORKFLOW_XML_ID");
				}
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchWorkflowXMLId", exception.getMessage(), exception);
		}finally {
			
			try {
				DatabaseUtilities.close(connection, preparedStatement, rs);
			} catch (Exception ex) {
				throw new AppException("WorkflowDao", "fetchWorkflowXMLId", ex.getMessage(), ex);
			}
		}
		return workflowXmlId;
	}

	/**
	 * Returns one WARNING message for each execution of the workflow that is in START, PAUSED or
	 * RESUMED state. An empty list means none is running.
	 */
	public List<MessageVO> doesProcessFlowAlreadyRunning(int workflowId, int orgId) throws AppException {

		StringBuffer query = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Connection connection = null;
		List<MessageVO> messageVOList = null;
		MessageVO messageVO = null;
		try {
			messageVOList = new ArrayList<MessageVO>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			query = new StringBuffer();
			// The join to COR_USERS turns EXECUTED_BY into a username. An execution whose executor
			// has no user row produces no message.
			query.append(" SELECT USERNAME AS \"USERNAME\" FROM WF_EXECUTIONS WF_EXEC JOIN COR_USERS USR "
					+ " ON(USR.USER_ID  = WF_EXEC.EXECUTED_BY) ");
			
			query.append(" WHERE WF_EXEC.STATUS "
					+ "in ('START', 'PAUSED', 'RESUMED') "
					+" AND WF_EXEC.WORKFLOW_ID = ? ");
			

			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setInt(1, workflowId);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				messageVO = new MessageVO();
				messageVO.setType(MessageType.WARNING);
				messageVO.setCode("WF8_007");
				// The executing user's name becomes the message's first argument, so one user with
				// two running executions gives two identical messages.
				messageVO.setArg1(resultSet.getString("USERNAME"));
				messageVOList.add(messageVO);
			}
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "doesProcessFlowAlreadyRunning", exception.getMessage(), exception);
		}finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (Exception ex) {
				throw new AppException("WorkflowDAO", "doesProcessFlowAlreadyRunning", ex.getMessage(), ex);
			}
		}
		return messageVOList;
	}

	/**
	 * Returns the PFM_OBJECTS id for a name, or 0 when the name is not found.
	 */
	public int fetchPFMObjectID(int orgId, String objectName) throws AppException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		int objectId = 0;
		ResultSet rs = null;
		try {
			connection = DatabaseUtilities.getDBConnection(orgId);
			String Query = "SELECT OBJECT_ID FROM PFM_OBJECTS WHERE OBJECT_NAME = ? ";
			preparedStatement = connection.prepareStatement(Query);
			preparedStatement.setString(1, objectName);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				if (rs.getObject("OBJECT_ID") != null && !rs.getObject("OBJECT_ID").equals("")) {
					objectId = rs.getInt("OBJECT_ID");
				}
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetchPFMObjectID", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchPFMObjectID", exception.getMessage(), exception);
		}finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, rs);
			}catch(Exception exception) {
				throw new AppException("WorkflowDAO", "fetchPFMObjectID", exception.getMessage(), exception);
			}
		}
		return objectId;
	}
	
	//getting typeOfObject and  pfmObjectID
	public Map<String, Integer> fetchPFMObjectNames(int orgId) throws AppException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		Map<String, Integer> PfmObjectNameMap = null;
		try {
			PfmObjectNameMap = new HashMap<String, Integer>();
			connection = DatabaseUtilities.getDBConnection(orgId);
			// The five bound names are the object kinds setObjectId maps activity types to.
			String Query = "SELECT OBJECT_ID, OBJECT_NAME FROM PFM_OBJECTS where OBJECT_NAME IN (?, ?,?,?,?)";
			preparedStatement = connection.prepareStatement(Query);
			preparedStatement.setString(1, "INTF_PROCESS_FLOWS");
			preparedStatement.setString(2, "INTF_DATA_FLOWS");
			preparedStatement.setString(3, "XTR_DATA_OBJECTS");
			preparedStatement.setString(4, "XTR_EXTRACTS");
			preparedStatement.setString(5, "COR_EMAIL_TEMPLATES");
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				// A name that is absent from PFM_OBJECTS gets no key in the map, so callers that
				// get it receive null.
				if (rs.getObject("OBJECT_ID") != null && !rs.getObject("OBJECT_ID").equals("")) {
					if (rs.getObject("OBJECT_NAME") != null && !rs.getObject("OBJECT_NAME").equals("")) {
						PfmObjectNameMap.put(rs.getString("OBJECT_NAME"), rs.getInt("OBJECT_ID"));
					}
				}
			}
		} catch (SQLException e) {
			throw new AppException("WorkflowDAO", "fetchPFMObjectID", e.getMessage(), e);
		} catch (Exception exception) {
			throw new AppException("WorkflowDAO", "fetchPFMObjectID", exception.getMessage(), exception);
		}finally {
			try {
				DatabaseUtilities.close(connection, preparedStatement, rs);
			}catch(Exception exception) {
				throw new AppException("WorkflowDAO", "fetchPFMObjectID", exception.getMessage(), exception);
			}
		}
		return PfmObjectNameMap;
	}
	
	/**
	 * Adds an ObjectId entry to each activity map, chosen by its ActivityType. DATA_OBJECT,
	 * DATA_EXTRACT, SUBPROCESS and DATAFLOW map to their own objects, and every other type falls
	 * through to COR_EMAIL_TEMPLATES. Example: {ActivityType: "DATAFLOW"} receives the id of
	 * INTF_DATA_FLOWS.
	 */
	public void setObjectId(List<Map<String, Object>> dependantActivityMapList, int orgId, String sprintName)
			throws AppException {
		Map<String, Integer> pfmObjectNameMap = null;
		try {
			// The lookup runs once per call, not once per map, and all entries use that one
			// result.
			pfmObjectNameMap = fetchPFMObjectNames(orgId);
			for (Map<String, Object> dependantActivityMap : dependantActivityMapList) {
				// A map without ActivityType makes equals run on null, which throws and is
				// rethrown as AppException. A null list fails the same way.
				if (dependantActivityMap.get("ActivityType").equals("DATA_OBJECT")) {
					dependantActivityMap.put("ObjectId", pfmObjectNameMap.get("XTR_DATA_OBJECTS"));
				} else if (dependantActivityMap.get("ActivityType").equals("DATA_EXTRACT")) {
					dependantActivityMap.put("ObjectId", pfmObjectNameMap.get("XTR_EXTRACTS"));
				} else if (dependantActivityMap.get("ActivityType").equals("SUBPROCESS")) {
					dependantActivityMap.put("ObjectId", pfmObjectNameMap.get("INTF_PROCESS_FLOWS"));
				} else if (dependantActivityMap.get("ActivityType").equals("DATAFLOW")) {
					dependantActivityMap.put("ObjectId", pfmObjectNameMap.get("INTF_DATA_FLOWS"));
				} else {
					dependantActivityMap.put("ObjectId", pfmObjectNameMap.get("COR_EMAIL_TEMPLATES"));
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowDAO", "setObjectDataId", exception.getMessage(), exception);
		}
	}

	//for dependentActivities 
	public void dependentActivityEntry(List<Map<String, Object>> dependantActivityMapList,int orgId,int workFlowId) throws AppException {
		Connection connection = null;
		StringBuffer insertQuery = null;
		PreparedStatement deletePreparedStatement = null;
		PreparedStatement insertPreparedStatement = null;
		StringBuffer deleteQuery = null;
		try {
			deleteQuery = new StringBuffer();
			// Existing rows for the workflow are deleted before the new list is inserted, so the
			// list replaces what is stored. A null or empty list leaves the workflow with no
			// activity rows at all. Both run in one transaction: a failed insert keeps the old rows.
			deleteQuery.append("DELETE FROM INTF_PROCESS_FLOW_ACTIVITES WHERE WORKFLOW_ID = " + workFlowId);
			connection = DatabaseUtilities.getDBConnection(orgId);
			// With auto-commit off, nothing from the delete or the inserts is kept until the
			// commit below.
			connection.setAutoCommit(false);
			deletePreparedStatement = connection.prepareStatement(deleteQuery.toString());
			deletePreparedStatement.executeUpdate();
			
			if(dependantActivityMapList != null && !dependantActivityMapList.isEmpty()) {
				insertQuery = new StringBuffer();
				insertQuery.append("INSERT INTO INTF_PROCESS_FLOW_ACTIVITES ");
				insertQuery.append(
						"(PROCESS_FLOW_ACTIVITY_ID, WORKFLOW_ID ,ACTIVITY_TYPE,ACTIVITY_NAME ,OBJECT_ID ,OBJECT_DATA_ID,OBJECT_DATA_NAME)");
				insertQuery.append("values (?,?,?,?,?,?,?)");

				insertPreparedStatement = connection.prepareStatement(insertQuery.toString());
				for (Map<String, Object> dependantActivityMap : dependantActivityMapList) {
					// toString on a missing key throws, which aborts the whole call before the
					// commit.
					insertPreparedStatement.setString(1, dependantActivityMap.get("ProcessFlowActivityId").toString());
					insertPreparedStatement.setInt(2, workFlowId);
					insertPreparedStatement.setString(3, dependantActivityMap.get("ActivityType").toString());
					insertPreparedStatement.setString(4, dependantActivityMap.get("ActivityName").toString());
					// The cast requires an Integer, and setInt unboxes it, so a null ObjectId, for
					// example when its PFM object name is absent, throws here.
					insertPreparedStatement.setInt(5,(Integer)dependantActivityMap.get("ObjectId"));
					insertPreparedStatement.setInt(6,(Integer)dependantActivityMap.get("ObjectDataId"));
					insertPreparedStatement.setString(7, dependantActivityMap.get("ObjectDataName").toString());
					insertPreparedStatement.addBatch();
				}
				// All rows go to the database in one batch after the loop.
				insertPreparedStatement.executeBatch();
			}
			connection.commit();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowDAO", "dependentActivityEntry",
					exception.getMessage(), exception);
		}finally {
			try {
				if (deletePreparedStatement != null) {
					deletePreparedStatement.close();
				}
				// The insert statement is null when the list was empty, and the delete statement
				// is closed separately just above, so that pair is handed over with no result set.
				DatabaseUtilities.close(connection, insertPreparedStatement,null);
			}catch(Exception exception) {
				throw new AppException("WorkflowDAO", "dependentActivityEntry",
						exception.getMessage(), exception);
			}
		}
	}
	
	/**Marks the workflow as compiled and resets IS_USER_INPUT_MODIFIED in the WF_WORKFLOWS table
	 */
	public void compileProcessFlow(int processflowId, int orgId) throws AppException {
		StringBuffer updateQuery = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
	
		try {
			updateQuery = new StringBuffer();
			// The int id is concatenated into the SQL, so only a numeric literal can appear in the
			// WHERE clause. A missing id updates no rows and does not raise an error.
			updateQuery.append("UPDATE WF_WORKFLOWS SET IS_COMPILED = 'Y',IS_USER_INPUT_MODIFIED = 'N' WHERE WORKFLOW_ID = "+ processflowId);
			connection = DatabaseUtilities.getDBConnection(orgId);

			preparedStatement = connection.prepareStatement(updateQuery.toString());
			// The update uses the connection's own commit mode and does not call commit itself.
			preparedStatement.executeUpdate();
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new AppException("WorkflowDAO", "compileProcessFlow", exception.getMessage(), exception);
		}finally{
			try{
				DatabaseUtilities.close(connection, preparedStatement, null);
			}catch(Exception exception){
				throw new AppException("WorkflowStatusUpdaterDAO", "activityStart", exception.getMessage(), exception);
			}
		}
	}
}
