/*
 * Runs one parameterised join through a SpringUtils bound to the organisation, then copies the
 * user name, time zone, locale and application name of the matching row, with the given ids, into
 * a UserProfileVO.
 */
package com.evravan.core.business;

import java.util.Map;

import com.evravan.base.db.SpringUtils;
import com.evravan.core.vo.UserProfileVO;

/**
 * Loads a user's profile from COR_USERS and COR_USER_PROFILES; null for an unknown user.
 */
public class UserProfile {

	public Object fetch(int userId, int orgId) throws Exception {
		UserProfileVO userProfileVO = null;
		for (Map<String, Object> row : new SpringUtils(orgId).queryForList(
				"SELECT USR.USERNAME, USR.TIME_ZONE_ID, USR.USER_LOCALE, UUP.APPLICATION_NAME FROM COR_USERS USR"
						+ " LEFT JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID"
						+ " WHERE USR.USER_ID = ? AND USR.ORGANIZATION_ID = ?", new Object[] { userId, orgId })) {
			// A fresh VO is built for each row, so when the left join yields several profile rows
			// only the last row's values are returned.
			userProfileVO = new UserProfileVO();
			userProfileVO.setUserId(userId);
			userProfileVO.setOrgId(orgId);
			userProfileVO.setUserName((String) row.get("username"));
			userProfileVO.setTimeZoneId((String) row.get("time_zone_id"));
			userProfileVO.setUserLocale((String) row.get("user_locale"));
			userProfileVO.setApplicationName((String) row.get("application_name"));
		}
		// Stays null when no row matches both the user id and the organisation id.
		return userProfileVO;
	}
}
