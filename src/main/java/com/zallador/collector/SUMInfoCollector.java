package com.zallador.collector;

import java.nio.file.Path;
import java.util.Map;

/**
 * Paths of the update manager (SUM) files.
 */
public interface SUMInfoCollector {

	/**
	 * @return the log folders to archive, each mapped to the folder its entry names start from
	 */
	Map<Path, Path> getSUMLogsPaths();

	String getFixLevel();
}
