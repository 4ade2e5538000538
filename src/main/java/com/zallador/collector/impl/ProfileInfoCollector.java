package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.collector.ConfigurationCollector;
import com.zallador.collector.LogCollector;
import com.zallador.collector.P2Collector;
import com.zallador.resources.PathConstants;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfoCollector extends AbstractCollector implements ConfigurationCollector, LogCollector, P2Collector {
	public final String profileRootPath;
	private String profileName;



	/**
	 * Initializes the specific profile user selected
	 * @param source specified from the user 
	 * @param profileName name of the profile
	 * @param archiverConfiguration configuration used to archive the collected files
	 */
	public ProfileInfoCollector(Path source, String profileName, ArchiverConfiguration archiverConfiguration) {
		super(source,archiverConfiguration);
		// With source "/opt/sag" and profile "default" on Unix this is
		// "/opt/sag/profiles/default"; a null profileName becomes the text "null" in the path.
		this.profileRootPath = source+File.separator+"profiles"+File.separator+profileName;
		this.profileName = profileName;
	}
	/**
	* @return path of the logs directory under the profile directory
	*/

	@Override
	public String getAllLogsPath() {
		return profileRootPath+File.separator+"logs";
	}
	
	/**
	 * @return path of p2 meta-data
	 */
	
	@Override
	public String getP2MetadataPath() {
		return profileRootPath+File.separator+"p2";
	}

	/**
	 * @return path of the configuration directory under the profile directory
	 */
	@Override
	public String getConfigFolderPath() {
		return profileRootPath+File.separator+"configuration";
	}
	
	/**
	 * @return path to a specified by user log file; 
	 */
	@Override
	public String getLogPath(String logFileName) {
		// Same folder as getAllLogsPath(); the file name is appended as given, without checking
		// that it exists.
		return profileRootPath+File.separator+"logs"+File.separator+logFileName;
	}

	/**
	 * @return path to a specified by user configuration file; 
	 */
	@Override
	public String getConfigFilePath(String fileName) {
		return profileRootPath+File.separator+"configuration"+File.separator+fileName;
	}
	
	/**
	 * @return List of all .log files by profile directory
	 */

	@Override
	public List<String> getLogNamesByProfile() {
		List<String> logNames = new ArrayList<>();

		// Every entry of the logs folder is listed, including subdirectories and files of any
		// extension, as absolute paths.
		File f = new File(getAllLogsPath());
		File[] logFiles = f.listFiles();
		// listFiles() returns null when the folder is missing or unreadable; the result is then an
		// empty list. Entry order is not guaranteed.
		if (logFiles != null) {
			for (File file:logFiles) {
				logNames.add(file.getAbsolutePath());
			}
		}
		return logNames;

	}
	/**
	 * @return List of all configuration files by profile directory
	 */
	
	@Override
	public List<String> getConfigFilesByProfile() {
		List<String> configFileNames = new ArrayList<>();
		
		File configFolder = new File(getConfigFolderPath());
		// Same handling as the log listing: a missing folder gives an empty list.
		File[] configFiles = configFolder.listFiles();
		if (configFiles != null) {
			for (File file:configFiles) {
				configFileNames.add(file.getAbsolutePath());
			}
		}
		return configFileNames;
	}
	
	/**
	 * @return the name of the current profile
	 */
	public String getProfileName() {
		return profileName;
	}
 /**
  * @return path of the logging configuration file of the profile
  */
	@Override
	public String getLogConfigPath() {
		return profileRootPath + File.separator + PathConstants.LOG_CONFIG_PATH;
	}
}
