package com.evravan.core.contract;

/**
 * Loads an e-mail template; the result is an EmailTemplateVO.
 */
public interface EmailTemplateContract {

	Object fetch(int emailTemplateId, int orgId) throws Exception;
}
