/*
 * Runs a workflow's activity list in order, either from the first activity (executeWorkFlow) or
 * from a saved resume point (resumeWorkFlow). Each active activity goes to a processor chosen by
 * ProcessorFactory, and the loop stops at an exit, an external stop request, a failure, a pause or
 * a waiting step. Both runs share state through the context: the implementer map loaded by
 * setImplementationClassPath, PARALLELIZEMAP of branch states, CURR_PROCESS, SEQUENCE_MAP and
 * OBJECT_STATUS. After the loop each run scans the branch states and records one final status
 * through WorkflowStatusUpdater, unless a branch is still RUNNING. It then uploads the serialized
 * context through writeContextToFileServer.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.base.db.DatabaseUtilities;
import com.evravan.base.fileserver.service.IConfigurationService;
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

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/*
 * To Execute the Workflow
 */
public class WorkflowExecutor extends ContextProcessor {

	/*
	 * context is the object of ContextContract, which will be used to store
	 * parameter. processVO is the value object which will containing Workflow
	 * activities.
	 */
	private ContextContract context = null;
	private ProcessVO processVO = null;

	private AppLogger workflowLogger;
	/**
	 * Key into SEQUENCE_MAP for the resume point, and passed unchanged to every processor call.
	 */
	private int resumeindex;

	public WorkflowExecutor(ContextContract context, ProcessVO processVO, AppLogger workflowLogger, int resumeindex) {
		super(context);
		this.processVO = processVO;
		// Kept here as well as in the superclass; the methods below read the context both through
		// this field and through getContext().
		this.context = context;
		this.workflowLogger = workflowLogger;
		this.resumeindex = resumeindex;
	}

	/*
	 * This Method is iterating each activity from Process VO and executing the
	 * activity.
	 * 
	 */
	public Map<String, Object> executeWorkFlow()
			throws AppException, BusinessException, IOException {

		List<AppVO> activityList = processVO.getActivityList();

		// A fresh branch-state map is put in the context before any activity runs. After the loop
		// it is read back from the context, so the entries the run leaves there decide whether the
		// final status is deferred.
		ConcurrentHashMap<String, HashMap<Integer, Object>> parallelizeMap = new ConcurrentHashMap<>();
		context.setAttribute("PARALLELIZEMAP", parallelizeMap);

		ProcessorContract processor = null;
		boolean status = false;
		boolean isPaused = false;
		// index stays 0 throughout this loop: each processor gets 0, and each continuing step
		// clears entry 0 of CURR_PROCESS.
		int index = 0;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		Map<String, Object> returnMap = new HashMap<>();
		Map<String, String> objectStatus = null;

		// These defaults are returned when no activity runs, for example when the list is empty or
		// starts with an ExitVO: status false, isPaused false.
		returnMap.put("status", status);
		returnMap.put("isPaused", isPaused);

		try {
			workflowLogger.writeLine("WorkflowExecutor --- executeWorkFlow -- Started");
			// Loads the implementer map into IMPL_CLASS_NAME before the first processor is
			// created. A failure here throws AppException, which the catch below turns into an
			// ERROR run.
			setImplementationClassPath(context, workflowLogger);

			for (Object object : activityList) {

				// Checked before every activity, so a stop request takes effect between steps;
				// with ORG_ID 7 and EXEC_ID 42 the key looked up is WF_WORKFLOWS_7_42.
				if (WfCoreConstants.STOPPED_EXECUTION_LIST
						.contains("WF_WORKFLOWS" + "_" + context.getAttribute("ORG_ID").toString() + "_"
								+ context.getAttribute("EXEC_ID").toString())) {
					workflowLogger.writeLine("Terminated");
					break;
				} else {
					if (object instanceof ExitVO) {
						workflowLogger.writeLine("Exit break");
						break;
					}

					// Every activity other than an ExitVO is cast to SequenceVO. Any other type
					// throws ClassCastException, which ends the run as ERROR in the catch.
					if (!((SequenceVO) object).isActive()) {
						workflowLogger.writeLine("Activity " + ((SequenceVO) object).getName() + " is inactive");
						continue;
					} else {
						processor = ProcessorFactory.getProcessor(object, context, workflowLogger);

						// The processor's map replaces returnMap, so the method returns the last
						// step's map. The checks below unbox its status entry, and isPaused for
						// waiting steps, so a missing value throws and ends the run as ERROR.
						returnMap = processor.process(object, false, workflowLogger, index, resumeindex);

						workflowLogger.writeDeepLog("ReturnMap from 'executeWorkFlow' Method of 'WorkFlowExecutor' : "
								+ returnMap);
						writeContextFile();

						// Confirmation, approval and receive activities always stop the loop after
						// they are processed. The run pauses unless the step failed before it could
						// wait (isPaused false), which the processor records as an ERROR of the run.
						if (object instanceof UserConfirmationVO) {
							System.out.println("Waiting for User Confirmation ");
							workflowLogger.writeLine("Waiting for User Confirmation ");
							isPaused = (boolean) returnMap.get("isPaused");
							returnMap.put("isPaused", isPaused);
							break;
						}else if (object instanceof ApprovalVO) {
							System.out.println("Waiting for Approval");
							workflowLogger.writeLine("Waiting for Approval");
							isPaused = (boolean) returnMap.get("isPaused");
							returnMap.put("isPaused", isPaused);
							break;
						}else if(object instanceof ReceiveVO) {
							System.out.println("Waiting for Receive");
							workflowLogger.writeLine("Waiting for Receive");
							isPaused = (boolean) returnMap.get("isPaused");
							returnMap.put("isPaused", isPaused);
							break;
							
						}
						
						else {
							// Any other activity ends the loop when it reports status false or
							// isPaused true; only a step with status true and no pause lets the
							// loop continue.
							if ((returnMap != null && !(boolean) returnMap.get("status"))
									|| (returnMap != null && returnMap.containsKey("isPaused")
											&& (boolean) returnMap.get("isPaused"))) {
								break;
							}
						}
						// Reached only by a step that lets the loop go on; the waiting breaks
						// above leave the CURR_PROCESS entry in place.
						List<String> list = (List) context.getAttribute("CURR_PROCESS");
						list.set(index, null);
						context.setAttribute("CURR_PROCESS", list);

					}
				}
			}
			
			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			String parallelStatus = "";
			// Scans the branch states: any value "RUNNING" wins at once and stops the scan, and
			// otherwise any Boolean true gives PAUSED. For {a={1=true}, b={1=RUNNING}} the result
			// is RUNNING, and for {a={1=true}, b={1=false}} it is PAUSED. An empty map leaves "".
			parallelizeMap = (ConcurrentHashMap<String, HashMap<Integer, Object>>) getContext()
					.getAttribute("PARALLELIZEMAP");
			if(parallelizeMap.size() >= 1){
				seriesLoop:
				for(Map<Integer, Object> seriesMap : parallelizeMap.values()){
					for(Object obj : seriesMap.values()){
						if(obj.equals("RUNNING")){
							parallelStatus = "RUNNING";
							break seriesLoop;
						}else if(obj.equals(true)){
							parallelStatus = "PAUSED";
						}
					}
				}
			}
			// While a parallel branch is still RUNNING, no final status is recorded and nothing is
			// uploaded. The local context file is written first, so the upload carries the last step.
			writeContextFile();
			if(!parallelStatus.equals("RUNNING")){
			// A pause is recorded only when the last step's returned map says isPaused true;
			// otherwise the outcome comes from OBJECT_STATUS.
			if (returnMap!=null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused") && (parallelStatus == "" || parallelStatus == "PAUSED")) {
				workflowStatusUpdater.processComplete("PAUSED");
				writeContextToFileServer("PAUSED");
			} else {
				// OBJECT_STATUS keys are checked in a fixed priority: ERROR, COMPLETED_WITH_ERROR,
				// COMPLETED_WITH_ERROR_AND_WARNING, COMPLETED_WITH_WARNING, then COMPLETED. If it
				// holds both ERROR and COMPLETED_WITH_WARNING, ERROR is recorded and uploaded.
				objectStatus = (Map<String, String>) getContext().getAttribute("OBJECT_STATUS");
				if (objectStatus.containsKey("ERROR")) {
					workflowStatusUpdater.processComplete("ERROR");
					writeContextToFileServer("ERROR");
				} else if(objectStatus.containsKey("COMPLETED_WITH_ERROR")){
					workflowStatusUpdater.processComplete("COMPLETED_WITH_ERROR");
					writeContextToFileServer("COMPLETED_WITH_ERROR");
				} else if (objectStatus.containsKey("COMPLETED_WITH_ERROR_AND_WARNING")) {
					workflowStatusUpdater
							.processComplete("COMPLETED_WITH_ERROR_AND_WARNING");
					writeContextToFileServer("COMPLETED_WITH_ERROR_AND_WARNING");
				} else if (objectStatus.containsKey("COMPLETED_WITH_WARNING")) {
					workflowStatusUpdater.processComplete("COMPLETED_WITH_WARNING");
					writeContextToFileServer("COMPLETED_WITH_WARNING");
				} else {
					workflowStatusUpdater.processComplete("COMPLETED");
					writeContextToFileServer("COMPLETED");
				}
			}
			}
			
			workflowLogger.writeLine(" WorkflowExecutor --- executeWorkFlow -- completed");
		} catch (Exception exception) {
			// Any exception from the steps above records ERROR and is not rethrown. No context
			// upload happens on this path, and the caller receives whichever returnMap was current
			// when the failure occurred.
			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			workflowStatusUpdater.processComplete("ERROR");
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;

	}

	/**
	 * Re-walks the activity list from the first entry, counting activities, until it reaches the
	 * position stored in SEQUENCE_MAP under resumeindex. Activities before that point are not run;
	 * from it on the loop behaves like executeWorkFlow and ends with the same status decision.
	 */
	public Map<String, Object> resumeWorkFlow()
			throws AppException, BusinessException, IOException {
		String objectSequence = null;
		List<AppVO> activityList = processVO.getActivityList();
		System.out.println("Size: " + processVO.getActivityList().size());

		ProcessorContract processor = null;
		boolean status = false, resumePointReached = false,isPaused = false;
		// 1-based position of the current activity in the list, compared with the two-digit
		// top-level sequence numbers; it grows for inactive and skipped activities too.
		int counter = 1;
		int index = 0;
		WorkflowStatusUpdater workflowStatusUpdater = null;
		Map<String, Object> returnMap = new HashMap<>();
		returnMap.put("status", status);
		returnMap.put("isPaused", isPaused);
		// These reads run before the try, so a failure in them throws to the caller instead of
		// recording ERROR. Entry 0 of LOOP_INDEX is the loop index used when a waiting step is
		// marked done.
		int executionId = (int) context.getAttribute("EXEC_ID");
		String loopingIndex = (String) ((List) getContext().getAttribute("LOOP_INDEX")).get(index);
		Map<Integer, String> sequenceMap = null;
		Map<String, String> objectStatus = null;
		ConcurrentHashMap<String, HashMap<Integer, Object>> parallelizeMap = new ConcurrentHashMap<>();
		
		try {
			workflowLogger.writeLine(" <font color='red'> Resume Process Initiated  </font> ");
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
			// The resume point is either a plain two-digit number such as "03" or one with a
			// nested part after an underscore such as "03_02".
			objectSequence = sequenceMap.get(resumeindex);

			if (context.getAttribute("IMPL_CLASS_NAME") == null) {
				setImplementationClassPath(context, workflowLogger);
			}
			
			for (Object object : activityList) {
				
				if (WfCoreConstants.STOPPED_EXECUTION_LIST
						.contains("WF_WORKFLOWS" + "_" + getContext().getAttribute("ORG_ID").toString() + "_"
								+ getContext().getAttribute("EXEC_ID").toString())) {
					workflowLogger.writeLine("Terminated");
					break;
				}
				
				else {

					if (object instanceof ExitVO) {
						workflowLogger.writeLine("Exit break");
						break;
					}

					// Inactive activities are counted too, as the sequence numbers count them.
					if (!((SequenceVO) object).isActive()) {
						workflowLogger.writeLine("Activity " + ((SequenceVO) object).getName() + " is inactive");
						counter++;
						continue;
					} else {
						if (objectSequence != null) {
							if (objectSequence.indexOf("_") != -1) {
								// Only the part before the first underscore is matched: for
								// "03_02" the top-level part "03" equals String.format("%02d",
								// counter) at the third activity.
								String topLevelSequence = objectSequence.substring(0, objectSequence.indexOf("_"));
								if (topLevelSequence.equals(String.format("%02d", counter))) {
									resumePointReached = true;
									// A waiting activity at the resume point is not run again. It
									// is marked COMPLETED under the full stored sequence and the
									// LOOP_INDEX value, and the stored entry and CURR_PROCESS
									// entry are cleared. The loop then moves on with counter
									// already advanced, since continue skips the increment at the
									// end.
									if (object instanceof UserConfirmationVO || object instanceof ApprovalVO || object instanceof ReceiveVO) {
										counter++;
										workflowStatusUpdater = new WorkflowStatusUpdater(context);
										// Update Status
										workflowStatusUpdater.updateStatus(executionId, objectSequence, loopingIndex,
												"COMPLETED", workflowLogger);
										// Update Sequence
										sequenceMap.put(resumeindex, null);
										objectSequence = null;
										List<String> list = (List) context.getAttribute("CURR_PROCESS");
										list.set(index, null);
										context.setAttribute("CURR_PROCESS", list);
										continue;
									}
								}
							} else {
								// Sequences without an underscore must match the zero-padded
								// counter exactly: "03" matches the third activity here, while "3"
								// does not.
								if (objectSequence.equals(String.format("%02d", counter))) {
									resumePointReached = true;
									if (object instanceof UserConfirmationVO || object instanceof ApprovalVO || object instanceof ReceiveVO) {
										counter++;
										workflowStatusUpdater = new WorkflowStatusUpdater(context);
										// Update Status
										workflowStatusUpdater.updateStatus(executionId, objectSequence, loopingIndex,
												"COMPLETED", workflowLogger);
										// Update Sequence
										sequenceMap.put(resumeindex, null);
										objectSequence = null;
										List<String> list = (List) context.getAttribute("CURR_PROCESS");
										list.set(index, null);
										context.setAttribute("CURR_PROCESS", list);
										continue;
									}
								}
							}
						}
						// From the resume point on, every later activity runs as in executeWorkFlow. A
						// matched activity of any other type is run again.
						if (resumePointReached) {

							processor = ProcessorFactory.getProcessor(object, context, workflowLogger);
							returnMap = processor.process(object, false, workflowLogger, index, resumeindex);

							workflowLogger.writeDeepLog(
									"ReturnMap from 'resumeWorkFlow' Method of 'WorkFlowExecutor' : " + returnMap);
							writeContextFile();

							if (object instanceof UserConfirmationVO) {
								System.out.println("Waiting for User Confirmation ");
								workflowLogger.writeLine("Waiting for User Confirmation ");
								isPaused = (boolean) returnMap.get("isPaused");
								returnMap.put("isPaused", isPaused);
								break;
							}
							else if (object instanceof ApprovalVO) {
								System.out.println("Waiting for Approval");
								workflowLogger.writeLine("Waiting for Approval");
								isPaused = (boolean) returnMap.get("isPaused");
								returnMap.put("isPaused", isPaused);
								break;
							}else if(object instanceof ReceiveVO) {
								System.out.println("Waiting for Receive");
								workflowLogger.writeLine("Waiting for Receive");
								isPaused = (boolean) returnMap.get("isPaused");
								returnMap.put("isPaused", isPaused);
								break;
								
							}
							else {
								if ((returnMap != null && !(boolean) returnMap.get("status")) || (returnMap != null
										&& returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused"))) {
									break;
								}
							}

						}
						// Runs for every active activity that neither breaks nor continues above,
						// including those before the resume point that were not processed.
						List<String> list = (List) context.getAttribute("CURR_PROCESS");
						list.set(index, null);
						context.setAttribute("CURR_PROCESS", list);
						// The sequence entry is read again after each activity. An unpadded value
						// equal to counter, such as "3", also marks the resume point. From then on, the
						// entry is cleared every iteration.
						objectSequence = sequenceMap.get(resumeindex);
						// This test follows the activity, so a matching unpadded entry does not
						// run that activity: an entry "3" seen at the third activity makes running
						// start at the fourth.
						if (objectSequence != null && objectSequence.indexOf("_") == -1) {
							if (objectSequence.equals(String.valueOf(counter))) {
								resumePointReached = true; 
							}
						}
						if (resumePointReached) {
							// Once the point is reached, the entry is cleared and later reads
							// return null, so no later activity is matched again.
							sequenceMap.put(resumeindex, null);
						}
					}
					counter++;
				}
			}
		
			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			String parallelStatus = "";

			// Unlike executeWorkFlow, no new map is put in the context here. The scan reads
			// whatever PARALLELIZEMAP the context already holds, and the local map made above is
			// discarded.
			parallelizeMap = (ConcurrentHashMap<String, HashMap<Integer, Object>>) getContext()
					.getAttribute("PARALLELIZEMAP");
			if(parallelizeMap.size() >= 1){
				seriesLoop:
				for(Map<Integer, Object> seriesMap : parallelizeMap.values()){
					for(Object obj : seriesMap.values()){
						if(obj.equals("RUNNING")){
							parallelStatus = "RUNNING";
							break seriesLoop;
						}else if(obj.equals(true)){
							parallelStatus = "PAUSED";
						}
					}
				}
			}
			// Same final status decision as executeWorkFlow. Here the context file is written, before
			// its upload, only when no branch is RUNNING.
			if(!parallelStatus.equals("RUNNING")){
			writeContextFile();
			if (returnMap!=null && returnMap.containsKey("isPaused") && (boolean) returnMap.get("isPaused") && (parallelStatus == "" || parallelStatus == "PAUSED")) {
				workflowStatusUpdater.processComplete("PAUSED");
				writeContextToFileServer("PAUSED");
			} else {
				objectStatus = (Map<String, String>) getContext().getAttribute("OBJECT_STATUS");
			
				if (objectStatus.containsKey("ERROR")) {
					workflowStatusUpdater.processComplete("ERROR");
					writeContextToFileServer("ERROR");
				} else if(objectStatus.containsKey("COMPLETED_WITH_ERROR")){
					workflowStatusUpdater.processComplete("COMPLETED_WITH_ERROR");
					writeContextToFileServer("COMPLETED_WITH_ERROR");
				} else if (objectStatus.containsKey("COMPLETED_WITH_ERROR_AND_WARNING")) {
					workflowStatusUpdater
							.processComplete("COMPLETED_WITH_ERROR_AND_WARNING");
					writeContextToFileServer("COMPLETED_WITH_ERROR_AND_WARNING");
				} else if (objectStatus.containsKey("COMPLETED_WITH_WARNING")) {
					workflowStatusUpdater.processComplete("COMPLETED_WITH_WARNING");
					writeContextToFileServer("COMPLETED_WITH_WARNING");
				} else {
					workflowStatusUpdater.processComplete("COMPLETED");
					writeContextToFileServer("COMPLETED");
				}
			}
			// Logged only when no branch is RUNNING, as it sits inside that check.
			workflowLogger.writeLine("Resume Process completed");
		}
		}catch (Exception exception) {
			// As in executeWorkFlow, a failure inside the try records ERROR without a context
			// upload and returns the current returnMap.
			workflowStatusUpdater = new WorkflowStatusUpdater(context);
			workflowStatusUpdater.processComplete("ERROR");
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}

	/**
	 * Uploads the local serialized context for this organisation and execution to workflow/context
	 * through the organisation's configuration file service. For any status other than PAUSED, it
	 * then drops the run's entry from CONTEXT_MAP, while a paused run keeps its entry. Every
	 * failure is printed and swallowed, so the status already recorded by processComplete stands
	 * even when the upload fails.
	 */
	private void writeContextToFileServer(String status) {
		int orgId = 0;
		int executionId = 0;
		String key = null;
			try {
			orgId = (int) context.getAttribute("ORG_ID");
			executionId = (int) context.getAttribute("EXEC_ID");

		
			// With ORG_ID 7 and EXEC_ID 42 this reads 7_42_context.ser under the node install path
			// and uploads it under the same name.
			String filePath = BaseConstants.NODE_INSTALL_PATH + "/" + "workflow" + "/" + "context" + "/"
					+ orgId + "_" + executionId + "_context.ser";
			byte[] bytedata = FileUtils.readFileToByteArray(new File(filePath));

			IConfigurationService service = (IConfigurationService) NodeContext.getContext(orgId, "file",
					(int) context.getAttribute("USER_ID"), "configuration");
			service.writeFile(orgId + "_" + executionId + "_context.ser", "workflow/context",
					bytedata);
			
			if(!status.equals("PAUSED")) {
				// Same key form as the stop check in the two run methods.
				key = "WF_WORKFLOWS" + "_" + orgId + "_" + executionId;
			
				if(WfCoreConstants.CONTEXT_MAP.get(key) != null) {
					WfCoreConstants.CONTEXT_MAP.remove(key);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for any input; the run methods above call process on the processors from
	 * ProcessorFactory, not on this executor.
	 */
	@Override
	public Map<String, Object> process(Object object, boolean isLooped, AppLogger wfLogger,
			int index, int resumeindex) {
		return null;

	}

	/**
	 * Builds a map from activity value-object name to implementer class name for the workflow's
	 * object named by OBJECT_NAME. It joins WF_ACTIVITY_IMPLEMENTERS with PFM_OBJECTS on OBJECT_ID
	 * in the organisation's database and stores the map in the context as IMPL_CLASS_NAME. Any
	 * failure is logged and rethrown as AppException.
	 */
	private void setImplementationClassPath(ContextContract context, AppLogger workflowLogger)
			throws AppException, IOException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		StringBuffer query = null;
		String pfmObjectName = null;
		int orgId = 0;
		Map<String, String> implClassNameMap = null;

		try {
			query = new StringBuffer();
			implClassNameMap = new HashMap<>();
			pfmObjectName = (String) context.getAttribute("OBJECT_NAME");
			orgId = (int) context.getAttribute("ORG_ID");
			query.append(" SELECT CLS.ACTIVITY_VO, CLS.ACTIVITY_IMPLEMENTER_CLASS FROM WF_ACTIVITY_IMPLEMENTERS CLS,PFM_OBJECTS PFM");
			query.append(" WHERE CLS.OBJECT_ID = PFM.OBJECT_ID AND PFM.OBJECT_NAME = ? ");

			connection = DatabaseUtilities.getDBConnection(orgId);
			preparedStatement = connection.prepareStatement(query.toString());
			preparedStatement.setString(1, pfmObjectName);
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				// Rows with either column null are skipped; when two rows share an ACTIVITY_VO,
				// the later row's class replaces the earlier one.
				if (resultSet.getString("ACTIVITY_IMPLEMENTER_CLASS") != null
						&& resultSet.getString("ACTIVITY_VO") != null) {
					implClassNameMap.put(resultSet.getString("ACTIVITY_VO"),
							resultSet.getString("ACTIVITY_IMPLEMENTER_CLASS"));
				}
			}
			// Stored even when empty, so resumeWorkFlow, which loads the map only when
			// IMPL_CLASS_NAME is null, does not query again.
			context.setAttribute("IMPL_CLASS_NAME", implClassNameMap);

		} catch (Exception exception) {

			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
			throw new AppException("getImplementationClassPath", "ProcessorFactory", exception.getMessage(), exception);
		} finally {
			try {

				// Closing runs on success and on failure; a close failure throws its own
				// AppException, which replaces any exception already in flight.
				DatabaseUtilities.close(connection, preparedStatement, resultSet);
			} catch (SQLException exception) {
				throw new AppException("getImplementationClassPath", "ProcessorFactory", exception.getMessage(),
						exception);
			}
		}

	}

}
