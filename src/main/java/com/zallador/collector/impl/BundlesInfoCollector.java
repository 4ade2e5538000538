package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.collector.IBundlesInfoCollector;
import com.zallador.resources.PathConstants;

import java.io.File;
import java.nio.file.Path;

/**
 * BundlesInfoCollector gathers the paths of the logs and configurations
 * of the osgi bundle installation.
 */

public class BundlesInfoCollector extends AbstractCollector implements IBundlesInfoCollector {

	private final  String ROOT_PATH;

	/**
	 * Constructor
	 * 
	 * @param source from which files will be collected
	 * @param archiverConfiguration configuration used to archive the collected files
	 */
	public BundlesInfoCollector(Path source, ArchiverConfiguration archiverConfiguration) {
		 super(source,archiverConfiguration);
		 // Built once here; with source "/opt/sag" this is "/opt/sag", the separator, then
		 // BUNDLES_FOLDER_PATH.
		 this.ROOT_PATH= source+File.separator+PathConstants.BUNDLES_FOLDER_PATH;
	}

	/**
	 * @return bundles folder path
	 */
	@Override
	public String getBundlesFolderPath() {
		return ROOT_PATH;
	}

	/**
	 * @return P2 platform path
	 */
	@Override
	public String getPlatformPath() {
		// The platform folder sits beneath the bundles folder, so both share ROOT_PATH.
		return ROOT_PATH+File.separator+PathConstants.PLATFORM_PATH;
	}
}
