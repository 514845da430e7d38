package com.evravan.core.business;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.evravan.base.db.DatabaseUtilities;
import com.evravan.core.contract.EmailTemplateContract;
import com.evravan.core.vo.EmailTemplateVO;

/**
 * Loads an e-mail template (its HTML bytes) from COR_EMAIL_TEMPLATES; null when there is none.
 */
public class EmailTemplate implements EmailTemplateContract {

	@Override
	public Object fetch(int emailTemplateId, int orgId) throws Exception {
		EmailTemplateVO emailTemplateVO = null;
		try (Connection connection = DatabaseUtilities.getDBConnection(orgId);
				PreparedStatement statement = connection
						.prepareStatement("SELECT TEMPLATE FROM COR_EMAIL_TEMPLATES WHERE EMAIL_TEMPLATE_ID = ?")) {
			statement.setInt(1, emailTemplateId);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					emailTemplateVO = new EmailTemplateVO();
					emailTemplateVO.setEmailTemplateObject(resultSet.getBytes("TEMPLATE"));
				}
			}
		}
		return emailTemplateVO;
	}

	public Object fetch(int emailTemplateId, int orgId, int userId) throws Exception {
		return fetch(emailTemplateId, orgId);
	}
}
