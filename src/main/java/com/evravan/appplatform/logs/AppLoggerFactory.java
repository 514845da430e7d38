package com.evravan.appplatform.logs;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evravan.base.constants.BaseConstants;

/**
 * Gives the logger of a log file under NODE_INSTALL_PATH/logs: <logDir>/<logName>.log for the
 * writers, and for the reader's name <orgId>_<executionId>_wf the execution log of that run,
 * whatever object it ran under.
 */
public class AppLoggerFactory {

	private static final Pattern EXECUTION_LOG = Pattern.compile("(\\d+)_(\\d+)_wf");

	public static AppLogger getLogger(int orgId, int userId, String logName, String arg4, boolean flag5,
			boolean enableDeepLog, String logDir) {
		return new AppLogger(new File(new File(logRoot(), logDir), logName + ".log"), enableDeepLog);
	}

	public static AppLogger getLogger(int orgId, int userId, String logName, String arg4) {
		Matcher matcher = EXECUTION_LOG.matcher(logName);
		File[] objectDirs = logRoot().listFiles(File::isDirectory);
		if (matcher.matches() && objectDirs != null) {
			for (File objectDir : objectDirs) {
				File log = new File(objectDir, matcher.group(1) + "/Execution/" + matcher.group(2) + ".log");
				if (log.exists()) {
					return new AppLogger(log, true);
				}
			}
		}
		return new AppLogger(new File(logRoot(), logName + ".log"), true);
	}

	private static File logRoot() {
		return new File(BaseConstants.NODE_INSTALL_PATH, "logs");
	}
}
