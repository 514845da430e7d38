/*
 * Restores a workflow execution context stored as a Java-serialized file, read through the org's
 * file configuration service. Any failure is printed and null is returned, so callers must check
 * for null.
 */
package com.evravan.workflow.business;

import com.evravan.appplatform.node.NodeContext;
import com.evravan.base.fileserver.service.IConfigurationService;
import com.evravan.core.vo.UserProfileVO;
import com.evravan.workflow.contract.ContextContract;

import org.apache.commons.lang.SerializationUtils;

public final class WorkFlowContextUtil {
	public ContextContract getContextFromFile(int executionId,UserProfileVO userProfileVO) {
		ContextContract context = null;
		String filePath = "";
		byte[] fileContent = null;
		try {
			// Example: org 7 and execution 42 give workflow/context/7_42_context.ser.
			filePath = new StringBuilder("workflow/context/").append(userProfileVO.getOrgId()).append("_")
					.append(executionId).append("_context.ser").toString();
			IConfigurationService service=(IConfigurationService)NodeContext.getContext(userProfileVO.getOrgId(), "file", userProfileVO.getUserId(), "configuration");
			fileContent=service.readFile(filePath);
			context = (ContextContract) SerializationUtils.deserialize(fileContent);
			System.out.println("Retrieved the context file");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context;
	}

}
