/*
 * Collects one loaderId to dataFlowId pair from each subprocess activity whose input parameter map
 * is non-empty, descending into the activity lists of if-blocks. getDataFlows walks the top-level
 * list and getProcess dispatches each item. Pairs gather in one insertion-ordered map kept on the
 * instance, and activities of other types add nothing.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.vo.AppVO;
import com.evravan.workflow.enumeration.ActivityTypeEnum;
import com.evravan.workflow.vo.ActivityVO;
import com.evravan.workflow.vo.IfVO;
import com.evravan.workflow.vo.ProcessVO;
import com.evravan.workflow.vo.SubProcessVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowParamGenerator {

    private ProcessVO processVO;
    private Map<String, String> inputParamMap = null;
    private Map<String, Object> inputParams = new LinkedHashMap<>();

    public ProcessVO getProcessVO() {
        return processVO;
    }

    public void setProcessVO(ProcessVO processVO) {
        this.processVO = processVO;
    }

    /**
     * Reads the process set with setProcessVO or, when none is set, the saved workflow named
     * fileName (organisation 1). Results accumulate across calls and keep insertion order.
     */
    public Map<String, Object> getDataFlows(String fileName) throws Exception {
        if (processVO == null) {
            setProcessVO(new WorkflowEngine().getProcessObject(fileName, 1));
        }
        List<AppVO> activityList = processVO.getActivityList();
        for (Object object : activityList) {

            getProcess(object);
        }
        System.out.println(inputParams);
        return inputParams;
    }

    public void getProcess(Object object) {
        // Locks each activity while it is read; an if-block's nested activities are locked in turn
        // inside the outer lock.
        synchronized (object) {
            if (object instanceof ActivityVO) {
                getActivityProcess(object);
            } else if (object instanceof IfVO) {
                getIfProcess(object);
            }
        }

    }

    public void getActivityProcess(Object object) {
        ActivityVO activityVO = (ActivityVO) object;
        // The type is compared as text with SUBPROCESS's toString value, and the subprocess input
        // map is copied before its two values are read.
        if (activityVO.getType().equals(ActivityTypeEnum.SUBPROCESS.toString())) {
            SubProcessVO subProcessVO = activityVO.getSubProcessVO();
            if (subProcessVO.getInputParamMap() != null && subProcessVO.getInputParamMap().size() > 0) {
                inputParamMap = new HashMap<>();
                Iterator<Map.Entry<String, String>> itr = subProcessVO.getInputParamMap().entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> ent = itr.next();
                    inputParamMap.put(ent.getKey(), ent.getValue());
                }
                // A repeated loaderId replaces its value but keeps its first position, and a
                // missing loaderId is stored under a null key. For example, loaderId L1 with
                // dataFlowId D1, then L1 with D2, leaves {L1=D2}.
                inputParams.put(inputParamMap.get("loaderId"), inputParamMap.get("dataFlowId"));
            }
        }
    }

    public void getIfProcess(Object object) {
        IfVO ifVO = (IfVO) object;
        for (Object ob : ifVO.getActivityList()) {
            getProcess(ob);
        }

    }

    /** Prints the pairs of the saved workflow named by the first argument (default Link_Process). */
    public static void main(String[] args) throws Exception {
        WorkflowParamGenerator workflowParamGenerator = new WorkflowParamGenerator();
        workflowParamGenerator.getDataFlows(args.length > 0 ? args[0] : "Link_Process");
    }
}
