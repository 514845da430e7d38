/*
 * Sends one push notification for a workflow step when that step has copy entries. Each CopyVO
 * copies a value into the variable named as its target, taking it from a variable when the source
 * contains "@" and as literal text otherwise. If the target matches a $key found in the message
 * text, the value replaces that key in the message; otherwise the value is parsed as a recipient
 * user id. The finished message, with the sender's id, organisation and application name, goes to
 * PushNotification in a one-element list. Failures are printed and logged, and notify returns
 * false on every path.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.core.business.PushNotification;
import com.evravan.core.business.UserProfile;
import com.evravan.core.vo.PushNotificationMessageVO;
import com.evravan.core.vo.PushNotificationUserDetailVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.CopyVO;
import com.evravan.workflow.vo.PushNotificationVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushNotificationTask {
		
	public boolean notify(ContextContract context, Object object, int index, AppLogger workflowLogger) throws AppException {
		
		PushNotificationVO pushNotificationVO = (PushNotificationVO) object;
		int userId = 0;
		int orgId = 0;
		PushNotification pushNotification = null;
		PushNotificationMessageVO pushNotificationMessageVO = null;
		String finalMessage = "";
		List<PushNotificationMessageVO> pushNotificationMessageVOList = null;
		PushNotificationUserDetailVO pushNotificationUserDetailVO = null;
		Set<PushNotificationUserDetailVO> pushNotificationUserDetailVOSet = null;
		Map<String, VariableVO> variableMap = null;
		Object assignValue = null;
		VariableVO fromVariableVO = null;
		Map<String, String> messageKeyMap = null;
		UserProfile userProfile = null;
		UserProfileVO userProfileVO = null;
		
		try {
			messageKeyMap = new HashMap<>();
			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
			pushNotificationUserDetailVOSet = new HashSet<>();
			userId = (Integer) context.getAttribute("USER_ID");
			orgId = (Integer) context.getAttribute("ORG_ID");
			userProfile = new UserProfile();
			workflowLogger.writeLine("PushNotification Process started..");
			// With no copy entries nothing is sent, because recipients come only from copies.
			if (pushNotificationVO.getCopyList() != null
					&& pushNotificationVO.getCopyList().size() > 0) {
				userProfileVO = (UserProfileVO) userProfile.fetch(userId, orgId);
				pushNotification = new PushNotification();
				pushNotificationMessageVOList = new ArrayList<>();
				pushNotificationMessageVO = new PushNotificationMessageVO();
				if (userProfileVO != null && userProfileVO.getApplicationName() != null) {
					pushNotificationMessageVO.setApp_Name(userProfileVO.getApplicationName());
				}
				pushNotificationMessageVO.setFrom_User_Id(userId);
				pushNotificationMessageVO.setOrgId(orgId);
				
				if(pushNotificationVO.getMessageText() != null) {
					// Without message text the key map stays empty, so every copy is taken as a
					// recipient and the message goes out as an empty string.
					messageKeyMap = collectMessageKeys(pushNotificationVO.getMessageText(), context,
							messageKeyMap);	
					finalMessage = pushNotificationVO.getMessageText();
					variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");
				}
				for (CopyVO copyVO : pushNotificationVO.getCopyList()) {

					if (copyVO.getFrom().indexOf("@") != -1) {
						fromVariableVO = getVariableVO(
								copyVO.getFrom(), variableMap);
						assignValue = fromVariableVO.getValue();
					} else {
						assignValue = copyVO.getFrom();
					}
					workflowLogger.writeLine("To Value --> "+assignValue);
					fromVariableVO = getVariableVO(
							copyVO.getTo(), variableMap);
					// Writing into the target variable changes the shared VARIABLES map, so the
					// copied value is also left in that variable.
					fromVariableVO.setValue(assignValue);
					
					// The target name is matched as written, "@" included, against keys such as
					// "@name". The replace changes every occurrence, so "Hi $name" with "Ann"
					// becomes "Hi Ann".
					if(messageKeyMap.get(copyVO.getTo()) != null) {
						finalMessage = finalMessage.replace("$"+messageKeyMap.get(copyVO.getTo()), assignValue.toString());
					}else {
						pushNotificationUserDetailVO = new PushNotificationUserDetailVO();
						// A non-numeric value throws here, and the catch ends the whole send.
						pushNotificationUserDetailVO.setToUserId(Integer.valueOf(assignValue.toString()));
						pushNotificationUserDetailVOSet.add(pushNotificationUserDetailVO);
					}
					workflowLogger.writeLine("finalMessage --> "+finalMessage);
				}
				pushNotificationMessageVO.setMessage(finalMessage);
				pushNotificationMessageVO.setPushNotificationUserDetailSet(pushNotificationUserDetailVOSet);
				pushNotificationMessageVOList.add(pushNotificationMessageVO);
				pushNotification.sendPushNotification(pushNotificationMessageVOList);
			}

		} catch (Exception exception) {
			try {
				exception.printStackTrace();
				// String.valueOf writes a null exception message as "null".
				workflowLogger.writeLine(String.valueOf(exception.getMessage()));
			} catch (IOException exp) {
				exp.printStackTrace();
			}
		} 
		return false;
	}

	/**
	 * Collects every $key in the message into keyMap, mapped from "@key" to "key".
	 */
	private Map<String, String> collectMessageKeys(String message, ContextContract context, Map<String, String> keyMap) {
		// A key runs from after "$" to the next space, the next "<" or the end of the message, so
		// other punctuation stays in it: "Hi $name, bye" maps "@name," to "name,".
		boolean start = false;
		String key = "";
		try {
			for (int i = 0; i < message.length(); i++) {

				char val = message.charAt(i);

				if (start && !Character.toString(val).equalsIgnoreCase("<") && !Character.toString(val).equalsIgnoreCase(" ")) {
					key = new StringBuilder(key).append(Character.toString(val)).toString();
				}

				if (Character.toString(val).equalsIgnoreCase("$")) {
					start = true;
				}

				if ((start && Character.toString(val).equalsIgnoreCase(" ")) || (start && Character.toString(val).equalsIgnoreCase("<")) || (start && message.length()== (i+1))) {
					keyMap.put(new StringBuilder("@").append(key).toString(), key);
					start = false;
					key = "";
				}
			}
		}catch (Exception exception) {
			exception.printStackTrace();
		}
		return keyMap;
	}

	/**
	 * Depending on the variable hierarchy, the respective VariableVO is returned 
	 * @param variableHierarchy
	 * @param variableMap
	 * @return variableVO
	 */
	private VariableVO getVariableVO(String variableHierarchy,
			Map<String, VariableVO> variableMap) {
		// Example: "@form.address.city" looks up parent "@form.address" and then its child "city".
		// A name with fewer than three segments, or a missing parent, throws inside the try and
		// returns null, which makes the caller fail into its catch.
		VariableVO variableVO = null;
		String[] variableSplits = null;

		try {
			variableVO = variableMap.get(variableHierarchy);

			//Not found directly: look up the parent from the first two segments and take its child named by the third
			if (variableVO == null) {
				variableSplits = variableHierarchy.split("\\.");
				variableVO = variableMap.get(new StringBuilder(variableSplits[0]).append(".").append(variableSplits[1]).toString());
				variableVO = variableVO.getChildVariableVOMap().get(variableSplits[2]);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return variableVO;
	}
}
