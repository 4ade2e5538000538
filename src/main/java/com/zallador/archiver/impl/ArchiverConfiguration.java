package com.zallador.archiver.impl;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purpose of the configuration class is to provide an easy way of wiring
 * the parameters used for archiving files. User selected files/ directories,
 * save location of the zip file etc. are set using this class.
 * 
 * @see ZipArchiver
 * 
 */
public class ArchiverConfiguration {
	/**
	 * Key is the file or directory to archive; value is the source root that entry names are made
	 * relative to, or null for the bare file name.
	 */
	private Map<Path, Path> filesToArchive = new HashMap<>();
	private Path outputPath;

	/**
	 * Used by createEmpty; outputPath stays null until setOutputPath is called.
	 */
	private ArchiverConfiguration() {
	}

	public ArchiverConfiguration(Path outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Entries are copied, so later changes to the given map do not affect this configuration.
	 */
	public ArchiverConfiguration(Map<Path, Path> filesToArchive) {
		this.filesToArchive.putAll(filesToArchive);
	}

	public static ArchiverConfiguration createEmpty() {
		return new ArchiverConfiguration();
	}

	public ArchiverConfiguration withFileToArchive(Path path, Path source) {
		filesToArchive.put(path, source);
		return this;
	}

	/**
	 * Every path in the list shares the same source root.
	 */
	public ArchiverConfiguration withFileToArchive(List<Path> path, Path source) {
		path.forEach(pathToAdd -> withFileToArchive(pathToAdd, source));
		return this;
	}

	public ArchiverConfiguration withFileToArchive(Map<Path, Path> map) {
		filesToArchive.putAll(map);
		return this;
	}

	public Map<Path, Path> getFilesToArchive() {
		return filesToArchive;
	}

	public ArchiverConfiguration removeFile(String path) {
		Path existingPath = findFile(path);
		if (existingPath != null) {
			filesToArchive.remove(existingPath);
		}
		return this;
	}

	/**
	 * Compares absolute forms so relative and absolute spellings of one path match; returns null
	 * when nothing matches.
	 */
	private Path findFile(String pathToFind) {
		for (Path path : filesToArchive.keySet()) {
			if (path.toFile().getAbsolutePath().equals(new File(pathToFind).getAbsolutePath())) {
				return path;
			}
		}
		return null;
	}

	public Path getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(Path outputPath) {
		this.outputPath = outputPath;
	}
}
