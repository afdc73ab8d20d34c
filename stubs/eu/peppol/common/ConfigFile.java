/*
 * Stand-in for the settings class of the access point's common library, which no package
 * registry serves: it reads the properties file peppol.properties from the classpath each time a
 * setting is asked for, so a changed file takes effect without a restart.
 */
package eu.peppol.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigFile {

	private static final String FILE_NAME = "peppol.properties";
	private static final ConfigFile INSTANCE = new ConfigFile();

	public static ConfigFile getInstance() {
		return INSTANCE;
	}

	/**
	 * The value of the key, or null when the file does not set it.
	 */
	public String getString(String key) {
		Properties properties = new Properties();
		try (InputStream in = ConfigFile.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
			if (in == null) {
				throw new IllegalStateException(FILE_NAME + " is not on the classpath");
			}
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + FILE_NAME, e);
		}
		return properties.getProperty(key);
	}

}
