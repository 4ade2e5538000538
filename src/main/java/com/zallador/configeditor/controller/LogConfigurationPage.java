package com.zallador.configeditor.controller;

import java.io.IOException;

/**
 * Contract of the logging configuration page; only listLoggersByProfile() declares a checked
 * exception.
 */
public interface LogConfigurationPage {

	/**
	 * Lists the installed profiles in the GUI.
	 */
	void listProfiles();

	/**
	 * List in the GUI all loggers from the logging configuration.
	 */
	void listAllLoggers();
	/**
	 * List in the GUI all loggers from the logging configuration which are associated with the selected by the user profile.
	 * @throws IOException 
	 */
	void listLoggersByProfile() throws IOException;

	/**
	 * @return the current selected profile from the GUI
	 */
	String getSelectedProfile();

}
