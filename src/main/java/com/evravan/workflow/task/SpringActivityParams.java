/*
 * Returns the input and output parameter structures of an activity bean, which is found by id
 * through NodeContext for the given organisation, application and user.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.node.NodeContext;
import com.evravan.core.vo.ParameterVO;
import com.evravan.workflow.contract.SpringActivityContract;
import com.evravan.workflow.contract.SpringActivityParamsContract;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpringActivityParams implements SpringActivityParamsContract 
{
	@Override
	public Map<String, Map<String, ParameterVO>> getParamStruture(String beanId, int orgId, String appShortCode, int userId) throws AppException
	{
		SpringActivityContract springActivityContract = null;
		Map<String, Map<String, ParameterVO>> paramStructureMap = null;
		
		try
		{
			// A LinkedHashMap keeps "inputMap" ahead of "outputMap" when iterated.
			paramStructureMap = new LinkedHashMap<>();
			springActivityContract = (SpringActivityContract) NodeContext.getContext(orgId, appShortCode, userId, beanId);

			paramStructureMap.put("inputMap", springActivityContract.getInputParamStructure(orgId));
			paramStructureMap.put("outputMap", springActivityContract.getOutputParamStructure(orgId));
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// Any failure, including a bean that is not a SpringActivityContract, is wrapped in
			// AppException with the class and method name.
			throw new AppException(this.getClass().getName(), "getParamStruture", exception.getMessage(), exception);
		}
		
		return paramStructureMap;
	}
}
