/*
 * Runs one series branch of a workflow execution on its own platform thread. The constructor
 * captures the shared context, the branch object and its index, and doRun hands that object to a
 * SeriesProcessor together with a logger opened for this branch. Before processing, a fresh (not
 * resumed) run in INTF_PROCESS_FLOWS mode registers a log-tree record through invokeLogTree. After
 * processing, the pause flag from the result is kept for reading through isPaused, and the logger
 * is closed whether or not processing failed.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.logs.AppLoggerFactory;
import com.evravan.base.thread.PlatformThread;
import com.evravan.core.business.AppLogTreeFactory;
import com.evravan.core.enumeration.ProgressionStatus;
import com.evravan.core.vo.AppLogTreeVO;
import com.evravan.workflow.contract.ContextContract;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SeriesProcessorThread extends PlatformThread
{
	private ContextContract	context		= null;
	private Object			object		= null;
	private AppLogger		workflowLogger;

	/**
	 * Position of this branch among the series; it is part of the thread name and the logger name,
	 * and it is handed to the processor as its index.
	 */
	private int				index		= 0;

	/**
	 * Taken from the isPaused entry of the processor's result at the end of doRun; it stays false
	 * if processing threw.
	 */
	private boolean			paused;

	private int				orgId		= 0;
	private int				executionId	= 0;

	/**
	 * Key into the SEQUENCE_MAP context attribute; a null entry there means a fresh run rather
	 * than a resume.
	 */
	private int				resumeindex	= 0;

	/**
	 * Activity name, used in this class only to build the last-caller type of the log-tree record.
	 */
	private String			ParallelizeactivityName=null;

	public boolean isPaused ()
	{
		return paused;
	}

	public void setPaused (boolean paused)
	{
		this.paused = paused;
	}

	public SeriesProcessorThread (ContextContract context,
			Object object, int index,int resumeindex ,String activityName)
	{
		// For example, org 7, execution 42 and index 1 give the name
		// "7_42_WorkflowThread_Series_1".
		super (context.getAttribute ("ORG_ID") + "_"
				+ context.getAttribute ("EXEC_ID").toString ()
				+ "_WorkflowThread_Series_" + index,
				(Integer) context.getAttribute ("ORG_ID"));
		this.context = context;
		this.object = object;
		this.index = index;
		// ORG_ID and EXEC_ID must be Integer attributes, because the casts unbox them and throw on
		// null or on any other type.
		this.orgId = (int) context.getAttribute ("ORG_ID");
		this.executionId = (int) context.getAttribute ("EXEC_ID");
		this.resumeindex=resumeindex;
		this.ParallelizeactivityName=activityName;

		Thread.currentThread ().setName (
				orgId + "_" + executionId + "_wf_" + index);
	}

	@SuppressWarnings ("resource")
	@Override
	public void doRun ()
	{
		Map <String, Object> returnMap = null;
		SeriesProcessor processor = new SeriesProcessor (context);
		String pfmObjectName = (String) context.getAttribute ("OBJECT_NAME");
		Map<Integer, String> sequenceMap;
		String logDir;
		String executionMode;
		try
		{
			sequenceMap= (Map<Integer, String>) context.getAttribute ("SEQUENCE_MAP");
			logDir = pfmObjectName + "/" + orgId + "/Execution";
			 executionMode = (String) context.getAttribute("EXECUTION_MODE");
			// The logger name executionId_index, for example "42_1", differs for every branch of
			// one execution.
			workflowLogger = AppLoggerFactory.getLogger (orgId,
					(int) context.getAttribute ("USER_ID"),
					executionId + "_" + index, null, false, true, logDir);
			// A missing SEQUENCE_MAP skips registration, and comparing against the literal
			// tolerates a null EXECUTION_MODE.
			if(sequenceMap!=null && sequenceMap.get(resumeindex)==null && "INTF_PROCESS_FLOWS".equalsIgnoreCase(executionMode)){
				this.invokeLogTree();
			}
			returnMap = processor.process (object, false, workflowLogger, index,resumeindex);
			workflowLogger.writeDeepLog (
					"ReturnMap from 'process' Method of 'SeriesProcessorThread' : "
							+ returnMap);
			// A wait activity inside the branch comes back here as isPaused true, which this
			// thread then reports as paused.
			paused = (Boolean) returnMap.get ("isPaused");
		}
		catch (AppException | BusinessException e)
		{
			// The logger is null when getLogger itself threw; the error is still printed below.
			if (workflowLogger != null)
			try
			{
				workflowLogger.writeLine (
						"<font color='red'> *********************EXCEPTION*************** </font>");
				workflowLogger.writeLine ("<font color='red'> "
						+ e.getMessage () + " </font>");
			}
			catch (IOException ex)
			{
				ex.printStackTrace ();
			}
			e.printStackTrace ();
		}
		catch (IOException exp)
		{
			if (workflowLogger != null)
			try
			{
				workflowLogger.writeLine (
						"<font color='red'> *********************EXCEPTION*************** </font>");
				workflowLogger.writeLine ("<font color='red'> ERROR MESSAGE : "
						+ exp.getMessage () + " </font>");
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
			exp.printStackTrace ();
		}
		finally
		{
			// Closing in finally releases the branch log even after an exception; a failure to
			// close is only printed.
			if (workflowLogger != null)
			{
				try
				{
					workflowLogger.close ();
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
			}
		}
	}
	/**
	 * Fills one AppLogTreeVO for this branch and passes it to AppLogTreeFactory.initiate under the
	 * key appLogTreeVO. Any failure, including a missing CALLER_EXECUTION_ID or USER_ID that
	 * cannot be unboxed, is printed and swallowed, so the branch still runs without its record.
	 */
	private void invokeLogTree() throws AppException{
		AppLogTreeVO appLogTreeVO=null;
		Map<String ,Object> logTreeParamMap=null;
		int userId =0;
		String callerObjectType=null;
		int callerExecutionId=0;
		try {
			appLogTreeVO=new AppLogTreeVO();
			logTreeParamMap=new HashMap<>();

			userId =(int) context.getAttribute("USER_ID");

			appLogTreeVO.setProcessId(String.valueOf(this.executionId)); // PROCESS_ID
			callerObjectType=(String) context.getAttribute("CALLER_OBJECT_TYPE"); // CALLER_PROCESS_TYPE
			callerExecutionId=(int) context.getAttribute("CALLER_EXECUTION_ID"); // CALLER_PROCESS_ID
			// The index is appended with no separator, so index 2 gives "INTF_PROCESS_FLOWS2". An
			// activity named Split gives the last-caller type "INTF_PROCESS_FLOWS_SplitThreads".
			appLogTreeVO.setProcessType("INTF_PROCESS_FLOWS"+index); // PROCESS_TYPE
			appLogTreeVO.setLastCallerProcessId(String.valueOf(this.executionId));
			appLogTreeVO.setLastCallerProcessType("INTF_PROCESS_FLOWS"+"_"+this.ParallelizeactivityName+"Threads");
			// A run started by the scheduler points its caller at the scheduler's execution id;
			// any other run names this same execution as its caller.
			if("SCHEDULER".equalsIgnoreCase(callerObjectType)){
				appLogTreeVO.setCallerProcessType(callerObjectType);
				appLogTreeVO.setCallerProcessId(String.valueOf(callerExecutionId));
			}else{
				appLogTreeVO.setCallerProcessType("INTF_PROCESS_FLOWS");
				appLogTreeVO.setCallerProcessId(String.valueOf(this.executionId));
			}
			appLogTreeVO.setLogTitle("Series"); // LOG_TITLE
			appLogTreeVO.setLogDescription("Series-"+this.index); // LOG_DESCRIPTOR
			appLogTreeVO.setLogFilePath("INTF_PROCESS_FLOWS"+"/"+this.orgId+"/Execution"); // LOG_FILE_PATH
			// The file name matches the logger name opened in doRun, executionId_index.
			appLogTreeVO.setLogFileName(this.executionId+"_"+this.index); //LOG_FILE_NAME
			appLogTreeVO.setProgressionStatus(ProgressionStatus.WIP.toString()); // PROGRESSION_STATUS
			appLogTreeVO.setOrgId(orgId);
			appLogTreeVO.setLoggedUserId(userId);
			logTreeParamMap.put("appLogTreeVO", appLogTreeVO);
			AppLogTreeFactory.initiate(logTreeParamMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
