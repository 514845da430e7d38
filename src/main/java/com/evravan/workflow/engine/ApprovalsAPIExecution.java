/*
 * Exposes an approval lifecycle to callers outside the workflow engine. startApprovalsAPIProcess
 * loads an approval definition and, when one is found, startApprovalsExecutor writes one pending
 * execution row per approver; updateApprovalsExecution records a user's response and, for
 * hierarchical approvals, adds the next-level manager as an approver. Both fetchApprovalsExecution
 * and updateApprovalsExecution end in resumeApprovalsExecution, which folds the per-approver
 * statuses into isAllResponded and overAllApprovalStatus. The start path works on the caller's
 * connection, while fetch and update open a connection for the user's org and close it in finally.
 * Every failure is wrapped in AppException naming the method.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.colloborate.notify.NotificationSender;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.vo.MailVO;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.util.DateUtilities;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.dao.ApprovalsAPIExecutionDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class consists of the APIs which were exposed to other loader objects which were used to start and resume an approval object
 */
public class ApprovalsAPIExecution {

	
	/* startApprovalsAPIProcess API used to start the approval object and save the corresponding approvers details */
	public HashMap<String, Object> startApprovalsAPIProcess(Connection connection,
			HashMap<String, Object> approvalParametersMap, String approvalId, UserProfileVO userProfileVO)
			throws AppException {
		HashMap<String, Object> approvalDetails = null;
		List<HashMap<String, String>> userDetailsList = null;
		ApprovalsAPIExecutionDAO approvalsExecutionDAO = null;
		try {
			approvalsExecutionDAO = new ApprovalsAPIExecutionDAO();
			approvalDetails = approvalsExecutionDAO.fetchApprovalDetails(connection, approvalId);
			// An empty map means no approval with this id was found; no approver rows are written
			// and the empty map is returned as is.
			if (!approvalDetails.isEmpty()) {
				userDetailsList = approvalsExecutionDAO.fetchApprovalUserDetails(connection, approvalId, userProfileVO);
				startApprovalsExecutor(connection, approvalParametersMap, approvalId, approvalDetails, userDetailsList,
						userProfileVO); 
			}
			return approvalDetails;

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "startApprovalsAPIProcess", exception.getMessage(), exception);
		}
	}

	/* startApprovalsExecutor API used to insert an approval execution entry for each approver of the approval object */
	public void startApprovalsExecutor(Connection connection, HashMap<String, Object> approvalParametersMap,
			String approvalId, HashMap<String, Object> approvalDetails,
			List<HashMap<String, String>> userDetailsList, UserProfileVO userProfileVO) throws AppException {
		ApprovalsAPIExecutionDAO approvalsExecutionDAO = null;
		String userName = "";
		long startTime = 0;
		int iteration = 0;
		String callerObjectType = "";
		String callerObjectExecutionId = "";
		int approvedLevel = 0;
		try {
			approvalsExecutionDAO = new ApprovalsAPIExecutionDAO();
			// Every approver row written by one call shares this UTC start time, the same
			// iteration and approvedLevel 0.
			startTime = DateUtilities.getCurrentTimeAsUTC();
			callerObjectType = (String) approvalParametersMap.get("callerObjectType");
			callerObjectExecutionId = (String) approvalParametersMap.get("callerExecutionId");
			// The last argument is true here and false in fetchApprovalsExecution; the DAO picks
			// the iteration number from it.
			iteration = approvalsExecutionDAO.getItertationForApprovalExecution(connection,approvalId,callerObjectExecutionId,true);
			for (HashMap<String, String> userDetailsMap : userDetailsList) {
				userName = userDetailsMap.get("USERNAME");
				approvalsExecutionDAO.insertApprovalsExecutions(connection, callerObjectType, callerObjectExecutionId,
						approvalId, userName, startTime, iteration, approvedLevel);
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "startApprovalsExecutor", exception.getMessage(), exception);
		}
	}

	
	public JSONObject fetchApprovalsExecution(UserProfileVO userProfileVO, String approvalId, String callerExecutionId)
			throws AppException {
		ApprovalsAPIExecutionDAO approvalsAPIExecutionDAO = null;
		JSONObject approvalExecutionDetails = null;
		int iteration = 0;
		Connection connection = null;
		try {
			approvalsAPIExecutionDAO = new ApprovalsAPIExecutionDAO();
			connection = DatabaseUtilities.getDBConnection(userProfileVO.getOrgId());
			iteration = approvalsAPIExecutionDAO.getItertationForApprovalExecution(connection, approvalId,
					callerExecutionId, false);
			approvalExecutionDetails = resumeApprovalsExecution(userProfileVO, approvalId, callerExecutionId,
					iteration);

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "fetchApprovalsExecution", exception.getMessage(), exception);
		} finally {
			try {
				// Close failures are only printed, so they never replace the result or the
				// exception raised in the try.
				DatabaseUtilities.close(connection, null, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return approvalExecutionDetails;
	}

	/**
	 * Takes a user's response as a JSON string with keys such as approvalType, approvalId,
	 * objectReferenceExecutionId and approvalIteration, writes it, and returns the recomputed
	 * approval state as a JSON string.
	 */
	public String updateApprovalsExecution(UserProfileVO userProfileVO, String updateDetails) throws AppException {
		ApprovalsAPIExecutionDAO approvalsAPIExecutionDAO = null;
		JSONObject managerDetails = null;
		Connection connection = null;
		JSONObject updateDetailsJSON = null;
		JSONObject returnJSON = null;
		long endTime = 0;
		String endTimeString = "";
		String approvalType = "";
		boolean isAlreadyUpdated = false;
		int approvalLevel=0;
		int approvedLevel=0;
		String managerUserName = "";
		String approvalId="";
		String callerObjectType="";
		String callerObjectExecutionId="";
		int iteration=0;
		String userApprovalStatus ="";
		try {
			approvalsAPIExecutionDAO = new ApprovalsAPIExecutionDAO();
			updateDetailsJSON = new JSONObject(updateDetails);
			endTime = DateUtilities.getCurrentTimeAsUTC();
			endTimeString = DateUtilities.getTimeAsUserTimeZone(endTime, userProfileVO.getTimeZoneId(),"dd-MMM-yyyy' 'HH:mm:ss");
			// The end time is added to the request JSON both as UTC milliseconds and as a
			// user-time-zone string before that JSON is handed to the DAO calls below.
			updateDetailsJSON.put("endTimeLong", endTime);
			updateDetailsJSON.put("endTimeString", endTimeString);
			connection = DatabaseUtilities.getDBConnection(userProfileVO.getOrgId());
			approvalType = updateDetailsJSON.getString("approvalType");
			if ("SINGLE".equalsIgnoreCase(approvalType)) {
				// A SINGLE response is written only when checkAlreadyUpdated returns false; either
				// way the state is recomputed and returned.
				isAlreadyUpdated = approvalsAPIExecutionDAO.checkAlreadyUpdated(connection, userProfileVO,
						updateDetailsJSON);
				if (!isAlreadyUpdated) {

					approvalsAPIExecutionDAO.updateSingleApprovalsExecution(connection, userProfileVO,
							updateDetailsJSON);
				}
			} else {
				if("HIERARCHICAL".equalsIgnoreCase(approvalType)) {
					approvalLevel = updateDetailsJSON.getInt("approvalLevel");
					// approvedLevel must arrive as a numeric string; a missing, non-string or
					// non-numeric value ends in AppException.
					approvedLevel = Integer.parseInt((String) updateDetailsJSON.get("approvedLevel"));
					userApprovalStatus = updateDetailsJSON.getString("userStatus");
					/* During hierarchical approvals, when the current level is approved and higher levels remain,
					 * the approvedLevel is incremented by 1 and the immediate manager is added as the next approver. */
					if(approvalLevel>approvedLevel && approvalLevel != 0 && "APPROVED".equalsIgnoreCase(userApprovalStatus)) {
						// Example: approvalLevel 3, approvedLevel "1" and userStatus APPROVED give
						// approvedLevel 2 and a new row for the manager at level 2; with
						// approvedLevel "3" the condition fails and no row is added.
						approvedLevel++;
						managerDetails = approvalsAPIExecutionDAO.getImmediateManagerDetails(connection, updateDetailsJSON, userProfileVO);
						// Without manager details no next-level row is inserted, but the current
						// response is still written below.
						if(managerDetails != null && managerDetails.length() != 0) {
							managerUserName=managerDetails.getString("managerUserName");
							iteration=updateDetailsJSON.getInt("approvalIteration");
							approvalId= updateDetailsJSON.getString("approvalId");
							callerObjectType=updateDetailsJSON.getString("objectType");
							callerObjectExecutionId=updateDetailsJSON.getString("objectReferenceExecutionId");
							// The manager's row reuses the current iteration and takes endTime as
							// its start time, so it joins the same round.
							approvalsAPIExecutionDAO.insertApprovalsExecutions(connection, callerObjectType, callerObjectExecutionId,
									approvalId, managerUserName, endTime, iteration, approvedLevel);
						}
						
					}
				}
				// Every non-SINGLE type, PARALLEL included, is written through this call.
				approvalsAPIExecutionDAO.updateApprovalsExecution(connection, userProfileVO, updateDetailsJSON);
			}
			returnJSON = resumeApprovalsExecution(userProfileVO, updateDetailsJSON.getString("approvalId"),
					updateDetailsJSON.getString("objectReferenceExecutionId"),
					updateDetailsJSON.getInt("approvalIteration"));
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "updateApprovalsExecution", exception.getMessage(), exception);
		}
		finally {
			try {
				DatabaseUtilities.close(connection, null, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return returnJSON.toString();
	}

	/**
	 * Loads the rows of one approval round and adds isAllResponded and overAllApprovalStatus for
	 * the SINGLE, PARALLEL and HIERARCHICAL types; other types come back without these two keys.
	 */
	private JSONObject resumeApprovalsExecution(UserProfileVO userProfileVO, String approvalId,
			String callerExecutionId, int iteration) throws AppException {
		String approvalType = "";
		ApprovalsAPIExecutionDAO approvalsAPIExecutionDAO = null;
		JSONObject approvalExecutionDetails = null;
		JSONArray approvalDetailsArray = null;
		JSONObject approvalDetailsJSON = null;
		boolean isAllResponded = false;
		String approvalStatus = "";
		try {
			approvalsAPIExecutionDAO = new ApprovalsAPIExecutionDAO();
			approvalExecutionDetails = approvalsAPIExecutionDAO.fetchApprovalsExecution(userProfileVO, approvalId,
					callerExecutionId, iteration);
			approvalType = approvalExecutionDetails.getString("approvalType");
			approvalDetailsArray = (JSONArray) approvalExecutionDetails.get("approvalDetailsArray");
			// Any status other than "-" counts as a response, and the scan stops at the first
			// status that is neither "-" nor "CLOSED". Statuses "-", "CLOSED", "APPROVED" give
			// true and "APPROVED"; all "-" gives false and "-"; an empty array gives false and "".
			if ("SINGLE".equalsIgnoreCase(approvalType)) {
				for (int i = 0; i < approvalDetailsArray.length(); i++) {
					approvalDetailsJSON = (JSONObject) approvalDetailsArray.get(i);
					approvalStatus = approvalDetailsJSON.getString("approvalStatus");
					if (!"-".equalsIgnoreCase(approvalStatus)) {
						isAllResponded = true;
						if (!"CLOSED".equalsIgnoreCase(approvalStatus)) {
							break;
						}
					}
				}
				approvalExecutionDetails.put("isAllResponded", isAllResponded);
				approvalExecutionDetails.put("overAllApprovalStatus", approvalStatus);
			}
			if ("PARALLEL".equalsIgnoreCase(approvalType)|| "HIERARCHICAL".equalsIgnoreCase(approvalType)) {
				// A "-" stops the scan as not all responded, a REJECTED stops it as responded.
				// Statuses "APPROVED", "-" give false and "-"; "APPROVED", "REJECTED", "-" give
				// true and "REJECTED"; all APPROVED give true and "APPROVED".
				for (int i = 0; i < approvalDetailsArray.length(); i++) {
					approvalDetailsJSON = (JSONObject) approvalDetailsArray.get(i);
					approvalStatus = approvalDetailsJSON.getString("approvalStatus");
					if ("-".equalsIgnoreCase(approvalStatus)) {
						isAllResponded = false;
						break;
					} else if ("REJECTED".equalsIgnoreCase(approvalStatus)) {
						isAllResponded = true;
						break;
					} else if ("APPROVED".equalsIgnoreCase(approvalStatus)) {
						isAllResponded = true;
					}
				}
				approvalExecutionDetails.put("isAllResponded", isAllResponded);
				approvalExecutionDetails.put("overAllApprovalStatus", approvalStatus);
			}
		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "resumeApprovalsExecution", exception.getMessage(),
					exception);
		}
		return approvalExecutionDetails;
	}

	/**
	 * Sends one mail to the user's EMAIL_ID, from the USERNAME entry of the domain map, only when
	 * messageType is "Text" in any letter case; other types send nothing.
	 */
	private void sendApprovalMail(Map<String, String> mailDomainMap, String messageType,
			HashMap<String, String> userDetailsMap, UserProfileVO userProfileVO, String messageText) throws AppException {
		MailVO mailVO = null;
		String[] toUserName = null;
		try {
			toUserName = new String[1];
			mailVO = new MailVO();

			toUserName[0] = userDetailsMap.get("EMAIL_ID");
			mailVO.setMailDomainMap(mailDomainMap);
			mailVO.setFromAddress(mailDomainMap.get("USERNAME"));
			mailVO.setToAddress(toUserName);
			mailVO.setSubject("LOADER APPROVAL REQUEST");

			if (messageType.equalsIgnoreCase("Text")) {

				mailVO.setMessage(messageText);
				NotificationSender.sendMail( mailVO,userProfileVO.getUserId(), userProfileVO.getOrgId());
			}

		} catch (Exception exception) {
			throw new AppException(getClass().getName(), "startApprovalsExecutor", exception.getMessage(), exception);
		}

	}

}
