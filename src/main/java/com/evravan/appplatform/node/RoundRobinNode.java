package com.evravan.appplatform.node;

import java.util.List;

import com.evravan.appplatform.vo.PfmNodeInfoVO;

/**
 * The nodes that serve one application of one organisation.
 */
public class RoundRobinNode {

	private final List<PfmNodeInfoVO> nodeList;

	public RoundRobinNode(List<PfmNodeInfoVO> nodeList) {
		this.nodeList = nodeList;
	}

	public List<PfmNodeInfoVO> getNodeList() {
		return nodeList;
	}
}
