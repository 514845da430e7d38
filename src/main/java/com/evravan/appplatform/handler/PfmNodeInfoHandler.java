package com.evravan.appplatform.handler;

import java.io.File;
import java.util.Properties;

import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.constants.BaseConstants;

/**
 * Describes a node of the platform by its id; this node is the only one, described by the settings.
 */
public class PfmNodeInfoHandler {

	public PfmNodeInfoVO getNodeInfo(String nodeId) {
		if (nodeId == null || !nodeId.equals(BaseConstants.NODE_ID)) {
			return null;
		}
		Properties settings = BaseConstants.APPPLATFORM_PROPERTIES;
		PfmNodeInfoVO node = new PfmNodeInfoVO();
		node.setGUID(BaseConstants.NODE_ID);
		node.setNodeType(settings.getProperty("node_type"));
		node.setHostName(settings.getProperty("node.host"));
		node.setEntity2(new File(settings.getProperty("fileservice.root")).getAbsolutePath());
		node.setEntity3(settings.getProperty("sftp.user"));
		node.setEntity4(settings.getProperty("sftp.password"));
		node.setEntity5(settings.getProperty("sftp.port"));
		return node;
	}
}
