/*
 * Plain holder of one node's identity and settings with no checks; the generic entity2..entity5
 * slots mean only what the code that fills and reads them assigns.
 */
package com.evravan.appplatform.vo;

/**
 * Descriptor of a cluster node; entity2..entity5 carry the file-store directory, SSH user, encrypted SSH password and SSH port.
 */
public class PfmNodeInfoVO {

	private String GUID;

	private String hostName;

	private String nodeType;

	private String entity2;

	private String entity3;

	/**
	 * StringEncrypter.decrypt(String) turns such Base64 text back into plain text using the
	 * encryption.key setting.
	 */
	private String entity4;

	/**
	 * Held as a String, so a caller needing a number has to parse it.
	 */
	private String entity5;

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getEntity2() {
		return entity2;
	}

	public void setEntity2(String entity2) {
		this.entity2 = entity2;
	}

	public String getEntity3() {
		return entity3;
	}

	public void setEntity3(String entity3) {
		this.entity3 = entity3;
	}

	public String getEntity4() {
		return entity4;
	}

	public void setEntity4(String entity4) {
		this.entity4 = entity4;
	}

	public String getEntity5() {
		return entity5;
	}

	public void setEntity5(String entity5) {
		this.entity5 = entity5;
	}
}
