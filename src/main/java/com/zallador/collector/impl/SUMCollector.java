package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.collector.SUMInfoCollector;
import com.zallador.resources.PathConstants;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the paths of the ZallaDor Update Manager files.
 */
public class SUMCollector extends AbstractCollector implements SUMInfoCollector {
	private String sumFolderPath;
	
	/**
	 * 
	 * @param sumFolderPath
	 * @param source
	 * @param archiverConfiguration
	 */
	public SUMCollector(String sumFolderPath, Path source, ArchiverConfiguration archiverConfiguration) {
		super(source,archiverConfiguration);
		this.sumFolderPath = sumFolderPath;
		
	}
	/**
	 * @return a Map of the paths of all log files on SUM directory
	 */
	@Override
	public Map<Path, Path> getSUMLogsPaths(){
		// Insertion order is kept, so the SUM_LOGS_PATH entry comes before the general logs
		// folder; both map to the SUM folder itself.
		Map<Path,Path> paths = new LinkedHashMap<>();
		// Paths are rebuilt on every call, so setSUMFolderPath() affects later results.
		paths.put(Paths.get(sumFolderPath+File.separator+PathConstants.SUM_LOGS_PATH), Paths.get(sumFolderPath));
		paths.put(Paths.get(sumFolderPath+File.separator+"logs"), Paths.get(sumFolderPath));
		
		return paths;
	}
	/**
	 * @return path to the log holding information about installed SUM fixes
	 */
	@Override
	public String getFixLevel() {
		// Built from the collector source, not from sumFolderPath.
		return source + File.separator + PathConstants.FIX_LEVEL_PATH;
	}
	/**
	 * @param sumFolderPath Sets the path to ZallaDor Update manager directory
	 */
	public void setSUMFolderPath(String sumFolderPath) {
		this.sumFolderPath = sumFolderPath;
	}
	/**
	 * @return ZallaDor Update manager path
	 */
	public String getSumFolderPath() {
		return sumFolderPath;
	}
	
	
}
