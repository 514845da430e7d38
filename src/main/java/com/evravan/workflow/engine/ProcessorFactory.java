package com.evravan.workflow.engine;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.contract.ProcessorContract;

import java.io.IOException;
import java.util.Map;

public class ProcessorFactory {

	/**
	 * <p>Function to identify the actual ActivityImplementationClass
	 * for the activityVO file </p>
	 * @param activityObject
	 * 		Instance of VO Class
	 * @param context
	 * @param workflowLogger
	 * @return ProcessorContract
	 * 		holds the ActivityImplementation Instance
	 * @throws IOException
	 */
	public static ProcessorContract getProcessor(Object activityObject, ContextContract context,AppLogger workflowLogger) throws IOException {
		String processImplClassName = null;
		//Getting lock
		synchronized (activityObject) {
			try {
				//Getting the implementation class path
				processImplClassName = getImplementationClassPath(activityObject, context, workflowLogger);
				if (processImplClassName != null && !"".equals(processImplClassName)) {
					return (ProcessorContract) Class.forName(processImplClassName)
							.getConstructor(ContextContract.class).newInstance(context);
				} else {
					return null;
				}
			} catch (Exception e) {
				workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
				workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");
			} 
			return null;
		}
	}

	
	
	/**
	 * <p>This function looks up the implementation class name for the VO instance
	 * in the context's IMPL_CLASS_NAME map </p>
	 * 
	 * @param activityObject
	 * 			Instance of VO file class
	 * @param context
	 * @param workflowLogger
	 * @return String
	 * 		holds the name of the ActivityImplComponent Class
	 * @throws AppException 
	 * @throws IOException 
	 */
	public static String getImplementationClassPath(Object activityObject, ContextContract context,AppLogger workflowLogger) throws AppException, IOException {
		String processImplClassName = null;
		Map<String, String> classNameMap = null;
		String processImplKey = null;
		try {
			//Deriving the simple class name from the object's default toString
			processImplKey = activityObject.toString();
			
			processImplKey = processImplKey.substring(processImplKey.lastIndexOf(".") + 1, processImplKey.indexOf("@"));
			classNameMap = (Map<String, String>) context.getAttribute("IMPL_CLASS_NAME");
			processImplClassName = classNameMap.get(processImplKey);
		} 
		catch (Exception e) {
			workflowLogger.writeLine("<font color='red'> *********************EXCEPTION*************** </font>");
			workflowLogger.writeLine("<font color='red'> ERROR MESSAGE : " + e.getMessage() + " </font>");
			throw new AppException("getImplementationClassPath", "ProcessorFactory",e.getMessage(), e);
		} 
		return processImplClassName;
	}
}
