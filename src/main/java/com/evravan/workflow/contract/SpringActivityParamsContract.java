package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.core.vo.ParameterVO;

import java.util.Map;

/**
 * Both a numeric method value and a String param value are passed; failures raise AppException.
 */
public interface SpringActivityParamsContract {
	public Map<String, Map<String, ParameterVO>> getParamStruture(String className, int methodVal, String paramValue,
			int paramType) throws AppException;
}
