/*
 * Archives some of a sample installation's files, some with a source folder and some without, then
 * reads back the entry names, one entry's content, the reported messages and the last progress
 * value.
 */
package com.zallador.archiver.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.SampleInstall;
import com.zallador.archiver.ProgressMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiverTest {

	@TempDir
	Path dir;

	@Test
	void namesEntriesFromTheSourceFolderAndReportsMissingFiles() throws Exception {
		Path inst = SampleInstall.create(dir);
		Path out = Files.createDirectory(dir.resolve("out"));
		// Each file is paired with the folder its entry name starts from: install/logs under inst
		// becomes inst/install/logs/install.log, so the name keeps inst itself. A null folder, or
		// a file outside it like update.log, leaves only the file name, and missing.log gives no
		// entry.
		ArchiverConfiguration configuration = new ArchiverConfiguration(out)
				.withFileToArchive(inst.resolve("install/logs"), inst)
				.withFileToArchive(inst.resolve("profiles/default/p2/profile.properties"), null)
				.withFileToArchive(dir.resolve("sum/UpdateManager/logs/update.log"), inst)
				.withFileToArchive(inst.resolve("missing.log"), inst);
		List<String> messages = new ArrayList<>();
		List<Double> progress = new ArrayList<>();
		ZipArchiver archiver = new ZipArchiver(configuration);
		archiver.setProgressMonitor(new ProgressMonitor() {
			public void workDone(Double workDone) {
				progress.add(workDone);
			}

			public void updateMessage(String message) {
				messages.add(message);
			}

			public boolean operationCanceled() {
				return false;
			}
		});

		archiver.archiveFiles();

		// Besides the chosen files, the archive always holds diagnostic-collector.log.
		assertEquals(Set.of("inst/install/logs/install.log", "profile.properties", "update.log", "diagnostic-collector.log"),
				SampleInstall.zipEntries(out));
		try (ZipFile zip = new ZipFile(archiver.getArchivePath().toFile())) {
			assertEquals("installed", new String(zip.getInputStream(zip.getEntry("inst/install/logs/install.log")).readAllBytes()));
		}
		assertTrue(messages.stream().anyMatch(m -> m.startsWith("File " + inst.resolve("missing.log") + " does not exist.")));
		// The last reported fraction of work done must reach about 1.
		assertTrue(progress.get(progress.size() - 1) > 0.99);
	}
}
