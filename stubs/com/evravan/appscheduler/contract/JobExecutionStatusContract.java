// Stand-in for the scheduler application's callback interface, which is not part of this repository.
package com.evravan.appscheduler.contract;

import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.UserProfileVO;

/**
 * Callback through which a job reports its execution status to the scheduler.
 */
public interface JobExecutionStatusContract {

	void updateJobStatus(int jobExecutionId, UserProfileVO user, JobExecutionStatusVO status, boolean flag)
			throws Exception;
}
