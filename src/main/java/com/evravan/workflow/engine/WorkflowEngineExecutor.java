/*
 * Runs a stored workflow through WorkflowEngine on behalf of the generic Executable interface. The
 * fields store the caller context: user, organisation, calling execution and the resolved workflow
 * id. executeAsAsync and executeAsSync turn incoming ParameterVO entries into the engine's input
 * map and call startProcess with the async flag false or true. The two structure methods build
 * parameter descriptors from the process variable map, and getStatus reads a stored execution row
 * through WorkflowExecutionDAO. Each call builds a new WorkflowEngine or DAO, so no engine state
 * is kept between calls.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.core.contract.Executable;
import com.evravan.core.vo.JobExecutionStatusVO;
import com.evravan.core.vo.ParameterVO;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.contract.WorkflowEngineContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.entity.WorkflowExecutionEO;
import com.evravan.workflow.enumeration.VariableTypeEnum;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.VariableVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Session;

/**
 * Executable adapter over WorkflowEngine. The fields are filled by initialize and read by the
 * other methods, so initialize must run first. Both overloads set executableId, which every
 * engine call here reads; the name overload looks it up by name (and sprint, when given).
 */
public class WorkflowEngineExecutor
  implements Executable
{
  private int userId;
  private int executableId;
  private int callerExecutionId;
  private String callerObjectType;
  /**
   * Read by executeAsAsync, getOutputParamStructure and getStatus; getInputParamStructure and
   * executeAsSync take an orgId argument instead and ignore this field.
   */
  private int orgId;
  private String sprintName;
  private String executableName;
  
  public boolean initialize(int userId, int executableId, int callerExecutionId, String callerObjectType, int orgId, String sprintName)
    throws AppException
  {
    this.userId = userId;
    this.executableId = executableId;
    this.callerExecutionId = callerExecutionId;
    this.callerObjectType = callerObjectType;
    this.orgId = orgId;
    this.sprintName = sprintName;
    
    return true;
  }
  
  public boolean initialize(int userId, String executableName, int callerExecutionId, String callerObjectType, int orgId, String sprintName)
    throws AppException
  {
    this.userId = userId;
    this.executableName = executableName;
    // A null sprintName selects the two-argument fetch; any non-null value, even an empty one,
    // selects the sprint-specific fetch.
    this.executableId = (sprintName == null ? new Workflow().fetch(executableName, orgId)
      : new Workflow().fetch(executableName, orgId, sprintName)).getWorkflowId();
    this.callerExecutionId = callerExecutionId;
    this.callerObjectType = callerObjectType;
    this.orgId = orgId;
    this.sprintName = sprintName;
    
    return true;
  }
  
  public int executeAsAsync(LinkedHashMap<String, ParameterVO> inputParameterMap)
    throws AppException
  {
    WorkflowEngineContract workflowExecutionContract = null;
    HashMap<String, Object> processInputParamMap = null;
    Map<String, Object> returnMap = null;
    int executionId = 0;
    UserProfileVO userProfileVO = null;
    try
    {
      workflowExecutionContract = new WorkflowEngine();
      processInputParamMap = new HashMap<>();
      // The caller's map keys are ignored. Entries are re-keyed by getParameterName, which keeps
      // any '@'; the engine drops it before looking the variable up. A repeated name keeps the
      // last entry.
      for (ParameterVO parameterVO : inputParameterMap.values()) {
        processInputParamMap.put(parameterVO.getParameterName(), parameterVO);
      }
      userProfileVO = new UserProfileVO();
      userProfileVO.setUserId(this.userId);
      userProfileVO.setOrgId(this.orgId);
      // The third argument is false here and true in executeAsSync, which is the only difference
      // between the two engine calls.
      returnMap = workflowExecutionContract.startProcess(this.executableId, processInputParamMap, false, this.callerExecutionId, this.callerObjectType, userProfileVO);
      // If the engine's map has no "executionId" entry, unboxing the null throws
      // NullPointerException, which the catch below wraps like any other failure.
      executionId = (Integer)returnMap.get("executionId");
      
      return executionId;
    }
    catch (Exception exception)
    {
      // Every exception, including an AppException already raised by the engine, is wrapped again
      // with this class and method name and the cause's message.
      throw new AppException("WorkflowEngineExecutor", "executeAsAsync", exception.getMessage(), exception);
    }
  }
  
  /**
   * Reads the process with the orgId passed in, not the one stored by initialize, although
   * executableId still comes from initialize.
   */
  public LinkedHashMap<String, ParameterVO> getInputParamStructure(int orgId)
    throws AppException
  {
    ProcessVO processVO = null;
    VariableVO variableVO = null;
    ParameterVO parameterVO = null;
    WorkflowEngineContract workflowExecutionContract = null;
    LinkedHashMap<String, ParameterVO> inputParamStructureMap = null;
    String displayName = null;
    try
    {
      workflowExecutionContract = new WorkflowEngine();
      
      processVO = workflowExecutionContract.getProcessObject(this.executableId, orgId);
      // When the process has no variable map the method returns null rather than an empty map, so
      // callers must check for null.
      if (processVO.getVariableMap() != null)
      {
        inputParamStructureMap = new LinkedHashMap<>();
        
        Iterator<Map.Entry<String, VariableVO>> iterator = processVO.getVariableMap().entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry<String, VariableVO> mapEntry = iterator.next();
          // Looking the key up again returns the same VariableVO as mapEntry.getValue().
          variableVO = processVO.getVariableMap().get(mapEntry.getKey());
          // Only parameter variables whose type string equals IN are kept; a null type throws and
          // ends up wrapped as an AppException.
          if ((variableVO.isParameter()) && 
            (variableVO.getType().equals(VariableTypeEnum.IN.toString())))
          {
            parameterVO = new ParameterVO();
            parameterVO.setParameterName(variableVO.getVariableName());
            
            // Keep only the part after the last '#' and drop '@' markers
            displayName = variableVO.getDisplayName();
            // Example: "Group#Sub#@Start Date" has its last '#' before "@Start Date", giving
            // "Start Date". With no '#', lastIndexOf returns -1 and substring(0) keeps the whole
            // name.
            displayName = displayName.substring(displayName.lastIndexOf("#") + 1).replace("@", "");
            parameterVO.setParameterDisplayName(displayName);
            
            parameterVO.setDisplayStructure(variableVO.getDisplayStructure());
            parameterVO.setParameterIndex(variableVO.getParameterIndex());
            parameterVO.setDataType(variableVO.getDataType());
            parameterVO.setValueSetName(variableVO.getValueSetName());
            // Input descriptors carry the variable's current value and its label as defaults;
            // output descriptors do not.
            parameterVO.setParameterValue(variableVO.getValue());
            parameterVO.setParameterValueLabel(variableVO.getParameterValueLabel());
            // The boolean flag is turned into the "Y"/"N" string that ParameterVO stores.
            if (variableVO.isMandatory()) {
              parameterVO.setIsMandatory("Y");
            } else {
              parameterVO.setIsMandatory("N");
            }
            // The map key has '@' removed while parameterName keeps it. For example, "@amount" is
            // stored under "amount" with parameterName "@amount". Names that differ only by '@'
            // share one key, and the later one wins. Entries keep the variable map's iteration
            // order.
            inputParamStructureMap.put(variableVO.getVariableName().replace("@", ""), parameterVO);
          }
        }
      }
      return inputParamStructureMap;
    }
    catch (Exception exception)
    {
      throw new AppException("WorkflowEngineExecutor", "getInputParamStructure", exception.getMessage(), exception);
    }
  }
  
  public LinkedHashMap<String, ParameterVO> getOutputParamStructure()
    throws AppException
  {
    ProcessVO processVO = null;
    VariableVO variableVO = null;
    ParameterVO parameterVO = null;
    WorkflowEngineContract workflowExecutionContract = null;
    LinkedHashMap<String, ParameterVO> outputParamStructureMap = null;
    String displayName = null;
    try
    {
      workflowExecutionContract = new WorkflowEngine();
      
      // Unlike the input version, this reads the process with the orgId stored by initialize.
      processVO = workflowExecutionContract.getProcessObject(this.executableId, this.orgId);
      if (processVO.getVariableMap() != null)
      {
        outputParamStructureMap = new LinkedHashMap<>();
        
        Iterator<Map.Entry<String, VariableVO>> iterator = processVO.getVariableMap().entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry<String, VariableVO> mapEntry = iterator.next();
          variableVO = processVO.getVariableMap().get(mapEntry.getKey());
          // Same filter as the input structure, but it keeps variables of type OUT.
          if ((variableVO.isParameter()) && 
            (variableVO.getType().equals(VariableTypeEnum.OUT.toString())))
          {
            parameterVO = new ParameterVO();
            parameterVO.setParameterName(variableVO.getVariableName());
            
            // Keep only the part after the last '#' and drop '@' markers
            displayName = variableVO.getDisplayName();
            displayName = displayName.substring(displayName.lastIndexOf("#") + 1).replace("@", "");
            parameterVO.setParameterDisplayName(displayName);
            
            parameterVO.setDisplayStructure(variableVO.getDisplayStructure());
            parameterVO.setParameterIndex(variableVO.getParameterIndex());
            parameterVO.setDataType(variableVO.getDataType());
            parameterVO.setValueSetName(variableVO.getValueSetName());
            if (variableVO.isMandatory()) {
              parameterVO.setIsMandatory("Y");
            } else {
              parameterVO.setIsMandatory("N");
            }
            // Keyed the same way as the input structure, with '@' removed from the variable name.
            outputParamStructureMap.put(variableVO.getVariableName().replace("@", ""), parameterVO);
          }
        }
      }
      return outputParamStructureMap;
    }
    catch (Exception exception)
    {
      throw new AppException("WorkflowEngineExecutor", "getOutputParamStructure", exception.getMessage(), exception);
    }
  }
  
  public boolean initialize(Session session, int userId, int executableId, int callerExecutionId, String callerObjectType, int orgId, String sprintName)
    throws AppException
  {
    return false;
  }
  
  public boolean initialize(Session session, int userId, String executableName, int callerExecutionId, String callerObjectType, int orgId, String sprintName)
    throws AppException
  {
    return false;
  }
  
  public LinkedHashMap<String, ParameterVO> executeAsSync(LinkedHashMap<String, ParameterVO> inputParamMap, int orgId)
    throws AppException
  {
    WorkflowEngineContract workflowExecutionContract = null;
    HashMap<String, Object> processInputParamMap = null;
    LinkedHashMap<String, ParameterVO> processOutputParamMap = null;
    ParameterVO returnParameterVO = null;
    Map<String, Object> returnMap = null;
    UserProfileVO userProfileVO = null;
    String key = null;
    Object value = null;
    try
    {
      workflowExecutionContract = new WorkflowEngine();
      processInputParamMap = new HashMap<>();
      processOutputParamMap = new LinkedHashMap<>();
      
      // Re-keys entries by parameter name exactly as executeAsAsync does, so the caller's map keys
      // are discarded.
      for (ParameterVO parameterVO : inputParamMap.values()) {
        processInputParamMap.put(parameterVO.getParameterName(), parameterVO);
      }
      userProfileVO = new UserProfileVO();
      userProfileVO.setUserId(this.userId);
      // The user profile takes the orgId argument, while the workflow id still comes from
      // initialize.
      userProfileVO.setOrgId(orgId);
      returnMap = workflowExecutionContract.startProcess(this.executableId, processInputParamMap, true, this.callerExecutionId, this.callerObjectType, userProfileVO);
      
      // Each returned key becomes a ParameterVO holding only the value. Name, type and other
      // descriptor fields stay unset, and entries follow the iteration order of the engine's
      // returned map.
      for (Map.Entry<String, Object> returnMapEntry : returnMap.entrySet())
      {
        key = returnMapEntry.getKey();
        value = returnMapEntry.getValue();
        
        returnParameterVO = new ParameterVO();
        returnParameterVO.setParameterValue(value);
        
        processOutputParamMap.put(key, returnParameterVO);
      }
    }
    catch (Exception exception)
    {
      throw new AppException("ProcessFlowEngineExecutor", "executeAsSync", exception.getMessage(), exception);
    }
    // Returned after the try, so a failure never yields a partial map; it is always thrown as an
    // AppException.
    return processOutputParamMap;
  }
  
  public JobExecutionStatusVO getStatus(int executionId)
    throws AppException
  {
    WorkflowExecutionDAO workflowExecutionDAO = null;
    WorkflowExecutionEO workflowExecutionEO = null;
    JobExecutionStatusVO jobExecutionStatusVO = null;
    try
    {
      jobExecutionStatusVO = new JobExecutionStatusVO();
      
      workflowExecutionDAO = new WorkflowExecutionDAO();
      // The row is looked up by execution id together with the stored orgId. A null result makes
      // the getters below throw, and the catch wraps that failure.
      workflowExecutionEO = workflowExecutionDAO.fetch(executionId, this.orgId);
      
      // The id echoed back is the argument, not a value read from the stored row.
      jobExecutionStatusVO.setJobExecutionId(executionId);
      jobExecutionStatusVO.setProgressStatus(workflowExecutionEO.getStatus());
      jobExecutionStatusVO.setStartTime(workflowExecutionEO.getStartTime());
      jobExecutionStatusVO.setEndTime(workflowExecutionEO.getEndTime());
    }
    catch (Exception exception)
    {
      throw new AppException("WorkFlowEngineExecutor", "executeAsSync", exception.getMessage(), exception);
    }
    return jobExecutionStatusVO;
  }
  
  public JobExecutionStatusVO getStatus(String key)
    throws AppException
  {
    return null;
  }
}
