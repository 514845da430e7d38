/*
 * Base for workflow step processors. It holds the one context whose attributes carry all run
 * state, and it gives subclasses shared bookkeeping. setCurrentProcess builds a step's
 * underscore-joined process path by appending the step's sequence id to the parent's entry, using
 * CURR_PROCESS in a normal run or RESUME_PROCESS when SEQUENCE_MAP holds a paused step for the
 * resume slot. executeTaskList walks a list of child steps and, while resuming, skips children
 * that finished before the pause. It hands each remaining child to a processor from
 * ProcessorFactory and stops on exit, failure, a stop request or a wait step. writeContextFile
 * serializes the whole context to disk.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.exception.BusinessException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.appplatform.vo.AppVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.workflow.business.WorkflowStatusUpdater;
import com.evravan.workflow.constants.WfCoreConstants;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.ProcessorContract;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.ApprovalVO;
import com.evravan.workflow.vo.AssignVO;
import com.evravan.workflow.vo.DoWhileVO;
import com.evravan.workflow.vo.ElseIfVO;
import com.evravan.workflow.vo.ElseVO;
import com.evravan.workflow.vo.ExitVO;
import com.evravan.workflow.vo.ForEachVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.JsonProcessorVO;
import com.evravan.workflow.vo.NotificationVO;
import com.evravan.workflow.vo.ParallelizeVO;
import com.evravan.workflow.vo.ReceiveVO;
import com.evravan.workflow.vo.SequenceVO;
import com.evravan.workflow.vo.SeriesVO;
import com.evravan.workflow.vo.UserConfirmationVO;
import com.evravan.workflow.vo.VariableVO;
import com.evravan.workflow.vo.WhileVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Abstract base class which implements the ProcessorContract interface.
 * ContextProcessor Class will call the diff processors based on the Objects and implement the methods 
 * of ProcessorContract Interface.
 * 
 */
public abstract class ContextProcessor implements ProcessorContract{
	/**
	 * The single context passed on to every processor created in executeTaskList; run state lives
	 * in its attributes, not in processor fields.
	 */
	private final ContextContract context;
	/**
	 * Constructor for ContextProcessor Class.
	 * @param context
	 */
	public ContextProcessor(ContextContract context) {
		this.context = context;
	}
	/**
	 * This method will return ContextContract object which contains the process context information.
	 * @return
	 */
	public ContextContract getContext(){

		return this.context;
	}
	/**
	 * This method will get the variableMap from context.
	 * @return variableMap
	 */
	public Map<String, VariableVO> getVariableMap(){
		// Unchecked cast: the VARIABLES attribute is taken as a map from variable name to
		// VariableVO, which is what ConditionParser looks names up in; null if the attribute was
		// never set.
		return (Map<String, VariableVO>)context.getAttribute("VARIABLES");
	}
	/**
	 * This method will set the String to a List based on the object that is if it is vo.
	 * @param object
	 * @param index
	 * @param resumeIndex
	 */
	public void setCurrentProcess(Object object,int index,int resumeIndex){
		String seqId = null;//Sequence Id
		String processId = null;//Process Id
		List<String> list = null;//List
		List<String> resumeList = null;// Resume list
		Map<Integer, String> sequenceMap = null;//sequence Map
		try{
			sequenceMap = new HashMap<Integer, String>();
			// SEQUENCE_MAP is keyed by resume slot; a non-null entry means a paused run is being
			// resumed through this slot, so the resume path list is used instead of the normal
			// one.
			sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");

			if(sequenceMap.get(resumeIndex)==null){
				if(context.getAttribute("CURR_PROCESS")!=null){
					list = (List<String>)context.getAttribute("CURR_PROCESS");
					// Normal run: the parent's path at this nesting slot becomes the prefix of
					// this step's path.
					processId = list.get(index);
				}else{
					// No CURR_PROCESS yet: processId stays null, so the path is just the step's
					// own sequence id, stored as the list's first element.
					list = new ArrayList<String>();
				}
			}else{
				if(context.getAttribute("RESUME_PROCESS")!=null){
					resumeList = (List<String>)context.getAttribute("RESUME_PROCESS");
					// Resume run: the prefix comes from RESUME_PROCESS at the resume slot instead.
					processId = resumeList.get(resumeIndex);
				}
			}
			// Only these VO types yield a sequence id; any other object leaves seqId null, so the
			// parent path is written back unchanged.
			if(object instanceof ReceiveVO){
				seqId = ((ReceiveVO) object).getSeqId();
			}else if(object instanceof AssignVO){
				seqId = ((AssignVO) object).getSeqId();
			}else if(object instanceof ApprovalVO){
				seqId = ((ApprovalVO) object).getSeqId();
			}else if(object instanceof NotificationVO){
				seqId = ((NotificationVO) object).getSeqId();
			}else if(object instanceof ActivityVO){
				seqId = ((ActivityVO) object).getSeqId();
			}else if(object instanceof IfVO){
				seqId = ((IfVO) object).getSeqId();
			}else if(object instanceof ElseIfVO){
				seqId = ((ElseIfVO) object).getSeqId();
			}else if(object instanceof ElseVO){
				seqId = ((ElseVO) object).getSeqId();
			}else if(object instanceof WhileVO){
				seqId = ((WhileVO) object).getSeqId();
			}else if(object instanceof ForEachVO){
				seqId = ((ForEachVO) object).getSeqId();
			}else if(object instanceof DoWhileVO){
				seqId = ((DoWhileVO) object).getSeqId();
			}else if(object instanceof ParallelizeVO){
				seqId = ((ParallelizeVO) object).getSeqId();
			}else if(object instanceof SeriesVO){
				seqId = ((SeriesVO) object).getSeqId();
			}else if(object instanceof UserConfirmationVO){
				seqId = ((UserConfirmationVO) object).getSeqId();
			}else if(object instanceof JsonProcessorVO){
				seqId = ((JsonProcessorVO) object).getSeqId();
			}
			// Example: parent path "01" and sequence id "3" give "01_3"; with no parent the path
			// is just "3".
			if(seqId!=null){
				if (processId != null) {
					processId += "_" + seqId;
				} else {
					processId = seqId;
				}
			}
			if(sequenceMap.get(resumeIndex)==null){
				// An empty list is appended to, so the entry lands at position 0 whatever index
				// is; a non-empty list must already hold position index or set throws.
				if (list.size() > 0) {
					list.set(index, processId);
				} else {
					list.add(processId);
				}
				context.setAttribute("CURR_PROCESS", list);
			}else{
				// An empty resume list is stored back untouched.
				if (resumeList.size() > 0) {
					resumeList.set(resumeIndex, processId);
				}
				context.setAttribute("RESUME_PROCESS", resumeList);
			}
		}catch(Exception e){
			// Failures such as a missing SEQUENCE_MAP or an index outside a list are only printed,
			// and the caller carries on as if the path had been recorded.
			e.printStackTrace();
		}
	}
	/**
	 * This is a abstract method makes the concrete class implement a process method.
	 * 
	 */
	@Override
	public abstract Map<String, Object> process(Object object ,boolean isLooped,AppLogger workflowLogger,int index,int resumeIndex)
			throws AppException, BusinessException, IOException;
	/**
	 * This method is used to execute the list which contains either vo obj or vo activities.
	 * @param activityList
	 * @param isLooped
	 * @param workflowLogger
	 * @param index
	 * @param resumeIndex
	 * @return returnMap
	 * @throws AppException
	 * @throws BusinessException
	 * @throws IOException
	 */
	public Map<String, Object> executeTaskList(List<AppVO> activityList
			,boolean isLooped,AppLogger workflowLogger,int index,int resumeIndex) throws AppException, BusinessException, IOException {
		Map<String,Object> returnMap = null;//Return map Object
		ProcessorContract processor = null;//Processor COntract object
		boolean status = true;//Status
		boolean isPaused = false;//Process Paused or not
		String seqId = null;
		String currProcess =null;
		List<String> list =null;
		// Read before the try block, so a null or non-Integer EXEC_ID is thrown to the caller
		// rather than logged below.
		int executionId = (Integer) context.getAttribute("EXEC_ID");
		WorkflowStatusUpdater workflowStatusUpdater = null;
		String loopIndex = null;
		boolean resumePointReached = false;
		Map<Integer, String> sequenceMap = null;
		try{
			sequenceMap = new HashMap<Integer, String>();
			returnMap = new HashMap<String, Object>();
			// These defaults are returned when no processor runs, for example when every activity
			// is inactive.
			returnMap.put("status", false);
			returnMap.put("isPaused", false);
			workflowLogger.writeLine("ContextProcessor -- executeTaskList  -- Start");
			List<String> loopIndexList = (List<String>) getContext().getAttribute("LOOP_INDEX");
			// This nesting slot's loop index string, recorded with the COMPLETED status when a
			// paused wait step is resumed.
			loopIndex =loopIndexList.get(index);
			if(activityList!=null && activityList.size()>0){
				list = (List<String>)context.getAttribute("CURR_PROCESS");
				// The parent path for these children; each child's path is built from it.
				currProcess = list.get(index);
				for(Object object:activityList){
					// A stop check runs before each step: the key "WF_WORKFLOWS_<orgId>_<execId>"
					// in the shared stop list ends the walk and keeps the previous step's
					// returnMap.
					if(WfCoreConstants.STOPPED_EXECUTION_LIST.contains("WF_WORKFLOWS_"+getContext().getAttribute("ORG_ID").toString()+"_"+getContext().getAttribute("EXEC_ID").toString())){
						workflowLogger.writeLine("Terminated");
						break;
					}
					if(object instanceof ExitVO){
						workflowLogger.writeLine("Exit the Process");
						returnMap.put("status", false);
						break;
					}else{
						// Every entry that is not an ExitVO is cast to SequenceVO, so the list
						// must hold only those types; inactive entries are skipped without
						// running.
						if(!((SequenceVO)object).isActive()){
							workflowLogger.writeLine("Activity "+((SequenceVO)object).getName()+" is inactive");
							continue;
						}
					}
					sequenceMap = (Map<Integer, String>) getContext().getAttribute("SEQUENCE_MAP");
					// Resume mode compares the paused step's path (seqId) with this child's path.
					// The child either finished before the pause and is skipped, or it is the
					// paused step, or it contains the paused step.
					if(sequenceMap.get(resumeIndex)!=null){
						// Appends this child's sequence id to the resume path so the two paths can
						// be compared.
						setCurrentProcess(object, index, resumeIndex);
						List<String> resumeList = (List<String>)context.getAttribute("RESUME_PROCESS");
						currProcess = resumeList.get(resumeIndex);
						seqId = sequenceMap.get(resumeIndex);
						workflowLogger.writeDeepLog("currProcess from executeTaskList"+currProcess);
						workflowLogger.writeDeepLog("seqId from executeTaskList "+seqId);
						// The paused step is this one, or lies inside it; "01_1" is not "01_10".
						if(seqId.equals(currProcess) || seqId.startsWith(currProcess + "_")){
							System.out.println(StringUtils.countMatches(seqId, "S"));
							resumePointReached = true;
							// Drops the child's segment again, leaving the resume path at the
							// parent for the child's own processor or the next sibling.
							currProcess = currProcess.substring(0, currProcess.lastIndexOf("_"));
							resumeList.set(resumeIndex,currProcess);
							// A wait step that was the pause point is not rerun. It is marked
							// COMPLETED and its SEQUENCE_MAP entry is cleared so later steps run
							// normally, then the walk moves on with status true.
							if(object instanceof UserConfirmationVO || object instanceof ApprovalVO || object instanceof ReceiveVO){
								workflowStatusUpdater = new WorkflowStatusUpdater(context);
								workflowStatusUpdater.updateStatus(executionId, seqId, loopIndex, "COMPLETED", workflowLogger);
								workflowLogger.writeDeepLog("UserConfirmationVO or ApprovalVO activity --updateStatus -- COMPLETED");
								sequenceMap.put(resumeIndex, null);
								returnMap.put("status", true);
								continue;
							}
						}else{
							// The child lies off the paused path, so it ran before the pause; the
							// parent path is restored and, with resumePointReached still false,
							// the child is skipped.
							currProcess = currProcess.substring(0, currProcess.lastIndexOf("_"));
							resumeList.set(resumeIndex, currProcess);
							getContext().setAttribute("RESUME_PROCESS", resumeList);
						}
					}else{
						resumePointReached = true;
					}
					// Once set, resumePointReached stays true for the rest of the list, so every
					// later sibling runs.
					if(!resumePointReached){
						continue;
					}
					if(sequenceMap.get(resumeIndex)==null){
						// Resets this slot to the parent path before the child's processor appends
						// its own id, so siblings become "01_2" and "01_3" rather than "01_2_3".
						list.set(index, currProcess);
						context.setAttribute("CURR_PROCESS", list);
					}
					processor = ProcessorFactory.getProcessor(object, context, workflowLogger);//Call the ProcessorFactory and get the diff kind of objects.
					// The child gets the same nesting and resume slots; containers such as
					// DoWhileProcessor call back into executeTaskList for their own children.
					returnMap = processor.process(object, isLooped, workflowLogger,index,resumeIndex);
					workflowLogger.writeDeepLog("ReturnMap from 'executeTaskList' Method of ContextProcessor: "+returnMap);
					// Wait steps pause the run once their processor returns: isPaused is set, no
					// later sibling runs, and status is whatever the processor reported.
					if(object instanceof UserConfirmationVO){
						System.out.println("Waiting for User Confirmation ");
						workflowLogger.writeLine("Waiting for User Confirmation ");
						isPaused = true;
						returnMap.put("isPaused", isPaused);
						break;
					}else if(object instanceof ApprovalVO){
						System.out.println("Waiting for Approval");
						workflowLogger.writeLine("Waiting for Approval");
						isPaused = true;
						returnMap.put("isPaused", isPaused);
						break;
					}else if(object instanceof ReceiveVO){
						System.out.println("Waiting for Receive");
						workflowLogger.writeLine("Waiting for Receive");
						isPaused = true;
						returnMap.put("isPaused", isPaused);
						break;
					}
					// Any other child that reports failure or a pause also ends the walk.
					if((returnMap != null && !(Boolean) returnMap.get("status")) ||(returnMap != null && returnMap.containsKey("isPaused") 
							&& (Boolean) returnMap.get("isPaused"))){
						break;
					}
				}
				workflowLogger.writeLine("ContextProcessor -- executeTaskList  -- End");
				return returnMap;
			}else{
				workflowLogger.writeLine("No activity defined for the process");
				// A null or empty list counts as success.
				returnMap.put("status", true);
				workflowLogger.writeLine("ContextProcessor -- executeTaskList  -- End");
				return returnMap;
			}
		}catch(Exception exception){
			// Errors are written to the workflow log as HTML-formatted lines. The map is returned
			// as it stood, with either its default status false or the last child's result.
			exception.printStackTrace();
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + exception.getMessage() + " </font>");
		}
		return returnMap;
	}
	/**
	 * Saves the context and all its attributes to
	 * <NODE_INSTALL_PATH>/workflow/context/<orgId>_<execId>_context.ser, overwriting an earlier
	 * file for the same run. It returns false only when the file cannot be opened; errors from
	 * SerializationUtils are unchecked and propagate.
	 */
	public boolean writeContextFile(){
		FileOutputStream fos = null;//File Output Stream
		String filePath= "";//File Path
		File file = null;
		int execId = 0;//Execution Id
		int orgId = 0;// Orgnaizaton id
		try{
			filePath = BaseConstants.NODE_INSTALL_PATH+"/"+"workflow"+"/"+"context";
			file = new File(filePath);
			if(!file.exists()){
				// The result of mkdirs is not checked; if it fails, the failure shows up as
				// FileNotFoundException when the file is opened.
				file.mkdirs();
			}
			execId = (Integer)context.getAttribute("EXEC_ID");
			orgId = (Integer)context.getAttribute("ORG_ID");
			fos = new FileOutputStream(filePath+"/"+orgId+"_"+execId+"_context.ser");
			SerializationUtils.serialize(context,fos);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					// The stream is closed in finally either way; a close failure is only printed
					// and the method still returns true.
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}


}
