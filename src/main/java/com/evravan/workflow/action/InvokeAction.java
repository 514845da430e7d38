/*
 * Calls a method named by a dotted class-and-method string on a new instance of that class. The
 * String arguments come from the action's parameter map. Values beginning with "@" are replaced by
 * workflow variable values from the context's VARIABLES attribute. The returned map carries only a
 * status flag and, on failure, an error marker.
 */
package com.evravan.workflow.action;

import com.evravan.appplatform.logs.AppLogger;
import com.evravan.workflow.contract.ActionContract;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.vo.ActionVO;
import com.evravan.workflow.vo.VariableVO;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;

/**
 * InvokeAction : To define how to do InvokeAction
 * 
 * 
 */
public class InvokeAction implements ActionContract {
	/**
	 * Calls a no-argument or all-String method named in the action object. Returns status true, or
	 * status false and objetStatus "ERROR" when the class, the method or the call fails.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> doAction(ContextContract context, ActionVO actionVO, AppLogger workflowLogger, int index,
			String activityExecutionId) {
		// The immutable Map.of seed is wrapped in a mutable HashMap so the catch block can
		// overwrite status and add objetStatus.
		Map<String, Object> returnMap = new HashMap<>(Map.of("status", true));

		String object = actionVO.getObject();
		String className = null;
		String methodName = null;
		Class<?>[] paramTypes = null;
		Object[] args = null;
		List<String> params = null;
		List<Class<String>> classList = null;
		Object clzObj = null;
		String param = null;
		Map<String, String> paramMap = actionVO.getMethodParamMap();
		Map<String, VariableVO> variableMap = null;

		variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");

		// An object without a dot skips the call and the method answers status true. For example,
		// "com.x.Report.run" splits at the last dot into class "com.x.Report" and method "run".
		if (object.indexOf(".") != -1) {
			className = object.substring(0, object.lastIndexOf("."));
			methodName = object.substring(object.lastIndexOf(".") + 1);
			try {
				// newInstance needs an accessible no-argument constructor; without one, the
				// failure arrives as InstantiationException or IllegalAccessException, both
				// handled below.
				clzObj = Class.forName(className).newInstance();
				if (paramMap != null) {
					params = new LinkedList<String>(paramMap.values());
					classList = new ArrayList<Class<String>>();
					// Arguments follow the map's value iteration order and are each typed String.
					// A value such as "@total" is looked up by that whole string in the variable
					// map and replaced in place by its value's toString, so list size and
					// positions stay unchanged.
					for (int i = 0; i < params.size(); i++) {
						classList.add(String.class);
						if (params.get(i).startsWith("@")) {
							param = variableMap.get(params.get(i)).getValue().toString();
							params.remove(i);
							params.add(i, param);
						}
					}
					// With an empty parameter map, or none at all, args and paramTypes stay null
					// and invokeExactMethod calls the no-argument method.
					if (params.size() > 0) {
						args = params.toArray(new Object[params.size()]);
						paramTypes = new Class[classList.size()];
						classList.toArray(paramTypes);
					}
				}
				MethodUtils.invokeExactMethod(clzObj, methodName, args, paramTypes);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException
					| InvocationTargetException e) {
				// Only these checked exceptions are caught; an unchecked one, such as a failure
				// while reading a variable, propagates out of doAction.
				e.printStackTrace();
				returnMap.put("status", false);
				returnMap.put("objetStatus", "ERROR");
			}
		}
		return returnMap;
	}

}
