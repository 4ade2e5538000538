/*
 * Tests how the program finds an installation and collects its files when started with "-default".
 * runProgram copies the classes of the code source holding AppLauncher into a chosen folder,
 * points the class path there and starts a new JVM in a working folder. It returns that JVM's exit
 * status. The first run test places the classes inside a sample installation and expects status 0
 * plus an archive. The last test places them where there is no installation and expects status 1.
 */
package com.zallador.collector.headless.program.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.AppLauncher;
import com.zallador.SampleInstall;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultDiagnosticArgumentsTest {

	@TempDir
	Path dir;

	/**
	 * Runs the program with the given argument in a new JVM whose classes lie in the folder
	 * classes, and returns its exit status.
	 */
	private int runProgram(Path classes, Path workingDir, String argument) throws Exception {
		// The code source location is a URI, so it is turned into a Path before it is walked and
		// compared.
		Path ownClasses = Paths.get(AppLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> files = Files.walk(ownClasses)) {
			// Files.walk yields each directory before its contents, so every target folder exists
			// before a file is copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = classes.resolve(ownClasses.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
		// Entries are compared as absolute paths, and only the entry equal to ownClasses is
		// swapped for the copy. All other entries, such as libraries, stay as they are.
		String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(entry -> Paths.get(entry).toAbsolutePath().equals(ownClasses) ? classes.toString() : entry)
				.collect(Collectors.joining(File.pathSeparator));
		// Output and errors go to one log file instead of a pipe, so the child cannot stall on an
		// unread stream while waitFor blocks.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classPath, AppLauncher.class.getName(), argument).directory(workingDir.toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start();
		return process.waitFor();
	}

	@Test
	void collectsByTheDefaultPatternsIntoTheWorkingFolder() throws Exception {
		Path inst = SampleInstall.create(dir);
		SampleInstall.write(inst.resolve("UpdateManager/logs/update.log"), "updated");
		Path out = Files.createDirectory(dir.resolve("out"));

		assertEquals(0, runProgram(inst.resolve("tools/classes"), out, "-default"));

		// The expected set holds both profiles' configuration files and the install files. It also
		// holds the update log, which lies in the installation but is listed under its own top
		// folder, and the program's own log.
		assertEquals(Set.of("inst/profiles/default/configuration/log4j2.properties", "inst/profiles/other/configuration/log4j2.properties",
				"inst/profiles/default/logs/server.log", "inst/profiles/default/p2/profile.properties", "inst/install/logs/install.log",
				"inst/install/products/OSGI.prop", "inst/install/fix/fixlevel.xml", "UpdateManager/logs/update.log",
				"diagnostic-collector.log"), SampleInstall.zipEntries(out));
	}

	@Test
	void findsTheInstallationAboveThePathOnly() throws Exception {
		Path inst = SampleInstall.create(dir);
		Files.createDirectories(inst.resolve("tools/lib"));
		assertEquals(inst, DefaultDiagnosticArguments.findInstallationRootDir(inst.resolve("tools/lib")));
		// Starting the search at the installation folder itself also finds it.
		assertEquals(inst, DefaultDiagnosticArguments.findInstallationRootDir(inst));

		// Without install/products/OSGI.prop, no folder above tools/lib counts as an installation,
		// so the search yields null.
		Files.delete(inst.resolve("install/products/OSGI.prop"));
		assertNull(DefaultDiagnosticArguments.findInstallationRootDir(inst.resolve("tools/lib")));
	}

	@Test
	void endsWithStatusOneWhenNoInstallationIsFound() throws Exception {
		assertEquals(1, runProgram(dir.resolve("classes"), Files.createDirectory(dir.resolve("out")), "-default"));
	}
}
