package com.evravan.appplatform.node;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.evravan.appplatform.handler.PfmNodeInfoHandler;
import com.evravan.base.constants.BaseConstants;

/**
 * The node groups of the platform, keyed "<orgId>_<appShortCode>": this node serves every
 * application and organisation named in the settings (node.apps, node.orgs).
 */
public class NodeManager {

	public static Map<String, RoundRobinNode> getNodeMembers() {
		Properties settings = BaseConstants.APPPLATFORM_PROPERTIES;
		RoundRobinNode thisNode = new RoundRobinNode(
				Collections.singletonList(new PfmNodeInfoHandler().getNodeInfo(BaseConstants.NODE_ID)));
		Map<String, RoundRobinNode> members = new HashMap<String, RoundRobinNode>();
		for (String orgId : settings.getProperty("node.orgs").split(",")) {
			for (String appShortCode : settings.getProperty("node.apps").split(",")) {
				members.put(orgId.trim() + "_" + appShortCode.trim(), thisNode);
			}
		}
		return members;
	}
}
