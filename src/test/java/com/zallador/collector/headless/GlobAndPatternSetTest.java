/*
 * Tests the glob-to-regex conversion and the include/exclude pattern sets used to filter names and
 * paths.
 */
package com.zallador.collector.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GlobAndPatternSetTest {

	private static boolean matches(String glob, String text) {
		return Glob.regex(glob).matcher(text).matches();
	}

	@Test
	void globWildcardsAndSeparators() {
		String sep = File.separator;
		// A single star stops at a separator while a double star crosses it, and a slash in the
		// glob matches either separator.
		assertTrue(matches("profiles/*/logs", "profiles" + sep + "default" + sep + "logs"));
		assertFalse(matches("profiles/*", "profiles" + sep + "default" + sep + "logs"));
		assertTrue(matches("profiles/**", "profiles" + sep + "default" + sep + "logs"));
		assertTrue(matches("a/b", "a/b") && matches("a/b", "a\\b"));
		assertTrue(matches("log?.txt", "log1.txt"));
		assertFalse(matches("log?.txt", "log12.txt"));
		assertFalse(matches("a.b", "axb"));
		// Matching ignores case by default; passing 0 as the second argument keeps case.
		assertTrue(matches("Install/LOGS", "install/logs"));
		assertFalse(Glob.regex("Install", 0).matcher("install").matches());
	}

	@Test
	void patternSetIncludesExcludesAndMerges() {
		PatternSet set = new PatternSet(List.of("def*", "prod"), List.of("default2"));
		// A name is kept when an include matches and no exclude does: default2 fits def* but is
		// excluded, and test fits no include.
		assertEquals(List.of("default", "prod"), set.filter(List.of("default", "default2", "prod", "test")));
		assertFalse(new PatternSet().matches("anything"));

		// Merging appends the other set's includes and excludes, so prod is now excluded and test
		// included.
		PatternSet merged = set.merge(new PatternSet(List.of("test"), List.of("prod")));
		assertEquals(List.of("def*", "prod", "test"), merged.getIncludes());
		assertEquals(List.of("default", "test"), merged.filter(List.of("default", "default2", "prod", "test")));

		String root = Paths.get("").toAbsolutePath().toString();
		// The map's relative keys are matched against absolute patterns, so the patterns are built
		// from the working folder; only logs/new.log passes.
		PatternSet paths = new PatternSet(List.of(root + "/logs/*"), List.of(root + "/logs/old.log"));
		Map<?, ?> kept = paths.filter(Map.of(Paths.get("logs", "new.log"), Paths.get("logs"), Paths.get("logs", "old.log"),
				Paths.get("logs"), Paths.get("conf", "a.xml"), Paths.get("conf")));
		assertEquals(Map.of(Paths.get("logs", "new.log"), Paths.get("logs")), kept);
	}
}
