/*
 * Stops a workflow execution across cluster nodes and tracks which executions are stopped.
 * addStopKeyToNodes and removeStopKeyToNodes read the organisation's app and bean rows, find each
 * app's node group and call addKey or removeKey on every member. Those two calls change the static
 * stopped-execution list, and removeKey also changes the context map, on the node that runs them.
 * stopWorkFlowExecution waits, by polling, until the execution's status is no longer START or
 * RESUME, then marks it STOPPED and updates its activities in the caller's session.
 */
package com.evravan.workflow.business;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appplatform.node.NodeManager;
import com.evravan.appplatform.node.RoundRobinNode;
import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.WorkflowStopProcessorContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.WorkflowExecutionEO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * <Description WorkflowStopProcessor:> Purpose of the class WorkflowStopProcessor for proceed the stop process
 * for all running activities
 * 
 */
public final class WorkflowStopProcessor implements WorkflowStopProcessorContract {

	/**
	 * Registers the stop key of the given execution on every node of each configured application.
	 */
	public void addStopKeyToNodes(UserProfileVO userProfileVo, int executionId, String stopKey) throws AppException {
		RoundRobinNode roundRobin = null;
		int orgId = 0;
		String appName = null;
		String beanId = null;
		String nodeName = null;
		List<PfmNodeInfoVO> nodes = null;
		Iterator<PfmNodeInfoVO> nodeIterator = null;
		PfmNodeInfoVO member = null;
		WorkflowStopProcessorContract addStopKeyToNode = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		List<Map<String, String>> addStopKeyToNodeList = null;
		try {

			workflowExecutionDAO = new WorkflowExecutionDAO();
			addStopKeyToNodeList = new ArrayList<Map<String, String>>();
			orgId = userProfileVo.getOrgId();
			System.out.println("Logged in Node Id : " + BaseConstants.NODE_ID);
			// Each returned map gives one app to reach, with its short code under APP_SHORT_CODE
			// and the bean to look up on its nodes under BEAN_ID.
			addStopKeyToNodeList = workflowExecutionDAO.fetchStopNodeDetails(orgId);

			for (Map<String, String> stopKeyDetailMap : addStopKeyToNodeList) {
				appName = stopKeyDetailMap.get("APP_SHORT_CODE");
				beanId = stopKeyDetailMap.get("BEAN_ID");
				
					// The node group name joins organisation and app, so organisation 12 and app
					// WF give "12_WF".
					nodeName = orgId + "_" + appName;
					roundRobin = (RoundRobinNode) NodeManager.getNodeMembers().get(nodeName);
					// Iterates over a new list copied from the group's node list rather than the
					// group's own list.
					nodes = new ArrayList<PfmNodeInfoVO>(roundRobin.getNodeList());
					nodeIterator = nodes.iterator();
					while (nodeIterator.hasNext()) {
						member = nodeIterator.next();
						// Each node has its own try, so a failure on one node is printed and the
						// loop goes on to the next member instead of skipping the rest.
						try {
							System.out.println("Add Terminate key>>>>>>>>>>>>>>>>>>>>>>>" + member.getGUID());
							addStopKeyToNode = (WorkflowStopProcessorContract) NodeContext.getContext(member, orgId, appName, beanId);
							// The key is stopKey, organisation and execution joined by
							// underscores, so STOP, 12 and 345 give "STOP_12_345".
							// removeStopKeyToNodes builds the same form, so its removeKey calls
							// match the entries added here.
							addStopKeyToNode.addKey(stopKey + "_" + orgId + "_" + executionId);

						} catch (Exception exp) {
							
							exp.printStackTrace();
						}
					}					
				
			}
		} catch (Exception exp) {
			
			exp.printStackTrace();
			// Failures outside the per-node try, such as in the DAO fetch or node lookup, end the
			// whole loop and are rethrown wrapped in an AppException.
			throw new AppException("WorkflowStopProcessor", "addStopKeyToNodes", exp.getMessage(), exp);
		}
	}

	/**
	 * Adds the key to the local list of stopped executions.
	 */
	@Override
	public void addKey(String key) throws AppException {
		try {
			// The list is static, so the key stays in it across calls on this node until removeKey
			// takes it out.
			WfCoreConstants.STOPPED_EXECUTION_LIST.add(key);
		} catch (Exception exp) {
			
			exp.printStackTrace();
			throw new AppException("WorkflowStopProcessor", "addKey", exp.getMessage(), exp);
		}
	}

	/**
	 * Waits until the execution is no longer running, then marks it and its activities as stopped.
	 */
	public void stopWorkFlowExecution(UserProfileVO userProfileVo, int executionId, Session session) throws AppException {
		WorkflowExecutionEO workflowExecutionEO = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		int orgId = 0;
		try {
			orgId = userProfileVo.getOrgId();
			workflowExecutionDAO = new WorkflowExecutionDAO();
			// Blocks until the execution leaves START and RESUME, so the STOPPED status is written
			// only after the running activities have moved on.
			checkAllActivityCompleted(executionId, userProfileVo);
			workflowExecutionEO = workflowExecutionDAO.fetch(executionId, orgId);
			// The status is set on the fetched entity, then saved through processStop and followed
			// by the activity update, both in the caller's session. This method neither commits
			// nor closes that session.
			workflowExecutionEO.setStatus("STOPPED");
			workflowExecutionDAO.processStop(workflowExecutionEO, session, userProfileVo);
			workflowExecutionDAO.updateActivityStatus(session, executionId, orgId);
		} catch (AppException exp) {
			
			exp.printStackTrace();
			// An AppException passes through unchanged, while any other exception is wrapped under
			// the name stopProcessFlow.
			throw exp;
		} catch (Exception exp) {
			
			exp.printStackTrace();
			throw new AppException("WorkflowStopProcessor", "stopProcessFlow", exp.getMessage(), exp);
		}
	}

	/**
	 * Polls the execution status every five seconds while it is START or RESUME.
	 * 
	 * @param executionId
	 * @param userProfileVo
	 * @throws AppException
	 */
	private void checkAllActivityCompleted(int executionId, UserProfileVO userProfileVo) throws AppException {
		String status = null;
		boolean isComplete = false;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		Connection connection = null;
		String query = null;
		PreparedStatement preparedStatement = null;

		try {
			workflowExecutionDAO = new WorkflowExecutionDAO();
			connection = DatabaseUtilities.getDBConnection(userProfileVo.getOrgId());
			query = "SELECT STATUS FROM WF_EXECUTIONS WHERE EXECUTION_ID = ?";
			// The statement is prepared once and reused for every poll, with only the execution id
			// bound.
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, executionId);

			while (!isComplete) {
				status = workflowExecutionDAO.getProcessFlowStatus(preparedStatement);
				System.out.println("********ExecutionID*************" + executionId + "*************status*****" + status + "******OrgId***" + userProfileVo.getOrgId());
				// A status of START or RESUME makes the loop sleep five seconds and poll again,
				// and any other status ends it. There is no limit on the number of polls.
				if (status.equals("START") || status.equals("RESUME")) {
					Thread.sleep(5000);
				} else {
					isComplete = true;
				}
			}

			System.out.println("End of checkAllActivityCompleted");
		} catch (AppException exp) {
			// An AppException from the DAO is rethrown without wrapping. Other exceptions,
			// including an interrupted sleep, are wrapped.
			throw exp;
		} catch (Exception exp) {
			
			exp.printStackTrace();
			throw new AppException("WorkflowStopProcessor", "checkAllActivityCompleted", exp.getMessage(), exp);
		} finally {
			try {
				// Runs on every exit path. A failure while closing is only printed, so it does not
				// replace an exception already being thrown.
				DatabaseUtilities.close(connection, preparedStatement, null);
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the key from the local stopped execution list and context map.
	 */
	@Override
	public void removeKey(String key) throws AppException {
		try {
			// A key that is not in the list is skipped, so removing an absent key does nothing.
			if (WfCoreConstants.STOPPED_EXECUTION_LIST.contains(key)) {
				WfCoreConstants.STOPPED_EXECUTION_LIST.remove(key);
			}
			// Removes the context map entry stored under the same key, if there is one.
			if (WfCoreConstants.CONTEXT_MAP.get(key) != null) {
				WfCoreConstants.CONTEXT_MAP.remove(key);
			}
		} catch (Exception exp) {
			
			exp.printStackTrace();
			throw new AppException("WorkflowStopProcessor", "removeKey", exp.getMessage(), exp);
		}
	}

	/**
	 * Removes the stop key of the given execution from every node of the application.
	 */
	public void removeStopKeyToNodes(UserProfileVO userProfileVo, int executionId, String stopKey) throws AppException {

		RoundRobinNode roundRobin = null;
		int orgId = 0;
		String appName = null;
		String nodeName = null;
		List<PfmNodeInfoVO> nodes = null;
		Iterator<PfmNodeInfoVO> nodeIterator = null;
		PfmNodeInfoVO member = null;
		WorkflowStopProcessorContract removeStopKeyToNode = null;
		List<Map<String, String>> removeStopKeyToNodeList = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		String beanId = null;

		try {
			removeStopKeyToNodeList = new ArrayList<Map<String, String>>();
			workflowExecutionDAO = new WorkflowExecutionDAO();
			orgId = userProfileVo.getOrgId();
			System.out.println("Logged in Node Id : " + BaseConstants.NODE_ID);

			removeStopKeyToNodeList = workflowExecutionDAO.fetchStopNodeDetails(orgId);

			for (Map<String, String> stopKeyDetailMap : removeStopKeyToNodeList) {
				appName = stopKeyDetailMap.get("APP_SHORT_CODE");
				beanId = stopKeyDetailMap.get("BEAN_ID");
					nodeName = orgId + "_" + appName;
					roundRobin = (RoundRobinNode) NodeManager.getNodeMembers().get(nodeName);
					nodes = new ArrayList<PfmNodeInfoVO>(roundRobin.getNodeList());
					nodeIterator = nodes.iterator();
					while (nodeIterator.hasNext()) {
						member = nodeIterator.next();
						try {
							System.out.println("Remove Terminate key>>>>>>>>>>>>>>>>>>>>>>>" + member.getGUID());
							removeStopKeyToNode = (WorkflowStopProcessorContract) NodeContext.getContext(member, orgId, appName, beanId);
							// Builds the key the same way as addStopKeyToNodes, so the entries
							// removed on each node are the ones added there.
							removeStopKeyToNode.removeKey(stopKey + "_" + orgId + "_" + executionId);
						} catch (Exception exp) {
							
							exp.printStackTrace();
						}
					}					
				
			}
		} catch (Exception exp) {
			
			exp.printStackTrace();
			throw new AppException("WorkflowStopProcessor", "removeStopKeyToNodes", exp.getMessage(), exp);
		}
	}
}
