package com.evravan.core.business;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.vo.UserProfileVO;

/**
 * Loads a user's profile from COR_USERS and COR_USER_PROFILES; null for an unknown user.
 */
public class UserProfile {

	public Object fetch(int userId, int orgId) throws Exception {
		UserProfileVO userProfileVO = null;
		try (Connection connection = DatabaseUtilities.getDBConnection(orgId);
				PreparedStatement statement = connection.prepareStatement(
						"SELECT USR.USERNAME, USR.TIME_ZONE_ID, USR.USER_LOCALE, UUP.APPLICATION_NAME FROM COR_USERS USR"
								+ " LEFT JOIN COR_USER_PROFILES UUP ON UUP.USER_ID = USR.USER_ID"
								+ " WHERE USR.USER_ID = ? AND USR.ORGANIZATION_ID = ?")) {
			statement.setInt(1, userId);
			statement.setInt(2, orgId);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					userProfileVO = new UserProfileVO();
					userProfileVO.setUserId(userId);
					userProfileVO.setOrgId(orgId);
					userProfileVO.setUserName(resultSet.getString("USERNAME"));
					userProfileVO.setTimeZoneId(resultSet.getString("TIME_ZONE_ID"));
					userProfileVO.setUserLocale(resultSet.getString("USER_LOCALE"));
					userProfileVO.setApplicationName(resultSet.getString("APPLICATION_NAME"));
				}
			}
		}
		return userProfileVO;
	}
}
