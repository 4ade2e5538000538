/*
 * Drives the logging configuration editor in a GUI that is launched fresh for each test over a
 * sample installation. Every test first calls openEditor, which enters the installation folder on
 * the home page, chooses edit and moves on to the editor page. Widgets are read and changed
 * through onFx, on the JavaFX thread. Each change made through the GUI is checked twice: against
 * the rows the page shows, and against the loggers read back from the profile's log4j2.properties
 * by PropertiesLogConfigEditor. The export test also feeds the written JSON to HeadlessDiagnostic.
 */
package com.zallador.configeditor.controller.impl;

import static com.zallador.GuiDriver.answer;
import static com.zallador.GuiDriver.find;
import static com.zallador.GuiDriver.fire;
import static com.zallador.GuiDriver.onFx;
import static com.zallador.GuiDriver.type;
import static com.zallador.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.GuiDriver;
import com.zallador.GuiLauncher;
import com.zallador.SampleInstall;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.collector.controller.impl.ExportToFile;
import com.zallador.collector.headless.ArgumentsParser;
import com.zallador.collector.headless.app.HeadlessDiagnostic;
import com.zallador.configeditor.impl.PropertiesLogConfigEditor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the logging configuration editor of the real GUI: profiles, add, edit, delete and export.
 */
class EditorGuiTest {

	/**
	 * The loggers of the sample "default" profile, which several tests compare against.
	 */
	private static final Map<String, String> DEFAULT_LOGGERS = Map.of("com.example.a", "info", "com.example.b", "warn");

	@TempDir
	Path dir;
	private Path inst;
	private GuiLauncher gui;

	@BeforeEach
	void setUp() throws Exception {
		inst = SampleInstall.create(dir);
		gui = GuiDriver.launch();
	}

	@AfterEach
	void tearDown() throws Exception {
		GuiDriver.closeAll();
	}

	/** Chooses "edit" on the home page for the installation and goes to the editor page. */
	private void openEditor(Path installation) throws Exception {
		type("installFolderTextField", installation);
		fire("editConfigurationRadio");
		fire("next");
		// Looking up the profile box is the last step, so callers continue only once the editor
		// page's control can be found.
		find("profilesChoiceBox");
	}

	/** Selects the profile and returns the logger rows shown. */
	private Map<String, String> select(String profile) throws Exception {
		ChoiceBox<String> profiles = find("profilesChoiceBox");
		onFx(() -> {
			profiles.setValue(profile);
			// onFx returns a value, so a void action returns null.
			return null;
		});
		return shownRows();
	}

	/** The rows of the logger list, as name to level. */
	private static Map<String, String> rows(VBox loggers) {
		// Each row is keyed by the text of its #name label and mapped to its #level label.
		// Collectors.toMap throws if two rows show the same name.
		return loggers.getChildren().stream().collect(
				Collectors.toMap(row -> ((Label) row.lookup("#name")).getText(), row -> ((Label) row.lookup("#level")).getText()));
	}

	private Map<String, String> shownRows() throws Exception {
		VBox loggers = find("loggers");
		return onFx(() -> rows(loggers));
	}

	/** Fires the button of a logger's row. */
	private void fireRow(String logger, String button) throws Exception {
		VBox loggers = find("loggers");
		// Takes the first row whose name label matches. orElseThrow fails the test if no row shows
		// that logger.
		Button target = onFx(() -> loggers.getChildren().stream().filter(row -> logger.equals(((Label) row.lookup("#name")).getText()))
				.map(row -> (Button) row.lookup("#" + button)).findFirst().orElseThrow());
		// runLater returns without waiting for the action, so a confirmation dialog the button
		// opens can then be answered through answer.
		Platform.runLater(target::fire);
	}

	private Map<String, String> loggersIn(String profile) throws Exception {
		// Reads the profile's file from disk, independent of what the page shows.
		return new PropertiesLogConfigEditor(inst.resolve("profiles/" + profile + "/configuration/log4j2.properties").toFile()).getLoggers();
	}

	@Test
	void editPageListsTheProfilesAndTheirLoggers() throws Exception {
		openEditor(inst);
		assertEquals("Edit logging configuration", onFx(((Label) find("title"))::getText));
		assertFalse(onFx(((Button) find("next"))::isVisible));
		assertTrue(onFx(((Button) find("export"))::isVisible));
		ChoiceBox<String> profiles = find("profilesChoiceBox");
		assertEquals(Set.of("default", "other"), onFx(() -> Set.copyOf(profiles.getItems())));
		// The first profile in the list is preselected, and its rows are shown before any
		// selection is made.
		String first = onFx(() -> profiles.getItems().get(0));
		assertEquals(first, onFx(profiles::getValue));
		assertEquals(loggersIn(first), shownRows());
		assertEquals(DEFAULT_LOGGERS, select("default"));
		assertEquals(Map.of("com.example.a", "error"), select("other"));

		fire("back");
		TextField installFolder = find("installFolderTextField");
		assertEquals(inst.toString(), onFx(installFolder::getText));
		assertFalse(onFx(((Button) find("export"))::isVisible));
		// A directory named like the configuration file makes a profile whose loading fails. The
		// error dialog's text must end with the load message, and it is closed with OK.
		Files.createDirectories(inst.resolve("profiles/broken/configuration/log4j2.properties"));
		openEditor(inst);
		select("broken");
		assertTrue(answer(ButtonData.OK_DONE).endsWith("Cannot load a configuration from a directory"));
		fire("back");
		Path empty = dir.resolve("empty");
		// This installation has only the product marker file and no profiles. The page then shows
		// the DCT0003 message as the first child of the list and disables Add.
		SampleInstall.write(empty.resolve("install/products/OSGI.prop"), "product=sample");
		openEditor(empty);
		VBox loggers = find("loggers");
		assertEquals("DCT0003: No profiles were found in the installation folder.",
				onFx(() -> ((Label) loggers.getChildren().get(0)).getText()));
		assertTrue(onFx(((Button) find("addButton"))::isDisabled));
	}

	@Test
	void addWritesTheLoggerAndClosesTheDialog() throws Exception {
		openEditor(inst);
		select("default");
		fire("addButton");
		ComboBox<String> name = find("loggerName");
		Scene dialog = onFx(name::getScene);
		onFx(() -> {
			name.getEditor().setText("com.example.c");
			// as when the field loses focus to the Add button
			name.commitValue();
			((ChoiceBox<String>) dialog.lookup("#levelValues")).setValue("error");
			((Button) dialog.lookup("#addButton")).fire();
			return null;
		});
		// The dialog closes only after the add is handled, so the file and the rows are compared
		// after that point.
		waitFor(() -> !dialog.getWindow().isShowing());
		Map<String, String> expected = Map.of("com.example.a", "info", "com.example.b", "warn", "com.example.c", "error");
		assertEquals(expected, loggersIn("default"));
		assertEquals(expected, shownRows());
		// A single change leaves exactly one file in the profile's backup folder.
		try (var backups = Files.list(inst.resolve("profiles/default/configuration/backup"))) {
			assertEquals(1, backups.count());
		}
	}

	@Test
	void editWritesTheNewLevelOnlyWhenConfirmed() throws Exception {
		openEditor(inst);
		select("default");
		fireRow("com.example.b", "edit");
		Label name = find("loggerName");
		Scene dialog = onFx(name::getScene);
		// In the edit dialog the name is a Label, not an editable field.
		assertEquals("com.example.b", onFx(name::getText));
		Button save = onFx(() -> {
			((ChoiceBox<String>) dialog.lookup("#levelValues")).setValue("debug");
			return (Button) dialog.lookup("#saveButton");
		});
		Platform.runLater(save::fire);
		// Answering NO keeps the dialog open and leaves the file unchanged. Saving again and
		// answering YES writes the level and closes the dialog.
		answer(ButtonData.NO);
		assertTrue(onFx(() -> dialog.getWindow().isShowing()));
		assertEquals(DEFAULT_LOGGERS, loggersIn("default"));

		Platform.runLater(save::fire);
		answer(ButtonData.YES);
		waitFor(() -> !dialog.getWindow().isShowing());
		assertEquals(Map.of("com.example.a", "info", "com.example.b", "debug"), loggersIn("default"));
		assertEquals("debug", shownRows().get("com.example.b"));
	}

	@Test
	void deleteRemovesTheLoggerWhenConfirmed() throws Exception {
		openEditor(inst);
		select("default");
		fireRow("com.example.a", "delete");
		assertEquals("Do you want to delete the logger com.example.a?", answer(ButtonData.YES));
		VBox loggers = find("loggers");
		// The row list changes only after the confirmation is handled, so the test polls until one
		// row remains before comparing.
		waitFor(() -> rows(loggers).size() == 1);
		assertEquals(Map.of("com.example.b", "warn"), shownRows());
		assertEquals(Map.of("com.example.b", "warn"), loggersIn("default"));
	}

	@Test
	void exportWritesTheLoggingSetupThatHeadlessApplies() throws Exception {
		openEditor(inst);
		select("default");
		File json = dir.resolve("logging.json").toFile();
		onFx(() -> {
			// Runs on the JavaFX thread with the editor controller, the launcher and the target
			// JSON file.
			ExportToFile.install(Controllers.getInstance().getEditorController(), gui, json);
			return null;
		});

		fire("export");
		// File.length is 0 while the file is missing or empty, so the JSON is parsed only once
		// something has been written.
		JsonNode config = waitFor(() -> json.length() > 0 ? new ObjectMapper().readTree(json) : null);
		List<String> keys = new ArrayList<>();
		config.fieldNames().forEachRemaining(keys::add);
		// The top-level keys must appear in exactly this order: version, installDir, logging.
		assertEquals(List.of("version", "installDir", "logging"), keys);
		assertEquals(1, config.get("version").asInt());
		assertEquals(inst.toString(), config.get("installDir").asText());
		assertEquals(new ObjectMapper().valueToTree(Map.of("default", DEFAULT_LOGGERS)), config.get("logging"));

		// Overwrites the default profile with a single debug logger. Running HeadlessDiagnostic on
		// the exported file must then restore the exported loggers.
		SampleInstall.write(inst.resolve("profiles/default/configuration/log4j2.properties"), "logger.1.name=com.example.a\nlogger.1.level=debug\n");
		new HeadlessDiagnostic(ArgumentsParser.newInstance().parse(json)).perform();
		assertEquals(DEFAULT_LOGGERS, loggersIn("default"));
	}
}
