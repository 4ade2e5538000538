package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Base for collectors: holds the source folder and the shared archive configuration that
 * subclasses read and add files to.
 */
public abstract  class AbstractCollector{
	protected Path source;
	protected ArchiverConfiguration archiverConfiguration;
	
	/**
	 * @param source of the collected files
	 * @param archiverConfiguration reference to the configuration used to archive the collected files
	 */
	public AbstractCollector(Path source, ArchiverConfiguration archiverConfiguration) {
		this.source= source;
		this.archiverConfiguration= archiverConfiguration;
	}
	
	/**
	 * @return the installation folder path as a String
	 */
	public String getInstallationFolderPath() {
		return source.toString();
	}
	
	/**
	 * Appends a local file specified by the filePath to the archive file.
	 * 
	 * @param filePath full path to specified file
	 */
	public ArchiverConfiguration appendFilesToArchive(String filePath) {
		// Paths.get throws InvalidPathException for a malformed path string; the collector source
		// is passed along with every file.
		return archiverConfiguration.withFileToArchive(
				                            Paths.get(filePath),source);
	}
	
	
	
	/**
	 * Appends a local files specified by the filePaths to the archive file.
	 * 
	 * @param filePaths full paths to specified files
	 */
	public ArchiverConfiguration appendFilesToArchive(List<String> filePaths) {
		// An empty list adds nothing and returns the configuration as it was.
		for (String path: filePaths) {
			archiverConfiguration.withFileToArchive(Paths.get(path), source);
		}
		// Returns the stored configuration, not the values returned by the individual calls above.
		return archiverConfiguration;
	}
	
	/**
	 * Removes the selected file by its given filePath
	 * @param filePath path of the file to remove
	 */
	public ArchiverConfiguration removeFileFromArchive(String filePath) {
		return archiverConfiguration.removeFile(filePath);
	}
	
	/**
	 * @return the instance of ArchiverConfiguration, which contains the currently gathered information
	 */
	public ArchiverConfiguration getArchiverConfiguration(){
		return this.archiverConfiguration;
	}
	
}
