package com.zallador;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds a small installation tree for the tests and reads the archives made from it.
 */
public final class SampleInstall {

	private SampleInstall() {
	}

	/**
	 * Creates dir/inst, an installation with the profiles "default" and "other", and dir/sum, an
	 * update manager folder.
	 * 
	 * @return the installation folder
	 */
	public static Path create(Path dir) throws IOException {
		Path inst = dir.resolve("inst");
		write(inst.resolve("install/products/OSGI.prop"), "product=sample");
		write(inst.resolve("install/logs/install.log"), "installed");
		write(inst.resolve("install/fix/fixlevel.xml"), "<fixes/>");
		write(inst.resolve("bundles/platform/bundle.jar"), "bundle");
		Path profile = inst.resolve("profiles/default");
		write(profile.resolve("configuration/log4j2.properties"),
				"logger.1.name=com.example.a\nlogger.1.level=info\n\nlogger.2.name=com.example.b\nlogger.2.level=warn\n");
		write(profile.resolve("configuration/org.eclipse.osgi/framework.info"), "osgi");
		write(profile.resolve("logs/server.log"), "started");
		write(profile.resolve("p2/profile.properties"), "p2");
		write(inst.resolve("profiles/other/configuration/log4j2.properties"), "logger.1.name=com.example.a\nlogger.1.level=error\n");
		write(dir.resolve("sum/UpdateManager/logs/update.log"), "updated");
		return inst;
	}

	public static void write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	/**
	 * @return the names of the entries of the only Diagnostics zip in the folder
	 */
	public static Set<String> zipEntries(Path folder) throws IOException {
		Set<String> names = new TreeSet<>();
		try (ZipFile zipFile = new ZipFile(zipPath(folder).toFile())) {
			zipFile.stream().map(ZipEntry::getName).forEach(names::add);
		}
		return names;
	}

	/**
	 * @return the only Diagnostics zip in the folder
	 */
	public static Path zipPath(Path folder) throws IOException {
		try (var files = Files.list(folder)) {
			return files.filter(f -> f.getFileName().toString().matches("Diagnostics.*\\.zip")).findFirst().orElseThrow();
		}
	}
}
