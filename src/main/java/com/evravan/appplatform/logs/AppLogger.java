package com.evravan.appplatform.logs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the lines of one execution log to its file; deep-log lines are written only when deep
 * logging is on. read() answers the text written so far.
 */
public class AppLogger {

	private final File file;
	private final boolean enableDeepLog;
	private Writer writer;

	AppLogger(File file, boolean enableDeepLog) {
		this.file = file;
		this.enableDeepLog = enableDeepLog;
	}

	public synchronized void writeLine(String line) throws IOException {
		if (writer == null) {
			file.getParentFile().mkdirs();
			writer = new FileWriter(file, StandardCharsets.UTF_8, true);
		}
		writer.write(line + System.lineSeparator());
		writer.flush();
	}

	public void writeDeepLog(String line) throws IOException {
		if (enableDeepLog) {
			writeLine(line);
		}
	}

	public String read() throws IOException {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	public synchronized void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
