/*
 * Runs a modal window that adds one logger to a logging configuration. Loading the FXML calls
 * initialize, which labels the buttons and ties the Add button's enabled state to the typed name.
 * The caller then hands over the editor through setConfigEditor, which fills the level list. add
 * writes the name and the chosen level through that editor, has the editor page rebuild its logger
 * list, and closes the window.
 */
package com.zallador.configeditor.controller.impl;

import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.configeditor.impl.XmlLogConfigEditor;
import com.zallador.resources.Resources;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

/**
 * Windows for adding a new logger in configuration file.
 */
public class AddLoggerController extends AbstractController {

	@FXML
	private ComboBox<? extends String> loggerName;

	@FXML
	private Button addButton, cancelButton;

	@FXML
	private ChoiceBox<String> levelValues;

	private LogConfigurationEditor configEditor;


	public void setConfigEditor(LogConfigurationEditor configEditor) {
		this.configEditor = configEditor;

		// The level list is filled here rather than in initialize, so it is set up after the
		// caller supplies the editor.
		initChoiceBox();
	}

	private void initChoiceBox() {
		levelValues.setItems(FXCollections.observableList(XmlLogConfigEditor.getLevelValues()));
		// Preselects the first level as the default choice.
		levelValues.setValue(XmlLogConfigEditor.getLevelValues().get(0));
	}

	@FXML
	private void initialize() {
		Resources resources = Resources.getInstance();

		// Add stays disabled while no name is typed.
		addButton.setDisable(true);
		addButton.setText(resources.getLabel("ADD_BUTTON"));
		cancelButton.setText(resources.getLabel("CANCEL_BUTTON"));
		loggerName.getEditor().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// This runs on each change to the typed text, so clearing the name disables Add
				// again.
				addButton.setDisable(newValue.isEmpty());

			}
		});

	}

	@FXML
	private void add() throws IOException, LogConfigurationException {
		configEditor.addLogger(loggerName.getValue(), levelValues.getValue());

		// Refreshing after the write lets the page show the new logger, because the page builds a
		// fresh editor from the file.
		Controllers.getInstance().getEditorController().listLoggersByProfile();

		close();
	}

	@FXML
	private void close() {
		// The window is reached through the button's scene because the controller keeps no Stage
		// reference.
		Stage currentStage = (Stage) addButton.getScene().getWindow();
		currentStage.close();
	}

}
