package com.evravan.workflow.contract;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;

import java.io.IOException;
import java.util.Map;

/**
 * object is an untyped Object; a looped call keeps the current process set by the first pass, and
 * three checked exceptions must be handled.
 */
public interface ProcessorContract {
	Map<String, Object> process(Object object, boolean isLooped, AppLogger appLogger, int index, int resumeIndex) throws AppException, BusinessException, IOException;
}
