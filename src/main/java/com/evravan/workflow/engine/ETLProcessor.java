package com.evravan.workflow.engine;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ContextContract;

import java.util.HashMap;
import java.util.Map;

/**
 * ETLProcessor Class which extends ContextProcessor. It is used to support etl loads.
 */
public class ETLProcessor extends ContextProcessor {
	/**
	 * Constructor for ETLProcessorClass.
	 * @param context
	 */
	public ETLProcessor(ContextContract context) {
		super(context);
	}
	/**
	 * This method records the current process (unless looped) and reports a successful status.
	 * @param object
	 * @param isLooped
	 * @param workflowLogger
	 * @param index
	 * @param resumeIndex
	 * @return returnMap
	 */
	@Override
	public Map<String, Object> process(Object object ,boolean isLooped,AppLogger workflowLogger,int index,int resumeIndex) {
		Map<String,Object> returnMap = null;//Return map object
		try{
			returnMap = new HashMap<String, Object>();
			if(!isLooped){
				setCurrentProcess(object, index, resumeIndex);	
			}
			returnMap.put("status", true);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return returnMap;
	}
}
