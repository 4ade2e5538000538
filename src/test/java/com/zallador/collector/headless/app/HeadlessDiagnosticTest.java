/*
 * Runs the headless collector on the sample installation from JSON configurations, either parsed
 * from files or built in code. It checks the archive, the rewritten logging configuration, the log
 * lines and the errors raised for incorrect arguments. An appender on the root logger captures
 * each test's log output into a string.
 */
package com.zallador.collector.headless.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.SampleInstall;
import com.zallador.collector.headless.ArgumentsException;
import com.zallador.collector.headless.ArgumentsParser;
import com.zallador.collector.headless.DiagnosticArguments;
import com.zallador.collector.headless.json.JsonArgumentsBuilder;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeadlessDiagnosticTest {

	/**
	 * What the collect configuration below yields: no p2, no files from the other profile and none
	 * from org.eclipse.osgi, plus the fix level, the SUM log and the collector's own log.
	 */
	private static final Set<String> COLLECTED = Set.of("inst/profiles/default/configuration/log4j2.properties",
			"inst/profiles/default/logs/server.log", "inst/install/logs/install.log", "inst/install/fix/fixlevel.xml",
			"sum/UpdateManager/logs/update.log", "diagnostic-collector.log");

	@TempDir
	Path dir;
	private Path inst;
	private Path out;
	private StringWriter log = new StringWriter();
	/**
	 * Added to the root logger before each test and removed after it, so only that test's lines
	 * reach the string.
	 */
	private WriterAppender appender = new WriterAppender(new SimpleLayout(), log);

	@BeforeEach
	void setUp() throws IOException {
		inst = SampleInstall.create(dir);
		out = Files.createDirectory(dir.resolve("out"));
		Logger.getRootLogger().addAppender(appender);
	}

	@AfterEach
	void tearDown() {
		Logger.getRootLogger().removeAppender(appender);
	}

	private DiagnosticArguments parse(String json) throws IOException, ArgumentsException {
		Path file = dir.resolve("args.json");
		// Single quotes keep the JSON readable inside Java strings; they become double quotes
		// before parsing, so no value may hold a quote of its own.
		Files.writeString(file, json.replace('\'', '"'));
		return ArgumentsParser.newInstance().parse(file.toFile());
	}

	private String json(String path) {
		// Backslashes in Windows paths would read as JSON escapes, so paths are written with
		// forward slashes.
		return path.replace(File.separatorChar, '/');
	}

	@Test
	void collectsTheMatchingFilesFromAJsonFile() throws Exception {
		DiagnosticArguments args = parse("{'version': 1, 'installDir': '" + json(inst.toString()) + "', 'updateManagerDir': '"
				+ json(dir.resolve("sum").toString()) + "', 'outputDir': '" + json(out.toString()) + "', 'collect': {"
				+ "'includes': ['profiles/default/configuration/*', 'profiles/*/logs/*', 'install/logs'],"
				+ "'excludes': ['profiles/*/configuration/org.eclipse.osgi'],"
				+ "'updateManager': {'includes': ['UpdateManager/logs'], 'excludes': ['logs']}}}");

		new HeadlessDiagnostic(args).perform();

		assertEquals(COLLECTED, SampleInstall.zipEntries(out));
		assertTrue(log.toString().contains("Archiving file: " + inst.resolve("profiles/default/logs/server.log")));
		assertTrue(log.toString().contains("Archiving file: " + dir.resolve("sum/UpdateManager/logs")));
	}

	@Test
	void builtArgumentsCollectAsAParsedFileDoes() throws Exception {
		// The builder, with no version or SUM exclude, gives arguments that collect the same
		// entries as the parsed file.
		DiagnosticArguments args = new JsonArgumentsBuilder().withInstallDir(inst.toString())
				.withUpdateManagerDir(dir.resolve("sum").toString()).withOutputDir(out.toString())
				.addIncludes("profiles/default/configuration/*", "profiles/*/logs/*", "install/logs")
				.addExcludes("profiles/*/configuration/org.eclipse.osgi").addSUMIncludes("UpdateManager/logs").build();

		new HeadlessDiagnostic(args).perform();

		assertEquals(COLLECTED, SampleInstall.zipEntries(out));
	}

	@Test
	void setsLoggerLevelsInTheMatchingProfiles() throws Exception {
		// Only profiles whose name fits def* are changed, so other keeps its level. Each logger
		// maps to a level or to <delete>, and with no collect section nothing is archived.
		DiagnosticArguments args = parse("{'installDir': '" + json(inst.toString()) + "', 'logging': {'def*': {"
				+ "'com.example.a': 'debug', 'com.example.b': '<delete>', 'com.example.c': 'error', 'com.example.d': '<delete>'}}}");

		new HeadlessDiagnostic(args).perform();

		Properties props = load(inst.resolve("profiles/default/configuration/log4j2.properties"));
		// a is edited to debug, b's entries are removed, and c is added and ends up as logger.2. d
		// was never present, so it is skipped rather than deleted.
		assertEquals(Map.of("logger.1.name", "com.example.a", "logger.1.level", "debug", "logger.2.name", "com.example.c",
				"logger.2.level", "error"), props);
		assertEquals("error", load(inst.resolve("profiles/other/configuration/log4j2.properties")).get("logger.1.level"));
		// Before rewriting, a copy of the old file is kept in a backup folder beside it, and one
		// copy still names com.example.b.
		try (var backups = Files.list(inst.resolve("profiles/default/configuration/backup"))) {
			assertTrue(backups.anyMatch(f -> "com.example.b".equals(load(f).get("logger.2.name"))));
		}
		// Each change is logged under the profile name with its kind: EDIT, DELETE, ADD or SKIP.
		for (String change : new String[] { "EDIT com.example.a: debug", "DELETE com.example.b", "ADD com.example.c: error",
				"SKIP com.example.d" }) {
			assertTrue(log.toString().contains("[Logging setup] default: " + change), change);
		}
		// A run that only sets logging writes nothing to the output folder.
		assertEquals(0, out.toFile().list().length);
	}

	private static Properties load(Path file) {
		Properties props = new Properties();
		try (var in = Files.newInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return props;
	}

	@Test
	void rejectsIncorrectArguments() throws Exception {
		// A missing file raises IOException. Unreadable JSON, an unsupported version and a missing
		// installDir each raise ArgumentsException, with the messages checked here.
		assertThrows(IOException.class, () -> ArgumentsParser.newInstance().parse(dir.resolve("missing.json").toFile()));
		assertThrows(ArgumentsException.class, () -> parse("{ broken"));
		ArgumentsException version = assertThrows(ArgumentsException.class,
				() -> parse("{'version': 2, 'installDir': '" + json(inst.toString()) + "'}"));
		assertEquals("Unsupported configuration version: 2", version.getMessage());
		ArgumentsException noInstall = assertThrows(ArgumentsException.class, () -> parse("{'collect': {}}"));
		assertEquals("\"installDir\" required", noInstall.getMessage());

		// Parsing accepts a relative or a missing installDir, but the HeadlessDiagnostic
		// constructor rejects both.
		assertThrows(IllegalArgumentException.class, () -> new HeadlessDiagnostic(parse("{'installDir': 'inst', 'collect': {}}")));
		assertThrows(IllegalArgumentException.class,
				() -> new HeadlessDiagnostic(parse("{'installDir': '" + json(dir.resolve("none").toString()) + "', 'collect': {}}")));
		// Arguments with neither collect nor logging construct fine but fail when performed.
		HeadlessDiagnostic nothingToDo = new HeadlessDiagnostic(parse("{'installDir': '" + json(inst.toString()) + "'}"));
		assertThrows(RuntimeException.class, nothingToDo::perform);
	}
}
