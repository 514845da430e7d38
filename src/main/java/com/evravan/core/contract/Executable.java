/*
 * Declares how the scheduler drives a job. One of four initialize overloads picks the executable
 * by id or by name, with or without a caller-supplied Hibernate Session. The job then runs either
 * synchronously or asynchronously. Parameters travel as LinkedHashMaps of ParameterVO keyed by
 * String, so their insertion order is kept.
 */
package com.evravan.core.contract;

import java.util.LinkedHashMap;

import org.hibernate.Session;

import com.evravan.appplatform.exception.AppException;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.ParameterVO;

/**
 * Something the scheduler can run as a job: initialise it, run it synchronously or asynchronously, and ask its status.
 */
public interface Executable {

	boolean initialize(int userId, int executableId, int callerExecutionId, String callerObjectType, int orgId,
			String sprintName) throws AppException;

	boolean initialize(int userId, String executableName, int callerExecutionId, String callerObjectType, int orgId,
			String sprintName) throws AppException;

	/**
	 * The Session overloads let the caller supply the Hibernate Session the job works in.
	 */
	boolean initialize(Session session, int userId, int executableId, int callerExecutionId, String callerObjectType,
			int orgId, String sprintName) throws AppException;

	boolean initialize(Session session, int userId, String executableName, int callerExecutionId,
			String callerObjectType, int orgId, String sprintName) throws AppException;

	int executeAsAsync(LinkedHashMap<String, ParameterVO> inputParameterMap) throws AppException;

	/**
	 * Returns the output parameters directly, whereas executeAsAsync returns only an int.
	 */
	LinkedHashMap<String, ParameterVO> executeAsSync(LinkedHashMap<String, ParameterVO> inputParameterMap, int orgId)
			throws AppException;

	/**
	 * Only the input structure depends on the organisation; the output structure takes no
	 * argument.
	 */
	LinkedHashMap<String, ParameterVO> getInputParamStructure(int orgId) throws AppException;

	LinkedHashMap<String, ParameterVO> getOutputParamStructure() throws AppException;

	JobExecutionStatusVO getStatus(int executionId) throws AppException;

	/**
	 * A status lookup by string key, as an alternative to the numeric execution id.
	 */
	JobExecutionStatusVO getStatus(String key) throws AppException;
}
