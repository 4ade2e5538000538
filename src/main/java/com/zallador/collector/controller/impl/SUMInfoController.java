/*
 * Lets the user tick update-manager logs and fix level, pick the update-manager folder, and turns
 * the ticks into archive entries and file sets. The folder field and its browse button are enabled
 * only while a box is ticked. Typing or browsing to a folder that exists passes it to the
 * collector.
 */
package com.zallador.collector.controller.impl;

import com.zallador.collector.headless.PatternSet;
import com.zallador.collector.impl.SUMCollector;

import java.io.File;
import java.nio.file.Path;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class SUMInfoController {

	@FXML
	private CheckBox sumLogs;
	@FXML
	private CheckBox fixLevel;
	@FXML
	private TextField sumFolderPath;
	@FXML
	private Button browseSUMFolderPath;

	private SUMCollector sumCollector;
	/**
	 * Kept in one field so the same instance can be removed and added again.
	 */
	private final ChangeListener<String> sumFolderListener = (observable, oldValue, newValue) -> checkSUMFolder();

	@FXML
	private void checkInput() {
		if (isSUMInfoSelected()) {
			sumFolderPath.setDisable(false);
			browseSUMFolderPath.setDisable(false);
			// Removed first, so ticking again does not add the listener a second time.
			sumFolderPath.textProperty().removeListener(sumFolderListener);
			sumFolderPath.textProperty().addListener(sumFolderListener);
		} else {
			sumFolderPath.setDisable(true);
			browseSUMFolderPath.setDisable(true);
		}
	}

	public boolean isSUMInfoSelected() {
		return sumLogs.isSelected() || fixLevel.isSelected();
	}

	/**
	 * A path that does not exist is ignored, and the collector keeps its earlier folder.
	 */
	@FXML
	private void checkSUMFolder() {
		File sumFolder = new File(sumFolderPath.getText());
		if (sumFolder.exists()) {
			sumCollector.setSUMFolderPath(sumFolderPath.getText());
		}
	}

	/**
	 * Logs are filed under the folder text as typed, and fix level under the installation folder;
	 * if both strings match, add merges them into one entry. With neither box ticked, the result
	 * is empty.
	 */
	FileSets collectAllInfo() {
		FileSets result = new FileSets();
		if (sumLogs.isSelected()) {
			sumCollector.getArchiverConfiguration().withFileToArchive(sumCollector.getSUMLogsPaths());
			result.add(getSUMFolder(),
					new PatternSet(sumCollector.getSUMLogsPaths().keySet().stream().map(Path::toString).collect(Collectors.toList())));
		}
		if (fixLevel.isSelected()) {
			sumCollector.appendFilesToArchive(sumCollector.getFixLevel());
			result.add(sumCollector.getInstallationFolderPath(),
					new PatternSet(sumCollector.getFixLevel()));
		}
		return result;
	}

	/**
	 * Setting the text fires the listener, if it is registered, so a chosen folder reaches the
	 * collector at once.
	 */
	@FXML
	private void setSUMFolder() {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		File sumFolder = directoryChooser.showDialog(new Stage());
		if (sumFolder != null) {
			sumFolderPath.setText(sumFolder.getAbsolutePath());
		}
	}

	public String getSUMFolder() {
		return sumFolderPath.getText();
	}

	public void setSUMCollector(SUMCollector sumCollector) {
		this.sumCollector = sumCollector;
	}
}
