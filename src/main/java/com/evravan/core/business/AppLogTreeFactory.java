package com.evravan.core.business;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.evravan.base.constants.BaseConstants;
import com.google.gson.Gson;

/**
 * Keeps the platform's log tree: each node (a process, a parallel branch, a series) as it is
 * started and as its status changes, one JSON line each in NODE_INSTALL_PATH/logs/logtree.log.
 */
public class AppLogTreeFactory {

	public static void initiate(Map<String, Object> params) throws IOException {
		append(params.get("appLogTreeVO"));
	}

	public static void updateStatus(Map<String, Object> params) throws IOException {
		append(params.get("appLogTreeVO"));
	}

	private static synchronized void append(Object appLogTreeVO) throws IOException {
		File logTree = new File(BaseConstants.NODE_INSTALL_PATH, "logs/logtree.log");
		logTree.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(logTree, StandardCharsets.UTF_8, true)) {
			writer.write(new Gson().toJson(appLogTreeVO) + System.lineSeparator());
		}
	}
}
