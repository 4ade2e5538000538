/*
 * Runs a window that changes the level of one existing logger. initialize only labels the buttons.
 * The caller sets the name label through setLoggerName and passes the editor through
 * setConfigEditor, which fills the level list with its first value preselected. save asks for
 * confirmation and, on yes, writes the new level through the editor, has the editor page rebuild
 * its list and closes. On no, the window stays open.
 */
package com.zallador.configeditor.controller.impl;

import com.zallador.alert.Prompt;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.configeditor.impl.XmlLogConfigEditor;
import com.zallador.resources.Resources;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * Controller for editing the properties of the current logger
 *
 */
public class EditLoggerController extends AbstractController {

	@FXML
	private Label loggerName;

	@FXML
	private ChoiceBox<String> levelValues;

	@FXML
	private Button saveButton, cancelButton;

	private LogConfigurationEditor configEditor;

	@FXML
	private void initialize() {
		Resources resources = Resources.getInstance();
		saveButton.setText(resources.getLabel("SAVE_BUTTON"));
		cancelButton.setText(resources.getLabel("CANCEL_BUTTON"));
	}

	public void setConfigEditor(LogConfigurationEditor configEditor) {
		this.configEditor = configEditor;

		initChoiceBox();
	}

	public void setLoggerName(String name) {
		loggerName.setText(name);
	}

	private void initChoiceBox() {
		levelValues.setItems(FXCollections.observableList(XmlLogConfigEditor.getLevelValues()));
		// The default is the first level, not the logger's current level.
		levelValues.setValue(XmlLogConfigEditor.getLevelValues().get(0));
	}

	@FXML
	public void save() throws IOException, LogConfigurationException {
		Resources resources = Resources.getInstance();
		String title = resources.getLabel("SAVE_CHANGES_PROMPT_TITLE");
		String content = resources.getLabel("SAVE_CHANGES_PROMPT_CONTENT");
		String yes = resources.getLabel("YES_BUTTON");
		String no = resources.getLabel("NO_BUTTON");
		Prompt promptSave = new Prompt(title, content, yes, no);

		// A declined prompt leaves the configuration and the window untouched.
		if (promptSave.getInput()) {
			// The logger is identified by the label text, so setLoggerName must run before save.
			configEditor.editLogger(loggerName.getText(), levelValues.getValue());
			Controllers.getInstance().getEditorController().listLoggersByProfile();
			close();
		}
	}

	@FXML
	public void close() {
		// Closing through the button's window shuts only this dialog.
		Stage stage = (Stage) cancelButton.getScene().getWindow();
		stage.close();
	}
}
