/*
 * Gives, as strings, the paths of a profile's configuration folder, its files and its logging
 * configuration.
 */
package com.zallador.collector;

import java.util.List;

/**
 * Paths of a profile's configuration.
 */
public interface ConfigurationCollector {

	String getConfigFolderPath();

	String getConfigFilePath(String fileName);

	List<String> getConfigFilesByProfile();

	String getLogConfigPath();
}
