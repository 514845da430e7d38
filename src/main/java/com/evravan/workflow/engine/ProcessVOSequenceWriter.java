/*
 * Assigns sequence ids in place to every node of a workflow activity tree. overWriteSeqId numbers
 * the top-level list by position as zero-padded strings ("01", "02", …) and passes each nested
 * activity list to subProcessList. subProcessList recurses through deeper lists and numbers each
 * one from "1" without padding, so numbering restarts in every list. Else-if and else branches
 * continue after the count of the if's own activities, and parallel series count from 1 within
 * their parallelize. All counters are local, so repeated calls give the same ids for the same
 * tree.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.WhileVO;

import java.util.List;

public class ProcessVOSequenceWriter {

	/**
	 * Entry point for a whole process; a null list leaves everything unchanged.
	 */
	public void overWriteSeqId(List<AppVO> activityList) {

		// Position counter for this list only; for example, the third node gets "%02d" of 3, which
		// is "03", and a hundredth node gets "100".
		int seqId = 1;
		// Series counter for the parallelize being visited; it is reset after each one.
		int seriesId = 1;

		// Holds the next branch id base for the current if node; it is overwritten for each if.
		int ifvoTasklen = 0;

		if (activityList != null) {
			for (Object obj : activityList) {

				// Only the first matching instanceof branch runs, so a node that also matches a
				// later type takes the earlier branch.
				if (obj instanceof ReceiveVO) {
					((ReceiveVO) obj).setSeqId(String.format("%02d", seqId));
				} else if (obj instanceof AssignVO) {
					((AssignVO) obj).setSeqId(String.format("%02d", seqId));
				} else if (obj instanceof IfVO) {
					((IfVO) obj).setSeqId(String.format("%02d", seqId));
					// The if's own activities are numbered as a separate list starting at "1".
					subProcessList(((IfVO) obj).getActivityList());

					// Branch ids start after the if's own activity count. For example, with 3
					// activities, two else-ifs and an else, the else-ifs get "4" and "5" and the
					// else gets "6".
					ifvoTasklen = ((IfVO) obj).getActivityList().size();
					if (((IfVO) obj).getElseIfList() != null && ((IfVO) obj).getElseIfList().size() > 0) {
						for (ElseIfVO elseIfVO : ((IfVO) obj).getElseIfList()) {
							elseIfVO.setSeqId(String.valueOf(ifvoTasklen + 1));
							ifvoTasklen++;
							subProcessList(elseIfVO.getActivityList());
						}
					}
					if (((IfVO) obj).getElseVO() != null) {
						((IfVO) obj).getElseVO().setSeqId(String.valueOf(ifvoTasklen + 1));
						subProcessList(((IfVO) obj).getElseVO().getActivityList());
					}
				} else if (obj instanceof ForEachVO) {
					((ForEachVO) obj).setSeqId(String.format("%02d", seqId));
					subProcessList(((ForEachVO) obj).getActivityList());
				} else if (obj instanceof WhileVO) {
					((WhileVO) obj).setSeqId(String.format("%02d", seqId));
					subProcessList(((WhileVO) obj).getActivityList());
				} else if (obj instanceof DoWhileVO) {
					((DoWhileVO) obj).setSeqId(String.format("%02d", seqId));
					subProcessList(((DoWhileVO) obj).getActivityList());
				} else if (obj instanceof NotificationVO) {
					((NotificationVO) obj).setSeqId(String.format("%02d", seqId));
				} else if (obj instanceof UserConfirmationVO) {
					((UserConfirmationVO) obj).setSeqId(String.format("%02d", seqId));
					((UserConfirmationVO) obj).getActivityVO().setSeqId(String.valueOf(1));
				} else if (obj instanceof ApprovalVO) {
					((ApprovalVO) obj).setSeqId(String.format("%02d", seqId));
					// At top level an approval only sets its embedded activity's id to "1". A
					// nested approval recurses into its activity list instead.
					if (((ApprovalVO) obj).getActivityVO() != null) {
						((ApprovalVO) obj).getActivityVO().setSeqId(String.valueOf(1));
					}
				}

				else if (obj instanceof ActivityVO) {
					((ActivityVO) obj).setSeqId(String.format("%02d", seqId));
					if (((ActivityVO) obj).getSubProcessVO() != null) {
						((ActivityVO) obj).getSubProcessVO().setSeqId(String.valueOf(1));
					}
				} else if (obj instanceof ExitVO) {
					((ExitVO) obj).setSeqId(String.format("%02d", seqId));
					subProcessList(((ExitVO) obj).getActivityList());
				} else if (obj instanceof ParallelizeVO) {
					((ParallelizeVO) obj).setSeqId(String.format("%02d", seqId));
					// A parallelize with no series list keeps only its own id.
					if (((ParallelizeVO) obj).getSeriesActivityList() != null) {
						for (SeriesVO seriesVO : ((ParallelizeVO) obj).getSeriesActivityList()) {
							// Series get "1", "2", … in list order, independent of seqId.
							seriesVO.setSeqId(String.valueOf(seriesId));
							if (seriesVO.getActivityList() != null) {
								subProcessList(seriesVO.getActivityList());
							}
							seriesId++;
						}
						// Resetting here lets the next parallelize in this list number its series
						// from 1 again.
						seriesId = 1;
					}
				} 
				
				else if (obj instanceof JsonProcessorVO){
					((JsonProcessorVO) obj).setSeqId(String.format("%02d", seqId));
				}
				else {
					// ETLProcessVO and any other node
					((SequenceVO) obj).setSeqId(String.format("%02d", seqId));
				}

				// Every node, whatever its branch, advances the counter once, so each id equals
				// the node's position in the list.
				seqId++;
			}
		}
	}

	/**
	 * Recursive numbering for nested lists. It uses unpadded ids and fresh counters per call, so
	 * sibling lists never share numbers.
	 */
	private void subProcessList(List<AppVO> activityList) {

		int ifvoTasklen = 0;
		int seqId = 1;
		int seriesId = 1;

		if (activityList != null) {
			for (Object obj : activityList) {

				if (obj instanceof ReceiveVO) {
					((ReceiveVO) obj).setSeqId(String.valueOf(seqId));
				} else if (obj instanceof AssignVO) {
					((AssignVO) obj).setSeqId(String.valueOf(seqId));
				} else if (obj instanceof IfVO) {
					((IfVO) obj).setSeqId(String.valueOf(seqId));
					subProcessList(((IfVO) obj).getActivityList());

					// Same branch-id rule as the top level: else-if and else ids follow the if's
					// own activity count.
					ifvoTasklen = ((IfVO) obj).getActivityList().size();
					if (((IfVO) obj).getElseIfList() != null && ((IfVO) obj).getElseIfList().size() > 0) {
						for (ElseIfVO elseIfVO : ((IfVO) obj).getElseIfList()) {
							elseIfVO.setSeqId(String.valueOf(ifvoTasklen + 1));
							ifvoTasklen++;
							subProcessList(elseIfVO.getActivityList());
						}
					}
					if (((IfVO) obj).getElseVO() != null) {
						((IfVO) obj).getElseVO().setSeqId(String.valueOf(ifvoTasklen + 1));
						subProcessList(((IfVO) obj).getElseVO().getActivityList());
					}
				} else if (obj instanceof ForEachVO) {
					((ForEachVO) obj).setSeqId(String.valueOf(seqId));
					subProcessList(((ForEachVO) obj).getActivityList());
				} else if (obj instanceof WhileVO) {
					((WhileVO) obj).setSeqId(String.valueOf(seqId));
					subProcessList(((WhileVO) obj).getActivityList());
				} else if (obj instanceof DoWhileVO) {
					((DoWhileVO) obj).setSeqId(String.valueOf(seqId));
					subProcessList(((DoWhileVO) obj).getActivityList());
				} else if (obj instanceof NotificationVO) {
					((NotificationVO) obj).setSeqId(String.valueOf(seqId));
				} else if (obj instanceof UserConfirmationVO) {
					((UserConfirmationVO) obj).setSeqId(String.valueOf(seqId));
					((UserConfirmationVO) obj).getActivityVO().setSeqId(String.valueOf(1));
				} else if (obj instanceof ApprovalVO) {
					((ApprovalVO) obj).setSeqId(String.valueOf(seqId));
					// Unlike the top-level branch, a nested approval numbers the activities in its
					// own list.
					subProcessList(((ApprovalVO) obj).getActivityList());
				} else if (obj instanceof ActivityVO) {
					((ActivityVO) obj).setSeqId(String.valueOf(seqId));
					if (((ActivityVO) obj).getSubProcessVO() != null) {
						((ActivityVO) obj).getSubProcessVO().setSeqId(String.valueOf(1));
					}
				} else if (obj instanceof ExitVO) {
					((ExitVO) obj).setSeqId(String.valueOf(seqId));
					subProcessList(((ExitVO) obj).getActivityList());
				} else if (obj instanceof ParallelizeVO) {
					((ParallelizeVO) obj).setSeqId(String.valueOf(seqId));
					if (((ParallelizeVO) obj).getSeriesActivityList() != null) {
						for (SeriesVO seriesVO : ((ParallelizeVO) obj).getSeriesActivityList()) {
							seriesVO.setSeqId(String.valueOf(seriesId));
							if (seriesVO.getActivityList() != null) {
								subProcessList(seriesVO.getActivityList());
							}
							seriesId++;
						}
						// Each parallelize numbers its series from 1, as ParallelizeProcessor resumes them.
						seriesId = 1;
					}
				} 
				else {
					// ETLProcessVO, JsonProcessorVO and any other node
					((SequenceVO) obj).setSeqId(String.valueOf(seqId));
				}
				// The counter advances once per node, as at top level.
				seqId++;
			}
		}
	}
}
