// Stand-in for the scheduler application, which is not part of this repository: it keeps each job
// status update the workflow sends, so that a run's scheduler updates can be read.
package com.evravan.appscheduler.contract;

import java.util.ArrayList;
import java.util.List;

import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.UserProfileVO;

public class JobExecutionStatusRecorder implements JobExecutionStatusContract {

	private static final List<JobExecutionStatusVO> UPDATES = new ArrayList<JobExecutionStatusVO>();

	@Override
	public void updateJobStatus(int jobExecutionId, UserProfileVO user, JobExecutionStatusVO status, boolean flag) {
		synchronized (UPDATES) {
			UPDATES.add(status);
		}
	}

	public static List<JobExecutionStatusVO> getUpdates() {
		synchronized (UPDATES) {
			return new ArrayList<JobExecutionStatusVO>(UPDATES);
		}
	}
}
