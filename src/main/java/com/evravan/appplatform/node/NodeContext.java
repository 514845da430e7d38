/*
 * Gives out one lazily created instance per "<appShortCode>.<beanId>" key, cached in a static map
 * for as long as the class is loaded. On a first request the class name is looked up across the
 * node-beans.properties resources, created through its no-argument constructor and stored. Later
 * requests return that same object. orgId, userId, the node and the caller execution id play no
 * part in the lookup.
 */
package com.evravan.appplatform.node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.handler.PfmNodeInfoHandler;
import com.evravan.appplatform.vo.PfmNodeInfoVO;
import com.evravan.base.constants.BaseConstants;

/**
 * The beans of the platform's applications by application short code and bean id, as listed in
 * the node-beans.properties files on the classpath ("<appShortCode>.<beanId>=<class>"). Every application runs on this one
 * node, so a bean asked of another node is the local one.
 */
public class NodeContext {

	/**
	 * Shared by all callers and guarded by the synchronized getContext. Entries are never removed.
	 */
	private static final Map<String, Object> BEANS = new HashMap<String, Object>();

	public static synchronized Object getContext(int orgId, String appShortCode, int userId, String beanId)
			throws AppException {
		String key = appShortCode + "." + beanId;
		if (!BEANS.containsKey(key)) {
			// The properties are reread from the classpath on each cache miss, not just once. A
			// key with no entry throws instead of caching anything.
			String className = beanClasses().getProperty(key);
			if (className == null) {
				throw new AppException("NodeContext", "getContext", "No bean " + key + " on this node", null);
			}
			try {
				// Needs a public-enough no-argument constructor. A failure here is wrapped in
				// AppException, and nothing is cached, so the next call tries again.
				BEANS.put(key, Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException exception) {
				throw new AppException("NodeContext", "getContext", exception.getMessage(), exception);
			}
		}
		return BEANS.get(key);
	}

	public static Object getContext(int orgId, String appShortCode, int userId, String beanId,
			int callerExecutionId) throws AppException {
		return getContext(orgId, appShortCode, userId, beanId);
	}

	/**
	 * Delegates with userId 0.
	 */
	public static Object getContext(PfmNodeInfoVO node, int orgId, String appShortCode, String beanId)
			throws AppException {
		return getContext(orgId, appShortCode, 0, beanId);
	}

	public static PfmNodeInfoVO getFileServerNodeInfoVO(int orgId, int userId) {
		return new PfmNodeInfoHandler().getNodeInfo(BaseConstants.NODE_ID);
	}

	/**
	 * Merges every node-beans.properties file visible to this class loader. When two files define
	 * the same key, the later one loaded wins, and that order depends on the class loader.
	 */
	private static Properties beanClasses() throws AppException {
		Properties properties = new Properties();
		try {
			for (URL url : Collections.list(NodeContext.class.getClassLoader().getResources("node-beans.properties"))) {
				try (InputStream inputStream = url.openStream()) {
					properties.load(inputStream);
				}
			}
		} catch (IOException exception) {
			// A read error on any one file fails the whole lookup.
			throw new AppException("NodeContext", "beanClasses", exception.getMessage(), exception);
		}
		return properties;
	}
}
