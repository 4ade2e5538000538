package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.collector.IInstallInfoCollector;
import com.zallador.resources.PathConstants;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class InstallInfoCollector  extends AbstractCollector implements IInstallInfoCollector {

	/**
	 * Computed once in the constructor from the source as it was then.
	 */
	private final  String ROOT_PATH;
	
	/**
	 * Initializes the installation folder path from a given Path and creates dynamic paths according to it for further actions
	 * using them.
	 * @param source installation folder
	 * @param archiverConfiguration configuration used to archive the collected files
	 */
	public InstallInfoCollector(Path source, ArchiverConfiguration archiverConfiguration) {
		super(source,archiverConfiguration);
		// All paths below hang off this folder; with source "/opt/sag" on Unix, getLogsPath()
		// yields "/opt/sag/install/logs".
		this.ROOT_PATH =source+File.separator+"install";
	}

	/**
	 * @return path of the log directory under the Install_dir
	 */
	
	@Override
	public String getLogsPath() {
		return ROOT_PATH+File.separator+"logs";
	}
	
	/**
	 * @return path of the products directory under the Install_dir
	 */
	
	@Override
	public String getProductsPath() {
		return ROOT_PATH+File.separator+"products";
	} 
	
	/**
	 *  @return path of the profile logs directory under the Install_dir
	 */
	
	@Override
	public String getProfileLogsPath() {
		return ROOT_PATH+File.separator+PathConstants.PROFILE_LOGS_PATH;
	}
	
	/**
	 *  @return path of the history directory under the Install_dir
	 */
	
	@Override
	public String getHistoryPath() {
		return ROOT_PATH+File.separator+"history";
	} 
	
	/**
	 * @return path of the fix directory under the Install_dir
	 */
	
	@Override
	public String getFixLogsPath() {
		return ROOT_PATH+File.separator+PathConstants.FIX_LOGS_PATH;
	}
	
	/**
	 * Fixed order: logs, profile logs, products, history, fix logs. Existence is not checked, and
	 * the list is fixed-size, so add or remove throws UnsupportedOperationException.
	 */
	public List<Path> getAvailablePaths() {
		return Arrays.asList(
				Paths.get(getLogsPath()),Paths.get(getProfileLogsPath()),Paths.get(getProductsPath()),Paths.get(getHistoryPath()),Paths.get(getFixLogsPath()));
	}
}
