/*
 * Handles a timer activity without waiting or scheduling anything: it reports status true and,
 * outside loops, records the activity's position through setCurrentProcess.
 */
package com.evravan.workflow.engine;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ContextContract;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TimerTaskProcessor extends ContextProcessor
{

	public TimerTaskProcessor (ContextContract context)
	{
		super (context);
	}

	@Override
	public Map<String, Object> process (Object object,
			boolean isLooped,
			AppLogger workflowLogger,
			int index,int resumeIndex)
			throws IOException
	{
		Map<String, Object> returnMap = null;
		try
		{
			returnMap = new HashMap<> ();
			returnMap.put ("status", true);
			// If setCurrentProcess fails, the error is logged and the map, which already holds
			// status true, is returned anyway; no isPaused entry is ever set.
			if (!isLooped)
				setCurrentProcess (object, index,resumeIndex);
		}
		catch (Exception exception)
		{
			exception.printStackTrace ();
			workflowLogger.writeLine (
					"<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine ("<font color='red'> ERROR MESSAGE : "
					+ exception.getMessage () + " </font>");
		}
		return returnMap;
	}
}
