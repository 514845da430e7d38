/*
 * Runs a sub-process activity by executing its child activities in order through processors from
 * ProcessorFactory. When SEQUENCE_MAP holds no entry for the resume index, every activity runs
 * from the start; otherwise the run walks forward to the stored resume point before running
 * anything. Position is kept as strings in the shared CURR_PROCESS list (fresh run, slot index) or
 * RESUME_PROCESS list (resume, slot resumeIndex). Entering the sub-process appends "_S",
 * resetSubProcess cuts the string back to that "_S" between activities, and a run that ends
 * unpaused strips the "_S" again. A user-confirmation or approval activity pauses the run and
 * leaves the longer string in place.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.ProcessorContract;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SubProcessor extends ContextProcessor
{

	public SubProcessor (ContextContract context)
	{
		super (context);
	}

	/**
	 * Returns the map of whichever branch ran. On an exception the current map gets status false,
	 * the error is logged and the map is still returned.
	 */
	@Override
	public Map<String, Object> process (Object object,
			boolean isLooped,
			AppLogger workflowLogger,
			int index,int resumeindex) throws AppException, BusinessException, IOException
	{
		ProcessVO processVO = null;
		List<AppVO> activityList = null;
		Map<String, VariableVO> subProcessMap = null;
		Map<String, VariableVO> variableMap = null;
		Map<String, Object>  returnMap = null;
		Map<Integer, String> sequenceMap = null;
		try
		{
			returnMap = new HashMap<>();
			returnMap.put ("status", false);
			workflowLogger.writeLine ("SubProcessor -- Process -- Start");
			processVO = (ProcessVO) object;
			activityList = processVO.getActivityList ();
			subProcessMap = processVO.getVariableMap ();
			variableMap = (Map<String, VariableVO>) this.getContext ()
					.getAttribute ("VARIABLES");
			sequenceMap = (Map<Integer, String>) this.getContext ().getAttribute ("SEQUENCE_MAP");
			
			//check in sequence map if resume of ordinal index null or not, if null update variables
			
			if(sequenceMap.get (resumeindex) == null)
			variableMap.putAll (subProcessMap);
			// On a resume the sub-process's own variables are not merged, so the values already in
			// VARIABLES are kept. On a fresh run putAll overwrites same-named entries.
			this.getContext ().setAttribute ("VARIABLES",
					variableMap);
			if(sequenceMap.get (resumeindex)==null){
				returnMap = executeSubProcess (activityList, isLooped,
					workflowLogger, index,resumeindex);
				workflowLogger.writeDeepLog (
						"ReturnMap from 'executeSubProcess' of SubProcessor" + returnMap);
			}else{
			returnMap=	resumeSubProcess (activityList, isLooped, workflowLogger, index,resumeindex);
			workflowLogger.writeDeepLog (
					"ReturnMap from 'resumeSubProcess' of SubProcessor" + returnMap);
			}
			workflowLogger.writeLine ("SubProcessor -- Process -- End");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			returnMap.put ("status", false);
			workflowLogger.writeLine (
					"<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine ("<font color='red'> ERRORM MESSAGE : "
					+ exception.getMessage () + " </font>");
		}
		return returnMap;
	}

	/**
	 * Executes Sub Process Activity.
	 */
	private Map<String, Object> executeSubProcess (List<AppVO> activityList, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException
	{
		ProcessorContract processor = null;
		String currProcess = null;
		boolean isPaused = false;
		Map<String, Object> returnMap = null;
		try
		{
			// Both flags start false, so an empty or all-inactive activity list returns failure
			// but still restores CURR_PROCESS.
			returnMap = new HashMap<>();
			returnMap.put ("status", false);
			returnMap.put ("isPaused", false);
			List<String> list = (List<String>) this.getContext ()
					.getAttribute (
							"CURR_PROCESS");
			// Marks entry into the sub-process; for example, slot "P_3" becomes "P_3_S".
			currProcess = list.get (index) + "_S";
			workflowLogger.writeLine ("Subprocessor -- Execute SubProcess  -- start ");
			list.set (index, currProcess);
			this.getContext ().setAttribute ("CURR_PROCESS",
					list);
			for (Object object : activityList)
			{
				// Stops between activities when this execution's key, e.g. "WF_WORKFLOWS_7_42", is
				// in the shared stop list; an activity that is already running is not interrupted.
				if (WfCoreConstants.STOPPED_EXECUTION_LIST
						.contains ("WF_WORKFLOWS" + "_"
								+ this.getContext ().getAttribute ("ORG_ID")
										.toString ()
								+ "_"
								+ this.getContext ().getAttribute ("EXEC_ID")
										.toString ()))
				{
					workflowLogger.writeLine ("Terminated");
					break;
				}
				if (object instanceof ExitVO)
				{
					workflowLogger.writeLine ("Exit break");
					break;
				}
				// Every element other than ExitVO is cast to SequenceVO; inactive ones are skipped
				// without trimming the position string.
				if (!((SequenceVO) object).isActive ())
				{
					workflowLogger.writeLine ("Activity "
							+ ((SequenceVO) object).getName () + " is inactive");
					continue;
				}
				processor = ProcessorFactory.getProcessor (object,
						this.getContext (), workflowLogger);
				returnMap = processor.process (object, isLooped, workflowLogger,
						index, resumeIndex);
				workflowLogger.writeDeepLog (
						"ReturnMap from 'executeSubProcess' Method of SubProcessor: "
								+ returnMap);
				// Wait activities always pause after their processor runs, whatever status it
				// reports, and the position string is not restored.
				if (object instanceof UserConfirmationVO)
				{
					System.out.println ("Waiting for User Confirmation ");
					workflowLogger.writeLine (
							"Waiting for User Confirmation ");
					isPaused = true;
					returnMap.put ("isPaused", isPaused);
					break;
				}
				else if (object instanceof ApprovalVO)
				{
					System.out.println ("Waiting for Approval");
					workflowLogger.writeLine ("Waiting for Approval");
					isPaused = true;
					returnMap.put ("isPaused", isPaused);
					break;
				}
				else
				{
					// Any other activity ends the loop when it fails or reports itself paused;
					// otherwise the position is cut back to the "_S" level before the next
					// activity.
					if ((returnMap != null && (boolean) returnMap.get ("status")==false)
							|| (returnMap != null
									&& returnMap.containsKey ("isPaused")
									&& (boolean) returnMap.get ("isPaused")))
					{
						break;
					}
					else
					{
						resetSubProcess (index,resumeIndex);
					}
				}
			}
			// The strip starts at the last "_S", so "P_3_S" goes back to "P_3". It happens only
			// when the final result holds isPaused false; a paused result, or one with no isPaused
			// key, keeps the deeper string.
			if(returnMap != null
					&& returnMap.containsKey ("isPaused")
					&& ((boolean) returnMap.get ("isPaused"))==false)
			{
				list = (List<String>) this.getContext ().getAttribute (
						"CURR_PROCESS");
				currProcess = list.get (index);
				currProcess = currProcess.substring (0,
						currProcess.lastIndexOf ("_S"));
				list.set (index, currProcess);
				this.getContext ().setAttribute (
						"CURR_PROCESS", list);
			}
			workflowLogger.writeLine ("Subprocessor -- Execute SubProcess  -- End ");
		}
		catch (Exception exception)
		{
			exception.printStackTrace ();
			returnMap.put ("status", false);
			workflowLogger.writeLine (
					"<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine ("<font color='red'> ERROR MESSAGE : "
					+ exception.getMessage () + " </font>");
		}

		return returnMap;
	}

	/**
	 * Resumes SubProcess.
	 */
	@SuppressWarnings ("unchecked")
	public Map<String, Object> resumeSubProcess (List<AppVO> activityList, boolean isLooped, AppLogger workflowLogger, int index, int resumeIndex)
			throws AppException, BusinessException, IOException
	{
		System.out.println ("Size: " + activityList.size ());
		ProcessorContract processor = null;
		boolean resumePointReached = false;
		boolean isPaused = false;
		String currProcess = null;
		String seqId=null;
		Map<String, Object> returnMap = null;
		WorkflowStatusUpdater workflowStatusUpdater=null;
		int executionId = (int) this.getContext()
				.getAttribute("EXEC_ID");
		// The LOOP_INDEX entry of this slot, sent with the stored sequence id when a matched wait
		// activity is marked COMPLETED.
		String loopIndex = ((List<String>) this.getContext()
				.getAttribute("LOOP_INDEX")).get(index);
		Map<Integer, String> sequenceMap=null ;
		try
		{
			returnMap = new HashMap<>();
			returnMap.put ("status", false);
			returnMap.put ("isPaused", false);
			sequenceMap = new HashMap<>();
			workflowLogger.writeLine ("Subprocessor -- Resume SubProcess  -- start ");
			List<String> resumeList = (List<String>) this.getContext ()
					.getAttribute (
							"RESUME_PROCESS");
			// The resume path mirrors the fresh run on RESUME_PROCESS, slot resumeIndex; for
			// example, "P" becomes "P_S".
			currProcess = resumeList.get (resumeIndex) + "_S";
			resumeList.set (resumeIndex, currProcess);
			this.getContext ().setAttribute ("RESUME_PROCESS",
					resumeList);
			// Activities before the resume point are walked but not run: resumePointReached stays
			// false until one matches, and resetSubProcess still trims the position after each.
			for (Object object : activityList)
			{
				if (WfCoreConstants.STOPPED_EXECUTION_LIST
						.contains ("WF_WORKFLOWS" + "_"
								+ this.getContext ().getAttribute ("ORG_ID")
										.toString ()
								+ "_"
								+ this.getContext ().getAttribute ("EXEC_ID")
										.toString ()))
				{
					workflowLogger.writeLine ("Terminated");
					break;
				}
				if (object instanceof ExitVO)
				{
					workflowLogger.writeLine ("Exit break");
					break;
				}
				if (!((SequenceVO) object).isActive ())
				{
					workflowLogger.writeLine ("Activity "
							+ ((SequenceVO) object).getName () + " is inactive");
					continue;
				}
				// Read again on every pass. Once the entry is null the matching block is skipped
				// and the remaining activities run as on a fresh run.
				sequenceMap = (Map<Integer, String>) this.getContext().getAttribute("SEQUENCE_MAP");

				if(sequenceMap.get (resumeIndex)!=null){
					// After setCurrentProcess, the RESUME_PROCESS slot is read back as this
					// activity's position and compared with the stored sequence id.
					setCurrentProcess (object, index, resumeIndex);
					currProcess = resumeList.get (resumeIndex);
					seqId=sequenceMap.get (resumeIndex);

					// A match means the stored sequence id is this activity's position string or
					// starts with it and "_", so "P_S_10" does not match "P_S_100".
					if(seqId.equals (currProcess) || seqId.startsWith (currProcess + "_")){
						System.out.println(StringUtils.countMatches (seqId, "S"));
						resumePointReached=true;
						// The last segment is dropped, so "P_S_10" becomes "P_S", which is the
						// value later copied into CURR_PROCESS once the entry is cleared.
						currProcess = currProcess.substring (0,
								currProcess.lastIndexOf ("_"));
						resumeList.set (resumeIndex, currProcess);
						// A matched wait activity is not run again: it is marked COMPLETED, counts as
						// succeeded and the resume entry is cleared, so later activities see a fresh
						// run. Other matched activities run with the entry still set.
						if (object instanceof UserConfirmationVO
								|| object instanceof ApprovalVO
								|| object instanceof ReceiveVO){
							workflowStatusUpdater=new WorkflowStatusUpdater(
									this.getContext());
							workflowStatusUpdater.updateStatus(
									executionId, seqId,loopIndex,
									"COMPLETED", workflowLogger);
							workflowLogger.writeDeepLog("From resumeSubProcess --- updateStatus --- 'COMPLETED' ");
							sequenceMap.put(resumeIndex, null);
							returnMap.put ("status", true);
							continue;
						}
					}
				}
				// From the resume point on, each activity runs. While the entry is still set,
				// CURR_PROCESS is left as it is; once cleared, its slot is first set to the
				// sub-process prefix.
				if(resumePointReached){
					if (sequenceMap.get (resumeIndex)==null)
					{
						List<String> list = (List<String>) this.getContext ().getAttribute (
								"CURR_PROCESS");
						list.set (index, currProcess);
						this.getContext ().setAttribute ("CURR_PROCESS",
								list);
					}

					processor = ProcessorFactory.getProcessor (object,
							this.getContext (), workflowLogger);
					returnMap = processor.process (object, isLooped, workflowLogger,
							index, resumeIndex);
					workflowLogger.writeDeepLog ("ReturnMap from 'resumeSubProcess' Method of SubProcessor: "+ returnMap);
					// Pausing and stopping follow the same rules as in executeSubProcess.
					if (object instanceof UserConfirmationVO)
					{
						System.out.println ("Waiting for User Confirmation ");
						workflowLogger.writeLine (
								"Waiting for User Confirmation ");
						isPaused = true;
						returnMap.put ("isPaused", isPaused);
						break;
					}
					else if (object instanceof ApprovalVO)
					{
						System.out.println ("Waiting for Approval");
						workflowLogger.writeLine ("Waiting for Approval");
						isPaused = true;
						returnMap.put ("isPaused", isPaused);
						break;
					}
					else
					{
						if ((returnMap != null
								&& (boolean) returnMap.get ("status")==false)
								|| (returnMap != null
										&& returnMap.containsKey ("isPaused")
										&& (boolean) returnMap.get ("isPaused")))
						{
							break;
						}
					}
				}
				// Runs after every activity that does not end the loop, including those skipped
				// before the resume point; a matched wait activity bypasses it through continue.
				resetSubProcess (index,resumeIndex);
			}
			// Same restore as the fresh run, applied to RESUME_PROCESS, e.g. "P_S" back to "P".
			// After a matched wait activity the map still holds isPaused false and status true.
			if(returnMap != null
					&& returnMap.containsKey ("isPaused")
					&& ((boolean) returnMap.get ("isPaused"))==false)
			{
				currProcess = resumeList.get (resumeIndex);
				currProcess = currProcess.substring (0,
						currProcess.lastIndexOf ("_S"));
				resumeList.set (resumeIndex, currProcess);
				this.getContext ().setAttribute (
						"RESUME_PROCESS", resumeList);
			}
			workflowLogger.writeLine ("Subprocessor -- Resume SubProcess  -- End ");

		}
		catch (Exception exception)
		{

			exception.printStackTrace ();
			returnMap.put ("status", false);
			workflowLogger.writeLine (
					"<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine ("<font color='red'> ERROR MESSAGE : "
					+ exception.getMessage () + " </font>");
		}

		return returnMap;
	}

	/**
	 * Reset Current Process
	 * @param index - Ordinal index of current process
	 */
	private void resetSubProcess (int index, int resumeIndex)
	{
		String currProcess;
		Map<Integer, String> sequenceMap;
		try
		{
			// The list is chosen by whether a resume is pending: CURR_PROCESS at index for a fresh
			// run, RESUME_PROCESS at resumeIndex otherwise. Either string is cut just after its
			// last "_S", so "P_3_S_2" becomes "P_3_S". Both callers append "_S" before their
			// loops, and failures are only printed.
			sequenceMap= (Map<Integer, String>) this.getContext().getAttribute("SEQUENCE_MAP");
			if(sequenceMap.get (resumeIndex)==null)
			{
				List<String> list = (List<String>) this.getContext ().getAttribute(
						"CURR_PROCESS");
				currProcess = list.get (index);
				currProcess = currProcess.substring (0,
						currProcess.lastIndexOf ("_S") + 2);
				list.set (index, currProcess);
				this.getContext ().setAttribute (
						"CURR_PROCESS", list);
			}
			else
			{
				List<String> resumeList = (List<String>) this.getContext ().getAttribute(
						"RESUME_PROCESS");

				currProcess = resumeList.get (resumeIndex);
				currProcess = currProcess.substring (0,
						currProcess.lastIndexOf ("_S") + 2);
				resumeList.set (resumeIndex, currProcess);
				this.getContext ().setAttribute (
						"RESUME_PROCESS", resumeList);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

	}
}
