/*
 * Runs one workflow execution on its own platform thread. Either constructor reads the org, user,
 * object name and optional deep-log flag from the shared context, then opens an execution logger
 * under "<objectName>/<orgId>/Execution". doRun later passes the same context, process, logger and
 * index to a WorkflowExecutor. It starts a new run unless objectSequence is set, which only the
 * indexed constructor can do. The outcome lands in executionStatus, and callers read it through
 * isExecutionStatus after the thread finishes.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.logs.AppLoggerFactory;
import com.evravan.base.thread.PlatformThread;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ProcessVO;

import java.util.Map;

public class WorkflowThread extends PlatformThread {
	private final ContextContract context;
	private final ProcessVO processVO;
	private final int execId;
	private String objectSequence;
	private AppLogger workflowLogger ;
   
	/**
	 * Starts false and changes only when the executor returns, or through the setter. A run that
	 * throws keeps its earlier value.
	 */
	private boolean executionStatus;
	
	

	public boolean isExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(boolean executionStatus) {
		this.executionStatus = executionStatus;
	}

	/**
	 * The first constructor leaves this at 0 and objectSequence at null, so a thread built that
	 * way always takes the executeWorkFlow path.
	 */
	private int index ;

	public WorkflowThread(@SuppressWarnings("rawtypes") ContextContract context, ProcessVO processVO) {
		// ORG_ID is unboxed with an int cast, so it must be an Integer in the context, and a
		// missing key throws NullPointerException. For example, ORG_ID 7 and EXEC_ID 42 give the
		// name "WorkflowThread_7_42".
		super("WorkflowThread_" + context.getAttribute("ORG_ID") + "_" + context.getAttribute("EXEC_ID").toString(),(int)context.getAttribute("ORG_ID")); 
		
		System.out.println("Workflow platform thread name - " + "WorkflowThread_" + context.getAttribute("EXEC_ID").toString());
		
		// Deep logging is on by default; only an explicit ENABLE_DEEP_LOG value of false turns it
		// off.
		boolean enableDeepLog = true;
		
		this.processVO = processVO;
		// Parsing through toString accepts either an Integer or a numeric String for EXEC_ID; any
		// other text throws NumberFormatException.
		this.execId = Integer.parseInt(context.getAttribute("EXEC_ID").toString());
		this.context = context;		
		int orgId = (int) context.getAttribute("ORG_ID");
		int userId = (int) context.getAttribute("USER_ID");
		String pfmObjectName = (String) context.getAttribute("OBJECT_NAME");
		
		if(context.getAttribute("ENABLE_DEEP_LOG")!=null)
			enableDeepLog = (boolean) context.getAttribute("ENABLE_DEEP_LOG");
		
		Thread.currentThread().setName(orgId + "_" + execId);  
		// With OBJECT_NAME "Orders" and org 7, logs go under "Orders/7/Execution".
		String logDir = pfmObjectName + "/" + orgId + "/Execution";
		workflowLogger = AppLoggerFactory.getLogger(orgId, userId,String.valueOf(execId), null, false,enableDeepLog,logDir);

		
	}
	
	/**
	 * The caller supplies the execution id here instead of the context's EXEC_ID, and the index
	 * selects this thread's entry in SEQUENCE_MAP.
	 */
	public WorkflowThread(@SuppressWarnings("rawtypes") ContextContract context, ProcessVO processVO,int index,int finalExeId) {
		super("WorkflowThread_" + context.getAttribute("ORG_ID") + "_" + finalExeId,(int)context.getAttribute("ORG_ID"));
		
		System.out.println("Workflow platform thread name - " + "WorkflowThread_" + context.getAttribute("ORG_ID") + "_" + finalExeId);
		
		boolean enableDeepLog = true;
		
		this.processVO = processVO;
		this.execId = finalExeId;
		this.index = index;		
		this.context = context;
		// SEQUENCE_MAP must be present in the context, or the get below throws
		// NullPointerException. The int index is boxed to an Integer key, so a map keyed by
		// strings never matches, and a miss leaves objectSequence null.
		Map<?,?> sequenceMap = (Map<?,?>) context.getAttribute("SEQUENCE_MAP");
		this.objectSequence = (String) sequenceMap.get(index);
		int orgId = (int) context.getAttribute("ORG_ID");
		int userId = (int) context.getAttribute("USER_ID");
		String pfmObjectName = (String) context.getAttribute("OBJECT_NAME");
		
		if(context.getAttribute("ENABLE_DEEP_LOG")!=null)
			enableDeepLog = (boolean) context.getAttribute("ENABLE_DEEP_LOG");

		String logDir = pfmObjectName + "/" + orgId + "/Execution";
		workflowLogger = AppLoggerFactory.getLogger(orgId, userId,String.valueOf(finalExeId), null, false,enableDeepLog,logDir);
		Thread.currentThread().setName(orgId + "_" + execId);  	
	}
	/**
	 * Any exception from the executor is printed rather than rethrown, so the thread ends normally
	 * and only executionStatus reports the result.
	 */
	@SuppressWarnings("unchecked")
	public void doRun() {
		try {
			workflowLogger.writeLine("Run Started");
			workflowLogger.writeDeepLog("WorkFlowThread----Logger----Started");
			workflowLogger.writeDeepLog("EXECUTION_ID :-----------"+execId);
			System.out.println("Logger Started");
			Map<String,Object> returnMap = null;
			// The executor receives this thread's logger, so its entries go to the same execution
			// log that is closed below.
			WorkflowExecutor executor = new WorkflowExecutor(context, processVO, workflowLogger,this.index);
			// a set object sequence means a previously started run is resumed
			if(objectSequence==null) {
			returnMap= executor.executeWorkFlow();	
			// A missing map or status counts as false.
			this.executionStatus = returnMap != null && Boolean.TRUE.equals(returnMap.get("status"));	
			}
			else
			{
				returnMap= executor.resumeWorkFlow();
				this.executionStatus = returnMap != null && Boolean.TRUE.equals(returnMap.get("status"));	
			}
			System.out.println("Run Completed");
			workflowLogger.writeDeepLog("WorkFlowThread----Logger----End");
			workflowLogger.writeLine("Run Completed");
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// Closing sits in its own try so a failure while closing cannot escape from the
			// finally block.
			try {
				workflowLogger.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
} //class WorkflowThread.java
