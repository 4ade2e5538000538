package com.zallador.configeditor.controller.impl;

import com.zallador.GuiLauncher;
import com.zallador.alert.Alert;
import com.zallador.alert.ErrorAlert;
import com.zallador.applicationmain.controller.ExportCapable;
import com.zallador.applicationmain.controller.Footer;
import com.zallador.applicationmain.controller.NavigationControllable;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.applicationmain.controller.impl.FooterController;
import com.zallador.applicationmain.controller.impl.HeaderController;
import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.collector.controller.impl.CollectorHomeController;
import com.zallador.collector.controller.impl.ExportController;
import com.zallador.collector.impl.ProfileInfoCollector;
import com.zallador.collector.impl.ProfileSeeker;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.configeditor.controller.LogConfigurationPage;
import com.zallador.configeditor.impl.PropertiesLogConfigEditor;
import com.zallador.resources.Resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Navigation and structure for Configure logging GUI.
 *
 */
public class EditorController extends AbstractController implements LogConfigurationPage, NavigationControllable, ExportCapable {

	@FXML
	private AnchorPane root;

	@FXML
	private VBox loggers;

	@FXML
	private Button addButton;
	
	@FXML
	private Label selectProfileLabel;
	
	@FXML
	private ChoiceBox<String> profilesChoiceBox;

	private String installationFolderPath;
	private LogConfigurationEditor configEditor;
	
	private ExportController exportController = new ExportController();

	private Controllers controllers = Controllers.getInstance();
	private Resources resources = Resources.getInstance();

	@Override
	public void setMainApp(GuiLauncher mainApp) {
		super.setMainApp(mainApp);

		// The export controller gets the same main app so exporting works from this page.
		exportController.setMainApp(mainApp);
	}

	/**
	 * Rewrites the default footer and header controllers.
	 */
	@FXML
	private void initialize() {
		FooterController footerController = controllers.getFooterController();
		HeaderController headerController = controllers.getHeaderController();

		// Registers this page with the footer under its key. Next is hidden and unmanaged because
		// this is the last page; next() throws.
		footerController.getControllers().put(Footer.CONFIG_EDITOR_PAGE, this);
		footerController.getNextButton().setVisible(false);
		footerController.getNextButton().setManaged(false);
		footerController.getBackButton().setDisable(false);
		headerController.setTitle(resources.getLabel("EDIT_LOG_CONFIG_TITLE"));
		headerController.setAboutVisible(false);
		selectProfileLabel.setText(resources.getLabel("SELECT_PROFILE"));
		addButton.setText(resources.getLabel("ADD_BUTTON"));
		
		// Read once at load; the collector home controller must already hold the installation
		// folder.
		installationFolderPath = controllers.getCollectorHomeController().getInstallationFolder();
		
		// Any change of selected profile, including the default set in listProfiles(), reloads the
		// logger list; an IOException is shown as an error alert instead of propagating.
		profilesChoiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				try {
					listLoggersByProfile();
				} catch (IOException e) {
					Alert alert = new ErrorAlert(new Stage(), e.getMessage());
					alert.centerOnScreen();
					alert.showAlert();
				}

			}
		});
	}

	/**
	 * Lists the profiles from the selected root path in GUI.
	 */
	@Override
	public void listProfiles() {
		// Throws the unchecked InstallDirException when the installation folder does not exist.
		ProfileSeeker profileSeeker = new ProfileSeeker(Paths.get(installationFolderPath), ArchiverConfiguration.createEmpty());

		List<String> profileFolders = profileSeeker.getInstalledProfiles();
		
		if(profileFolders != null) {
			ObservableList<String> profileNames = FXCollections.observableArrayList();
			profileNames.addAll(profileFolders);
	
			profilesChoiceBox.setItems(profileNames);
			// Setting the first profile as value triggers the selection listener, which lists its
			// loggers.
			if(!profilesChoiceBox.getItems().isEmpty()) {
				String defaultProfile = profileNames.get(0);
				profilesChoiceBox.setValue(defaultProfile);
			}
			else {
				// With no profiles, a warning replaces the list and Add is disabled, since there
				// is no configuration to add to.
				String warning = Resources.getInstance().getError("DCT0003");
				loggers.getChildren().add(new Label(warning));
				
				addButton.setDisable(true);
			}
		}
	}

	/**
	 * Gets the logging configuration file by the specific selected profile.
	 * 
	 * @return configuration editor, or null if it could not be created
	 */
	public LogConfigurationEditor getConfigEditorByProfile() {
		String profile = profilesChoiceBox.getValue();

		// With nothing selected, the profile is null and ends up as the text "null" in the path.
		ProfileInfoCollector profileInfoCollector = new ProfileInfoCollector(Paths.get(installationFolderPath), profile, ArchiverConfiguration.createEmpty());
		String logPath = profileInfoCollector.getLogConfigPath();

		File logConfig = new File(logPath);
		// On failure the error is shown here and null returned; callers must check for null.
		try {
			return new PropertiesLogConfigEditor(logConfig);
		} catch (IOException | LogConfigurationException e) {
			Alert alert = new ErrorAlert(new Stage(), e.getMessage());
			alert.centerOnScreen();
			alert.showAlert();
			return null;
		}

	}

	/**
	 * Lists all the loggers by the selected profile.
	 */
	@Override
	public void listLoggersByProfile() throws IOException {
		// Cleared first so a refresh replaces the entries instead of appending; on error the list
		// stays empty.
		loggers.getChildren().clear();

		// A new editor is created on each refresh; the add window and the logger entries receive
		// this instance.
		configEditor = getConfigEditorByProfile();
		// Nothing can be added to a configuration that failed to load.
		addButton.setDisable(configEditor == null);
		// the error has already been shown to the user
		if (configEditor == null) {
			return;
		}

		Set<String> keys = configEditor.getLoggers().keySet();
		for (String name : keys) {
			listSingleLogger(name, configEditor.getLoggers().get(name));
		}
	}

	/**
	 * Generates each logger entry and displays it.
	 * 
	 * @param name
	 * @param value
	 * @throws IOException 
	 */
	private void listSingleLogger(String name, String value) throws IOException {
		// Each entry gets its own view and controller, all sharing the current editor.
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("configeditor/view/Logger.fxml"));
		AnchorPane logger = loader.load();

		LoggerController loggerController = loader.getController();
		loggerController.setMainApp(mainApp);
		loggerController.setEditor(configEditor);
		loggerController.setName(name);
		loggerController.setLevel(value);

		loggers.getChildren().add(logger);
	}

	/**
	 * Returns the name of the selected profile.
	 * 
	 * @return profileName
	 */
	@Override
	public String getSelectedProfile() {
		return profilesChoiceBox.getValue();
	}

	/**
	 * Triggers 'Back' button action.
	 * @throws IOException 
	 */
	@Override
	public void back() throws IOException {
		// Back recreates the collector home page and restores the installation folder into its
		// text field.
		CollectorHomeController collectorHomeController = loadPage("collector/view/CollectorHome.fxml").getController();
		
		controllers.setCollectorHomeController(collectorHomeController);
		
		collectorHomeController.getInstallationFolderTextField().setText(installationFolderPath);
		collectorHomeController.setMainApp(mainApp);
		
		// Decremented twice, so the footer page counter moves back two steps.
		controllers.getFooterController().decrementPage();

		controllers.getFooterController().decrementPage();
	}

	/**
	 * Triggers 'Next' button action; throws an exception and should not be used.
	 */
	@Override
	public void next() {
		throw new UnsupportedOperationException("Non-existing next page.");
	}

	/**
	 * Opens a windows for adding a new logger for the given configuration file.
	 * @throws IOException 
	 */
	@FXML
	private void add() throws IOException {
		FXMLLoader fxmlLoader = new FXMLLoader(GuiLauncher.class.getResource("configeditor/view/AddLogger.fxml"));
		Parent root = fxmlLoader.load();

		AddLoggerController addLoggerController = fxmlLoader.getController();
		// This is whatever the last refresh produced; Add is disabled when that refresh failed.
		addLoggerController.setConfigEditor(configEditor);

		Stage stage = new Stage();
		stage.setScene(new Scene(root));
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(Resources.getInstance().getLabel("ADD_LOGGERS_TITLE") + " " + profilesChoiceBox.getValue());
		stage.show();
		// Stage.close() from the add window does not fire this handler; it covers closing by the
		// window's own close control.
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				try {
					listLoggersByProfile();
				} catch (IOException e) {
					Alert alert = new ErrorAlert(new Stage(), e.getMessage());
					alert.centerOnScreen();
					alert.showAlert();
				}
			}
		});
		
	}

	/**
	 * Exports the logging setup.
	 */
	@Override
	public void export() {
		exportController.exportLoggingSetup();
		
	}

	/**
	 * Not implemented for this page.
	 */
	@Override
	public void listAllLoggers() {		
	}
}
