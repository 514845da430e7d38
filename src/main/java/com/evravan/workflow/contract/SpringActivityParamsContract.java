package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.core.vo.ParameterVO;

import java.util.Map;

/**
 * Both a numeric org id and a String app short code are passed; failures raise AppException.
 */
public interface SpringActivityParamsContract {
	public Map<String, Map<String, ParameterVO>> getParamStruture(String beanId, int orgId, String appShortCode,
			int userId) throws AppException;
}
