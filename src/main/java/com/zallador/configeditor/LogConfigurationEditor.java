package com.zallador.configeditor;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Edit logging configurations
 *
 */
public interface LogConfigurationEditor {

	/**
	 * Add a logger to the logging configuration
	 * 
	 * @param loggerName
	 * @param loggerLevel
	 * @throws IOException
	 * @throws LogConfigurationException 
	 */
	public void addLogger(String loggerName, String loggerLevel) throws IOException, LogConfigurationException;

	/**
	 * Edit a logger level in the logging configuration
	 * 
	 * @param loggerName
	 * @param loggerLevel
	 * @throws IOException 
	 * @throws LogConfigurationException 
	 */
	public void editLogger(String loggerName, String loggerLevel) throws IOException, LogConfigurationException;

	/**
	 * Delete a logger from the logging configuration
	 * 
	 * @param loggerName
	 * @throws IOException
	 * @throws LogConfigurationException 
	 */
	public void deleteLogger(String loggerName) throws IOException, LogConfigurationException;

	/**
	 * Get the loggers from the logging configuration
	 * 
	 * @return a map where keys are the names of loggers and and values are their
	 *         levels
	 */
	public Map<String, String> getLoggers();

	/**
	 * Specified the logging configuration file
	 * 
	 * @return configurationFile
	 */
	public File getConfigurationFile();

	/**
	 * Set the configuration file
	 * 
	 * @param configurationFile
	 * @throws IOException 
	 * @throws LogConfigurationException 
	 */
	public void setConfigurationFile(File configurationFile) throws IOException, LogConfigurationException;
	
	/**
	 * Specified which profile is selected
	 * 
	 * @return profileName
	 */
	public String getProfileName();
}
