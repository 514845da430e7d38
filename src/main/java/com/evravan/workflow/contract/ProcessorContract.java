package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;

import java.io.IOException;
import java.util.Map;

/**
 * processType is an untyped Object; isSync selects synchronous or asynchronous processing, and
 * three checked exceptions must be handled.
 */
public interface ProcessorContract {
	Map<String, Object> process(Object processType, boolean isSync, AppLogger appLogger, int wfId, int userId) throws AppException, BusinessException, IOException;
}
