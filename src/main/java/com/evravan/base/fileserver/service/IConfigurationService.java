package com.evravan.base.fileserver.service;

import java.io.IOException;

/**
 * File store of the file-server node; paths are relative to that node's file root.
 */
public interface IConfigurationService {

	byte[] readFile(String relativePath) throws IOException;

	void writeFile(String fileName, String relativeFolder, byte[] data) throws IOException;
}
