package com.evravan.base.constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Node configuration, read at start-up from the platform settings file /platform.properties on the
 * classpath; a system property of the same name overrides a value.
 */
public class BaseConstants {

	public static Properties APPPLATFORM_PROPERTIES = loadSettings();

	public static String NODE_INSTALL_PATH = new File(APPPLATFORM_PROPERTIES.getProperty("NODE_INSTALL_PATH"))
			.getAbsolutePath();

	public static String NODE_ID = APPPLATFORM_PROPERTIES.getProperty("NODE_ID");

	public static String MODE = APPPLATFORM_PROPERTIES.getProperty("MODE");

	private static Properties loadSettings() {
		Properties properties = new Properties();
		try (InputStream inputStream = BaseConstants.class.getResourceAsStream("/platform.properties")) {
			properties.load(inputStream);
		} catch (IOException | NullPointerException exception) {
			throw new IllegalStateException("platform.properties is missing from the classpath", exception);
		}
		for (String key : properties.stringPropertyNames()) {
			properties.setProperty(key, System.getProperty(key, properties.getProperty(key)).trim());
		}
		return properties;
	}
}
