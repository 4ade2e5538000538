/*
 * Tests the XML and properties logging editors directly on files. Each test checks the loggers
 * kept in memory, then re-reads the file with a new editor to confirm they match. The XML test
 * also checks which surrounding content survives the edits and how many backups they leave.
 */
package com.zallador.configeditor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.SampleInstall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfigEditorsTest {

	@TempDir
	Path dir;

	@Test
	void xmlEditorAddsEditsAndDeletesLoggers() throws Exception {
		Path file = dir.resolve("profiles/default/configuration/log4j.xml");
		// The comment "server" sits just before logger com.example.a, and the appender and root
		// come before and after the loggers.
		SampleInstall.write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
				+ "  <appender name=\"console\" class=\"org.apache.log4j.ConsoleAppender\"/>\n"
				+ "  <!-- server -->\n  <logger name=\"com.example.a\">\n    <level value=\"info\"/>\n  </logger>\n"
				+ "  <logger name=\"com.example.b\">\n    <level value=\"warn\"/>\n  </logger>\n"
				+ "  <root>\n    <level value=\"error\"/>\n  </root>\n</log4j:configuration>\n");

		XmlLogConfigEditor editor = new XmlLogConfigEditor(file.toFile());
		// The file lies under profiles/default/configuration, and the profile name reported is
		// "default".
		assertEquals("default", editor.getProfileName());
		editor.deleteLogger("com.example.a");
		editor.editLogger("com.example.b", "error");
		editor.addLogger("com.example.c", "debug");

		Map<String, String> expected = Map.of("com.example.b", "error", "com.example.c", "debug");
		assertEquals(expected, editor.getLoggers());
		assertEquals(expected, new XmlLogConfigEditor(file.toFile()).getLoggers());
		String xml = Files.readString(file);
		// Deleting com.example.a also removes the comment before it, while the appender and root
		// stay.
		assertFalse(xml.contains("server") || xml.contains("com.example.a"));
		assertTrue(xml.contains("<appender") && xml.contains("<root>"));
		try (var backups = Files.list(file.resolveSibling("backup"))) {
			// Three changes, namely delete, edit and add, leave three backup files.
			assertEquals(3, backups.count());
		}

		// a logger that is the root's first child, after only whitespace
		SampleInstall.write(file, "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
				+ "  <logger name=\"com.example.a\"><level value=\"info\"/></logger>\n</log4j:configuration>\n");
		// setConfigurationFile points the existing editor at the rewritten file, so the delete
		// acts on the new content.
		editor.setConfigurationFile(file.toFile());
		editor.deleteLogger("com.example.a");
		assertEquals(Map.of(), new XmlLogConfigEditor(file.toFile()).getLoggers());
	}

	@Test
	void propertiesEditorMovesTheLastLoggerIntoADeletedMiddleOne() throws Exception {
		Path file = dir.resolve("log4j2.properties");
		SampleInstall.write(file, "logger.1.name=a\nlogger.1.level=info\nlogger.2.name=b\nlogger.2.level=warn\n"
				+ "logger.3.name=c\nlogger.3.level=debug\n");

		PropertiesLogConfigEditor editor = new PropertiesLogConfigEditor(file.toFile());
		// Deleting b frees slot 2, and the last logger c moves into it. Adding d then takes slot
		// 3, giving 1=a, 2=c, 3=d with no gap.
		editor.deleteLogger("b");
		editor.addLogger("d", "error");

		Properties props = new Properties();
		try (var in = Files.newInputStream(file)) {
			props.load(in);
		}
		// Properties is a Hashtable, so it can be compared with a Map entry by entry.
		assertEquals(Map.of("logger.1.name", "a", "logger.1.level", "info", "logger.2.name", "c", "logger.2.level", "debug",
				"logger.3.name", "d", "logger.3.level", "error"), props);
		assertEquals(Map.of("a", "info", "c", "debug", "d", "error"), new PropertiesLogConfigEditor(file.toFile()).getLoggers());
	}
}
