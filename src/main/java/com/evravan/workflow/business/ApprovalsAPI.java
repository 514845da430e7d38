/*
 * Stores and reads approval definitions and their approver users through ApprovalsAPIDAO, turning
 * JSON into ApprovalsAPIVO objects stamped with GUID and audit fields. Saves replace by id: on a
 * re-save, or a portation with deletion, the approval row and its user rows are deleted before new
 * ones are inserted in the caller's Hibernate session. Every method rethrows any failure as an
 * AppException.
 */
package com.evravan.workflow.business;

import com.evravan.appinterface.vo.ApprovalsAPIUserVO;
import com.evravan.appinterface.vo.ApprovalsAPIVO;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.json.JSONUtils;
import com.evravan.base.type.AppTimestamp;
import com.evravan.base.util.DateUtilities;
import com.evravan.base.util.StringUtils;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.dao.ApprovalsAPIDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalsAPI {

	/**
	 * Fetches the approver name rows for the caller's profile, one map per row, and serializes the
	 * list to a JSON string with JSONUtils.
	 */
	public String getApprovalUserList(UserProfileVO userProfileVO) throws AppException {
		ApprovalsAPIDAO approvalsDAO = null;
		List<Map<String, String>> userNameList = null;
		String userNames = "";
		try {
			approvalsDAO = new ApprovalsAPIDAO();
			userNameList = approvalsDAO.getApprovalUserNames(userProfileVO);
			userNames = new JSONUtils(userProfileVO).objectToJson(userNameList);
		} catch (Exception exception) {
			throw new AppException(this.getClass().getName(), "getLoaderApprovalsName", exception.getMessage(),
					exception);
		}
		return userNames;
	}

	/**
	 * Builds the approval from APPROVAL_LEVEL_DETAILS and writes it with its users under
	 * approvalId. isFirstSave picks create, which sets a new GUID and creation audit fields, or
	 * replace, which first deletes the old rows. The session is neither opened nor committed here.
	 */
	public ApprovalsAPIVO saveApprovals(Session session, boolean isFirstSave, String approvalId,
			String objectReferenceId, UserProfileVO userProfileVO, JSONObject approvalDataJSON) throws AppException {
		ApprovalsAPIDAO approvalsAPIDAO = null;
		JSONObject approvalJSON = null;
		ApprovalsAPIVO approvalsAPIVO = null;
		JSONUtils jsonUtils = null;
		List<ApprovalsAPIUserVO> approvalsAPIUserVOList = null;
		JSONArray userNameArray = null;
		try {
			approvalsAPIDAO = new ApprovalsAPIDAO();
			approvalsAPIVO = new ApprovalsAPIVO();
			jsonUtils = new JSONUtils(userProfileVO);
			approvalJSON = approvalDataJSON.getJSONObject("APPROVAL_LEVEL_DETAILS");
			// The approver ids are read from the raw JSON because they become separate user rows.
			// A missing key makes getJSONArray throw, which surfaces as an AppException.
			userNameArray = approvalJSON.getJSONArray("userIdList");
			approvalsAPIVO = jsonUtils.jsonToObject(approvalJSON.toString(), ApprovalsAPIVO.class);
			if (isFirstSave) {
				// On a re-save, the creation fields keep whatever the incoming JSON carried.
				approvalsAPIVO.setGUID(StringUtils.generateUUID());
				approvalsAPIVO.setCreatedBy(userProfileVO.getUserId());
				approvalsAPIVO.setCreatedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			}
			// The parameter ids override any ids in the JSON, so the row is keyed by the caller's
			// approvalId.
			approvalsAPIVO.setApprovalId(approvalId);
			approvalsAPIVO.setObjectReferenceId(objectReferenceId);
			approvalsAPIVO.setLastModifiedBy(userProfileVO.getUserId());
			approvalsAPIVO.setLastModifiedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			if (!isFirstSave) {
				// Deleting first makes the inserts below replace, rather than add to, the earlier
				// rows for this approvalId.
				approvalsAPIDAO.deleteExistingApprovalsAPI(session, approvalId);
				approvalsAPIDAO.deleteExistingApprovalsUser(session, approvalId);
			}
			approvalsAPIDAO.insertApprovalsAPI(session, approvalsAPIVO);
			approvalsAPIUserVOList = approvalsAPIDAO.insertApprovalsUser(session, userNameArray, approvalId);
			approvalsAPIVO.setApprovalsAPIUserVOList(approvalsAPIUserVOList);
			return approvalsAPIVO;
		} catch (Exception exception) {
			throw new AppException(this.getClass().getName(), "saveApprovals", exception.getMessage(), exception);
		}
	}

	public String fetchApproval(Connection connection, String approvalId, UserProfileVO userProfileVO)
			throws AppException {
		ApprovalsAPIDAO approvalsAPIDAO = null;
		String returnString = "";
		try {
			approvalsAPIDAO = new ApprovalsAPIDAO();
			returnString = approvalsAPIDAO.fetchApprovals(connection, approvalId, userProfileVO);
		} catch (Exception exception) {
			throw new AppException(this.getClass().getName(), "fetchApproval", exception.getMessage(), exception);
		}
		return returnString;
	}

	/**
	 * Recreates an approval during portation with a fresh GUID and creation audit, keeping only
	 * approvers the DAO reports as valid. The returned map is the DAO's split of names under
	 * validUserNameList and invalidUserNameList, which lets the caller see which approvers were
	 * dropped.
	 */
	public Map<String, List<String>> saveApprovalsForPortation(Session session, UserProfileVO userProfileVO,
			ApprovalsAPIVO approvalsAPIVO, boolean isDeleteObject, String oldApprovalId, String newApprovalId)
			throws AppException {
		ApprovalsAPIDAO approvalsAPIDAO = null;
		JSONArray userNameJSONArray = null;
		Map<String, List<String>> userNameListMap = null;
		List<ApprovalsAPIUserVO> newApprovalUserVOList = null;
		try {
			approvalsAPIDAO = new ApprovalsAPIDAO();
			newApprovalUserVOList = new ArrayList<>();
			userNameListMap = new HashMap<>();
			approvalsAPIVO.setGUID(StringUtils.generateUUID());
			approvalsAPIVO.setCreatedBy(userProfileVO.getUserId());
			approvalsAPIVO.setCreatedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			approvalsAPIVO.setLastModifiedBy(userProfileVO.getUserId());
			approvalsAPIVO.setLastModifiedOn(new AppTimestamp(DateUtilities.getCurrentTimeAsUTC()));
			if (isDeleteObject) {
				approvalsAPIDAO.deleteExistingApprovalsAPI(session, oldApprovalId);
				approvalsAPIDAO.deleteExistingApprovalsUser(session, oldApprovalId);
			}
			userNameListMap = approvalsAPIDAO.hasApprovalsUsersInDB(session, approvalsAPIVO.getApprovalsAPIUserVOList());
			// An empty map keeps the approval but marks it inactive. No user rows follow, as there
			// is no validUserNameList key.
			if (userNameListMap.isEmpty()) {
				approvalsAPIVO.setIsActive("N");
			} else if (userNameListMap.containsKey("invalidUserNameList")
					&& !userNameListMap.get("invalidUserNameList").isEmpty()) {
				approvalsAPIVO.setIsActive("N");
				List<String> invalidUserNameList = userNameListMap.get("invalidUserNameList");
				// Example: users A, B and C with invalidUserNameList [b] keep A and C, since names
				// match ignoring case, and the approval becomes inactive. Each user VO is tagged
				// with newApprovalId before the filter.
				for (ApprovalsAPIUserVO approvalsAPIUserVO : approvalsAPIVO.getApprovalsAPIUserVOList()) {
					approvalsAPIUserVO.setApprovalId(newApprovalId);
					if (invalidUserNameList.stream()
							.noneMatch(invalidUserName -> invalidUserName.equalsIgnoreCase(approvalsAPIUserVO.getUserName()))) {
						newApprovalUserVOList.add(approvalsAPIUserVO);
					}
				}
				approvalsAPIVO.setApprovalsAPIUserVOList(newApprovalUserVOList);
			}
			approvalsAPIDAO.insertApprovalsAPI(session, approvalsAPIVO);
			// User rows come from validUserNameList, not from the filtered VO list, and are
			// inserted under the VO's own approval id.
			if (userNameListMap.containsKey("validUserNameList")) {
				userNameJSONArray = new JSONArray(userNameListMap.get("validUserNameList"));
				approvalsAPIDAO.insertApprovalsUser(session, userNameJSONArray, approvalsAPIVO.getApprovalId());
			}
		} catch (Exception exception) {
			throw new AppException(this.getClass().getName(), "fetchApproval", exception.getMessage(), exception);
		}
		return userNameListMap;
	}

}
