package com.zallador.archiver.impl;

import com.zallador.archiver.Archiver;
import com.zallador.archiver.ProgressMonitor;
import com.zallador.util.TimeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * A utility class responsible with compressing all files and directories
 * provided in the archiver configuration.
 * 
 * @see ArchiverConfiguration
 * 
 */
public class ZipArchiver extends AbstractArchiver implements Archiver {
	private static final Logger LOG = Logger.getLogger(ZipArchiver.class);

	// files settings
	private static final String FILE_NAME = "Diagnostics";
	private static final String ZIP_SUFFIX = ".zip";

	// progress bar related
	private long size = 0;
	/**
	 * Bytes archived so far; divided by size to give progress between 0 and 1.
	 */
	private double workDone = 0;
	private ProgressMonitor progressMonitor;

	private Path archive;
	private ArchiverConfiguration archiverConfiguration;

	/**
	 * Creates an instance of <em>ZipArchiver</em> used for archiving files in a
	 * zip file. The log files of the root logger's file appenders are added to
	 * the files to archive.
	 *
	 * @param archiverConfiguration
	 *            the zip configuration
	 * @throws IOException
	 */
	public ZipArchiver(ArchiverConfiguration archiverConfiguration) throws IOException {
		this.archiverConfiguration = archiverConfiguration;
		LOG.info(String.format("Trying to resolve output folder: %s", archiverConfiguration.getOutputPath()));

		// The output path must be set or this throws; the name is "Diagnostics" plus a timestamp
		// plus ".zip".
		archive = archiverConfiguration.getOutputPath().resolve(FILE_NAME + TimeUtils.getTimeStamp() + ZIP_SUFFIX);
		// If a file with that name already exists it is kept, and archiveFiles later overwrites
		// its content.
		archive.toFile().createNewFile();

		@SuppressWarnings("unchecked")
		Enumeration<Appender> appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {
			Appender appender = appenders.nextElement();
			if (appender instanceof FileAppender) {
				// Log files get a null source, so they land at the archive root under their bare
				// name; this also changes the caller's configuration.
				archiverConfiguration.withFileToArchive(Paths.get(((FileAppender) appender).getFile()), null);
			}
		}
	}

	public Path getArchivePath() {
		return archive;
	}

	/**
	 * Sets a progress monitor for monitoring the progress of a zip archiving
	 * operation.
	 *
	 * @param monitor
	 *            the progress monitor
	 */
	public void setProgressMonitor(ProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}

	/**
	 * Archives all files/directories from the configuration provided in the
	 * constructor.
	 * 
	 */
	@Override
	public void archiveFiles() throws IOException {
		// Must run before any file is written, because per-file progress divides by this total.
		calculateTotalSize();
		LOG.info("Archiving diagnostic information in " + archive.toFile().getAbsolutePath());
		
		try (OutputStream zipRawOutputStream = Files.newOutputStream(archive);
				ZipOutputStream zipOutputStream = new ZipOutputStream(zipRawOutputStream)) {
			for (Map.Entry<Path, Path> archiverConfigurationEntry : archiverConfiguration.getFilesToArchive().entrySet()) {
				Path filePath = archiverConfigurationEntry.getKey();
				Path fileSource = archiverConfigurationEntry.getValue();
				File file = filePath.toFile();
				final String lineSeparator = System.lineSeparator();

				// A missing entry is reported and skipped; it does not abort the rest of the
				// archive.
				if (file.exists()) {
					String message = "Archiving file: " + filePath.toString();
					LOG.info(message);
					updateProgressMessage(message + lineSeparator);
					archive(filePath, fileSource, zipOutputStream);
				} else {
					String message = "File " + filePath.toString() + " does not exist.\n";
					LOG.warn(message);
					updateProgressMessage(message + lineSeparator);
				}
			}
		} 
	}

	/**
	 * Returns a <em>ZipEntry</em> designation for the specified path when
	 * adding an archive file to a ZIP file. For directories the relative name
	 * is obtained, taking the first parent of the first path element as
	 * relative directory.
	 * 
	 * @param source
	 *            The source path element
	 * @param path
	 *            The path
	 * @return Relative file name
	 */
	private String toZipEntryString(Path source, Path path) {
		// With no source root, only the file name is used, so the entry sits at the archive root.
		if (source == null) {
			return path.toFile().getName();
		}
		String absoluteSource = source.toFile().getAbsolutePath();
		String absoluteSourceName = source.getFileName().toString();
		String absolutePath = path.toFile().getAbsolutePath();
		if (absolutePath.startsWith(absoluteSource)) {
			// Keeps the source folder's own name as the top level: source /data/logs and path
			// /data/logs/a/b.txt give substring(10 - 4 = 6), which is "logs/a/b.txt".
			return absolutePath.substring(absoluteSource.length() - absoluteSourceName.length());
		}
		// Paths outside the source root fall back to their bare file name.
		return path.toFile().getName();
	}

	/**
	 * Compress the file or all files inside the directory rooted at this file.
	 * The output is placed inside the archive file provided in {@link ZipArchiver}'s
	 * constructor.
	 * 
	 */
	private void archive(Path path, Path source, ZipOutputStream zipOutStream) throws IOException {
		if (path.toFile().isDirectory()) {
			File[] filesInDir = path.toFile().listFiles();
			// listFiles returns null on an I/O error; such a directory contributes no entries.
			if (filesInDir != null) {
				for (File f : filesInDir) {
					archive(f.toPath(), source, zipOutStream);
				}
			}
		} else {
			// Cancellation is checked only between files, so a file already being written is
			// always completed.
			if (progressMonitor != null && progressMonitor.operationCanceled()) { // quit
																					// archiving
				return;
			}
			try (FileInputStream fileInputStream = new FileInputStream(path.toFile());
					BufferedInputStream bufferedInStream = new BufferedInputStream(fileInputStream);) {
				ZipEntry entry = new ZipEntry(toZipEntryString(source, path));
				entry.setTime(path.toFile().lastModified());
				zipOutStream.putNextEntry(entry);
				// A read error mid-file is logged and leaves a partial entry; the remaining files
				// are still archived.
				try {
					writeToFile(bufferedInStream, zipOutStream);
				} catch (IOException e) {
					LOG.warn("Error archiving file: " + path, e);
				}
				zipOutStream.closeEntry();

				// The size is read again here, so if a file changed since calculateTotalSize,
				// progress no longer ends exactly at 1.0. Example: 100 of 400 bytes done gives
				// 0.25.
				workDone += calculateFileSize(path.toFile());

				double progress = workDone / size;
				// Exact equality: the message appears only when the summed sizes match the total
				// exactly.
				if (progress == 1.0) {
					updateProgressMessage("Archiving finished");
				}
				updateProgress(progress);
			}
		}
	}

	/**
	 * Calculates the size in bytes of all files that will be zipped.
	 * 
	 */
	private void calculateTotalSize() {
		// A directory counts the combined size of its whole subtree.
		for (Path filePath : archiverConfiguration.getFilesToArchive().keySet()) {
			size += calculateFileSize(filePath.toFile());
		}
		// With a total of zero, no per-file update would report 1.0, so completion is reported up
		// front.
		if (size == 0) {
			updateProgress(1.0);
			LOG.info("No files selected to be archived");
		}
	}

	/**
	 * Recursively calculates the size of the given file and
	 * its directory subtree.
	 */
	private long calculateFileSize(File file) {
		long fileSize = 0;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					fileSize += calculateFileSize(child);
				}
			}
		} else {
			// File.length() returns 0 for a file that does not exist, so missing entries add
			// nothing to the total.
			fileSize = file.length();
		}
		return fileSize;
	}

	private void updateProgress(Double workDone) {
		if (progressMonitor != null) {
			progressMonitor.workDone(workDone);
		}
	}

	private void updateProgressMessage(String message) {
		if (progressMonitor != null) {
			progressMonitor.updateMessage(message);
		}
	}
}
