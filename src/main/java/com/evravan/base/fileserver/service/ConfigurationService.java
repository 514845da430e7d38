/*
 * Reads and writes files under the directory named by the fileservice.root setting, resolving that
 * setting again on every call.
 */
package com.evravan.base.fileserver.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.evravan.base.constants.BaseConstants;

/**
 * The file store of the file-service node: files under the file-service root of the settings.
 */
public class ConfigurationService implements IConfigurationService {

	private static File root() {
		return new File(BaseConstants.APPPLATFORM_PROPERTIES.getProperty("fileservice.root"));
	}

	@Override
	public byte[] readFile(String relativePath) throws IOException {
		return Files.readAllBytes(new File(root(), relativePath).toPath());
	}

	@Override
	public void writeFile(String fileName, String relativeFolder, byte[] data) throws IOException {
		File folder = new File(root(), relativeFolder);
		// Creates any missing folders first; Files.write then creates the file or replaces its
		// contents.
		folder.mkdirs();
		Files.write(new File(folder, fileName).toPath(), data);
	}
}
