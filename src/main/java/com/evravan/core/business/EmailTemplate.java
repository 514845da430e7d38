/*
 * Looks up a template's TEMPLATE bytes by id in one query and wraps them in an EmailTemplateVO;
 * the three-argument fetch delegates without using the user id.
 */
package com.evravan.core.business;

import java.util.Map;

import com.evravan.base.db.SpringUtils;
import com.evravan.core.contract.EmailTemplateContract;
import com.evravan.core.vo.EmailTemplateVO;

/**
 * Loads an e-mail template (its HTML bytes) from COR_EMAIL_TEMPLATES; null when there is none.
 */
public class EmailTemplate implements EmailTemplateContract {

	@Override
	public Object fetch(int emailTemplateId, int orgId) throws Exception {
		EmailTemplateVO emailTemplateVO = null;
		// Each matching row replaces the previous VO, so the last row wins; no row leaves null.
		for (Map<String, Object> row : new SpringUtils(orgId).queryForList(
				"SELECT TEMPLATE FROM COR_EMAIL_TEMPLATES WHERE EMAIL_TEMPLATE_ID = ?", new Object[] { emailTemplateId })) {
			emailTemplateVO = new EmailTemplateVO();
			emailTemplateVO.setEmailTemplateObject((byte[]) row.get("template"));
		}
		return emailTemplateVO;
	}

	public Object fetch(int emailTemplateId, int orgId, int userId) throws Exception {
		return fetch(emailTemplateId, orgId);
	}
}
