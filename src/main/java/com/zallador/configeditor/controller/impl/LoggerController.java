package com.zallador.configeditor.controller.impl;

import com.zallador.GuiLauncher;
import com.zallador.alert.Alert;
import com.zallador.alert.Prompt;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.resources.Resources;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller class for a particular logger in a list view of the loggers.
 */
public class LoggerController extends AbstractController {

    /** The name of the Logger the controller refers to */
    @FXML
    private Label name;

    /** The logging level of the Logger the controller refers to */
    @FXML
    private Label level;

    /** The edit button. Opens the Logger for editing. */
    @FXML
    private Button edit;

    /** The delete button. Removes the Logger. */
    @FXML
    private Button delete;

    /** Log4j Configuration XML editor */
    private LogConfigurationEditor configEditor;

    /** Singleton Resources class instance */
	private Resources resources = Resources.getInstance();

	/** Logger instance */
	private Logger logger = LogManager.getLogger(EditorController.class);

	/**
	 * Initializes the elements with labels from the language files.
	 */
	@FXML
	private void initialize() {
		// FXMLLoader calls this after the @FXML fields are injected, so the buttons are set here.
		edit.setText(resources.getLabel("EDIT_BUTTON"));
		delete.setText(resources.getLabel("DELETE_BUTTON"));
	}

	/**
	 * Sets the name of the Logger.
	 */
	public void setName(String name) {
	    this.name.setText(name);
	}

	/**
	 * Sets the level of the Logger.
	 */
	public void setLevel(String level) {
	    this.level.setText(level);
	}

	/**
	 * Sets the Log4j Configuration XML editor.
	 */
	public void setEditor(LogConfigurationEditor configEditor) {
	    this.configEditor = configEditor;
	}

	/**
	 * Opens the edit the Logger screen.
	 */
	@FXML
	private void edit() {
		 try {
			 FXMLLoader fxmlLoader = new FXMLLoader(GuiLauncher.class.getResource("configeditor/view/EditLogger.fxml"));
			 Parent editScreen = fxmlLoader.load();
			 Stage stage = new Stage();
			 stage.setScene(new Scene(editScreen));
			 stage.setTitle(resources.getLabel("CHANGE_LOGGER_TITLE"));
			 // Application-modal blocks input to the other windows while the editor is open.
			 stage.initModality(Modality.APPLICATION_MODAL);

			 // Refreshes the logger list so changes made in the edit window show up. This fires
			 // only when the window is closed from outside, such as its title-bar button;
			 // Stage.close() from code does not trigger it.
			 stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			        @Override
			        public void handle(WindowEvent event) {
			             try {
							Controllers.getInstance().getEditorController().listLoggersByProfile();
						} catch (IOException e) {
							// A failed refresh is shown to the user instead of propagating out of
							// the event handler.
							Alert alert = new Alert(new Stage(), e.getMessage());
							alert.centerOnScreen();
							alert.showAlert();
						}
			        }
			 });

			 // The controller exists only after load(). The logger name is read from the label, so
			 // setName must have been called before editing.
			 EditLoggerController editLoggerController = fxmlLoader.getController();
			 editLoggerController.setConfigEditor(configEditor);
			 editLoggerController.setLoggerName(name.getText());

	         stage.show();
	     } catch (IOException e) {
	    	 logger.error(e.getMessage());
	         e.printStackTrace();
	     }
	}

	/**
	 * Deletes the particular Logger.
	 * @throws IOException
	 * @throws LogConfigurationException
	 */
	@FXML
	private void delete() throws IOException, LogConfigurationException {
		String title = resources.getLabel("DELETE_LOGGER_PROMPT_TITLE");
		String content = resources.getLabel("DELETE_LOGGER_PROMPT_CONTENT");
		String yes = resources.getLabel("YES_BUTTON");
		String no = resources.getLabel("NO_BUTTON");
		Prompt promptDelete = new Prompt(title, content + " " + name.getText() + "?", yes, no);
		// Deletes and refreshes only when the prompt returns true. Exceptions from either step
		// propagate out of this handler.
		if (promptDelete.getInput()) {
			configEditor.deleteLogger(name.getText());
			Controllers.getInstance().getEditorController().listLoggersByProfile();
		}
	}

}
