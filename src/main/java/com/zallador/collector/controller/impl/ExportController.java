/*
 * Writes diagnostic settings chosen in the collector screens to a JSON file the user picks.
 * exportFileCollection gathers the selected file sets from the main collector controller, rewrites
 * their patterns relative to their base folders and files them under the installation or
 * update-manager folder; exportLoggingSetup writes the loggers of the current editor profile. Both
 * share one lazily built save dialog and one lazily built ObjectMapper, and on a write failure
 * they show an error alert instead of throwing.
 */
package com.zallador.collector.controller.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zallador.alert.ErrorAlert;
import com.zallador.alert.WarningAlert;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.collector.headless.PatternSet;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.resources.Resources;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class ExportController extends AbstractController {

	private static Logger log = Logger.getLogger(ExportController.class);
	private FileChooser fileChooser;
	private ObjectMapper mapper;
	private Controllers controllers = Controllers.getInstance();

	/**
	 * Builds the dialog only on first use, and the output folder seeds its start folder only then.
	 * After a save it remembers the chosen folder and name, so the next export opens there.
	 * Returns null when the user cancels.
	 */
	File chooseFile() {
		if (fileChooser == null) {
			fileChooser = new FileChooser();
			fileChooser.setTitle(Resources.getInstance().getLabel("EXPORT_DIAGNOSTIC_CONFIGURATION"));
			fileChooser.getExtensionFilters()
					.add(new FileChooser.ExtensionFilter(Resources.getInstance().getLabel("JSON_FILE"), "*.json"));
			String outputDir = Controllers.getInstance().getCollectorHomeController().getOutputFolder();
			if (outputDir != null) {
				fileChooser.setInitialDirectory(new File(outputDir));
			}
			fileChooser.setInitialFileName("diagnostic.json");
		}
		File configFile = fileChooser.showSaveDialog(mainApp.getPrimaryStage());
		if (configFile != null) {
			fileChooser.setInitialDirectory(configFile.getParentFile());
			fileChooser.setInitialFileName(configFile.getName());
		}
		return configFile;
	}

	/**
	 * Null values are left out of the output, so a missing folder drops its key rather than
	 * writing null; the array indenter puts each array element on its own line.
	 */
	private ObjectMapper mapper() {
		if (mapper == null) {
			DefaultPrettyPrinter prettyPrinter = new DefaultPrettyPrinter()
				.withArrayIndenter(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE);
			mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).enable(SerializationFeature.INDENT_OUTPUT)
				.setDefaultPrettyPrinter(prettyPrinter);
		}
		return mapper;
	}

	/**
	 * Nothing is exported unless collectInformation reports a selection; the file sets are read
	 * only after that call.
	 */
	public void exportFileCollection() {
		CollectorMainController collectorController = controllers.getCollectorMainController();
		if (!collectorController.collectInformation()) {
			new WarningAlert(mainApp.getPrimaryStage(), "No files selected").showAndWait();
		} else {
			File target = chooseFile();
			if (target != null) {
				// LinkedHashMap keeps keys in insertion order, so the JSON shows version,
				// installDir, outputDir, updateManagerDir and collect in that order.
				Map<String, Object> config = new LinkedHashMap<>();
				config.put("version", 1);
				String installDir = controllers.getCollectorHomeController().getInstallationFolder();
				String outputDir = controllers.getCollectorHomeController().getOutputFolder();
				String sumDir = controllers.getCollectorMainController().getSUMFolderPath();
				config.put("installDir", installDir);
				config.put("outputDir", outputDir);
				config.put("updateManagerDir", sumDir);
				Map<String, Object> collect = new LinkedHashMap<>();
				config.put("collect", collect);
				FileSets fileSets = collectorController.fileSets;
				// Changes the collector's shared file sets in place: patterns become relative
				// while the base folder keys stay the same, and those keys are what the equals
				// tests below compare against.
				fileSets.relativize();
				for (String baseDir : fileSets.baseDirs()) {
					PatternSet patternSet = fileSets.patternSet(baseDir);
					// Matched by exact string. If the installation and update-manager folders are
					// the same string, the first branch wins and no updateManager entry is
					// written. A set under any other folder is only logged, not exported.
					if (baseDir.equals(installDir)) {
						collect.put("includes", patternSet.getIncludes());
						collect.put("excludes", patternSet.getExcludes());
					} else if (baseDir.equals(sumDir)) {
						Map<String, Object> updateManager = new LinkedHashMap<>();
						updateManager.put("includes", patternSet.getIncludes());
						updateManager.put("excludes", patternSet.getExcludes());
						collect.put("updateManager", updateManager);
					} else {
						log.warn("Unknown base directory: " + baseDir);
					}
				}
				try {
					mapper().writeValue(target, config);
				} catch (JsonProcessingException e) {
					log.error("Could not genereate JSON diagnostic configuration", e);
				} catch (IOException e) {
					log.info("Could not write diagnostic configuration file", e);
					new ErrorAlert(mainApp.getPrimaryStage(), errorMessage(e)).showAndWait();
				}
			} else {
				log.debug("No file chosen (not exporting diagnostic configuration)");
			}
		}

	}

	public void exportLoggingSetup() {
		File target = chooseFile();
		if (target != null) {
			Map<String, Object> config = new LinkedHashMap<>();
			config.put("version", 1);
			config.put("installDir", controllers.getCollectorHomeController().getInstallationFolder());
			LogConfigurationEditor logConfig = controllers.getEditorController().getConfigEditorByProfile();
			// One-entry map from the profile name to that profile's loggers.
			config.put("logging", Collections.singletonMap(logConfig.getProfileName(), logConfig.getLoggers()));
			try {
				mapper().writeValue(target, config);
			} catch (JsonProcessingException e) {
				log.error("Could not genereate JSON diagnostic configuration", e);
			} catch (IOException e) {
				log.info("Could not write diagnostic configuration file", e);
				new ErrorAlert(mainApp.getPrimaryStage(), errorMessage(e)).showAndWait();
			}
		} else {
			log.debug("No file chosen (not exporting diagnostic configuration)");
		}
	}

	/**
	 * Falls back to the exception's class name when it carries no message, so the alert never
	 * shows an empty text.
	 */
	private static String errorMessage(Throwable t) {
		String msg = t.getLocalizedMessage();
		return msg == null ? t.getClass().getName() : msg;
	}
}
