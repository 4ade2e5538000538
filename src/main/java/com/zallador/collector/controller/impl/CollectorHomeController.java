/*
 * Home page of the collector wizard. On load it sets the header and footer, fills the labels,
 * prefills the output folder with the application working directory and the install folder with a
 * root found from this class's code source, and makes every text edit rerun checkInput. checkInput
 * enables Next only when the fields the chosen mode needs are non-empty. next() checks that the
 * folders exist, then loads either the config editor page, advancing the footer's page counter
 * twice, or the collector main page, advancing it once. Other pages read the chosen folders
 * through the getters.
 */
package com.zallador.collector.controller.impl;

import com.zallador.alert.ErrorAlert;
import com.zallador.alert.WarningAlert;
import com.zallador.applicationmain.controller.Footer;
import com.zallador.applicationmain.controller.NavigationControllable;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.applicationmain.controller.impl.FooterController;
import com.zallador.collector.controller.CollectorHomePage;
import com.zallador.collector.headless.program.config.DefaultDiagnosticArguments;
import com.zallador.configeditor.controller.impl.EditorController;
import com.zallador.resources.Resources;
import com.zallador.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the home page of Diagnostic Collector
 */
public class CollectorHomeController extends AbstractController implements NavigationControllable, CollectorHomePage {

    @FXML
    private Button browseInstallFolder;
    @FXML
    private Button browseOutputFolder;
    @FXML
    private TextField outputFolderTextField;
    @FXML
    private TextField installFolderTextField;
    @FXML
    private RadioButton editConfigurationRadio;
    @FXML
    private RadioButton collectInfoRadio;
    @FXML
    private Label outputFolderLabel;
    @FXML
    private Label installFolderLabel;
    /**
     * One chooser is shared by both Browse buttons.
     */
    private DirectoryChooser directoryChooser = new DirectoryChooser();
    private Controllers controllers = Controllers.getInstance();
    private Resources resources = Resources.getInstance();
    private Logger logger = LogManager.getLogger(CollectorHomeController.class);

    @FXML
    private void initialize() {

        controllers.getHeaderController().setTitle(resources.getLabel("DIAGNOSTIC_COLLECTOR"));
        controllers.getHeaderController().setAboutVisible(true);

        FooterController footerController = controllers.getFooterController();
        // Registers this page under its key in the footer's page map.
        footerController.getControllers().put(Footer.COLLECTOR_HOME_PAGE, this);
        // This is the first page, so Back stays disabled.
        footerController.getBackButton().setDisable(true);
        footerController.getNextButton().setVisible(true);
        // Managed as well as visible, so the button takes layout space.
        footerController.getNextButton().setManaged(true);
        footerController.getNextButton().setText(resources.getLabel("NEXT_BUTTON_LABEL"));
        browseInstallFolder.setText(resources.getLabel("BROWSE_BUTTON"));
        browseOutputFolder.setText(resources.getLabel("BROWSE_BUTTON"));
        editConfigurationRadio.setText(resources.getLabel("EDIT_LOG_CONFIG_TITLE"));
        collectInfoRadio.setText(resources.getLabel("COLLECT_INFO_LABEL"));
        installFolderLabel.setText(resources.getLabel("INSTALLATION_FOLDER"));
        outputFolderLabel.setText(resources.getLabel("OUTPUT_FOLDER"));
        String workingDir = null;

        // If the working directory lookup fails, both fields stay blank; if only the root search
        // fails, the output folder is already filled in.
        try {
            workingDir = PathUtils.getAppWorkingDir();
            outputFolderTextField.setText(workingDir);
            // The class location is turned into a URI and then a Path; a null root leaves the
            // install field empty.
            Path sagRootDir = DefaultDiagnosticArguments.findInstallationRootDir(
                            Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()));
            if (sagRootDir != null) {
                installFolderTextField.setText(String.valueOf(sagRootDir));
            }
        } catch (IOException | URISyntaxException e) {
            // ignore error
        }

        // Listeners rerun the check on every keystroke, not only on Browse.
        outputFolderTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            checkInput();
        });

        installFolderTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            checkInput();
        });

        // Initial check so Next reflects the prefilled values.
        checkInput();
    }

    /**
     * Checks whether the next button needs to be enabled / disabled, based on the provided fields.
     * Called when there are changes in the layout or when text is inserted in the text fields.
     */
    @FXML
    private void checkInput() {

        Button next = controllers.getFooterController().getNextButton();

        // Edit mode does not use the output folder. With the install field "C:\x" and the output
        // field empty, Next is enabled here but disabled in collect mode. Only emptiness is
        // tested: a field holding " " enables Next, and next() then rejects it.
        if (editConfigurationRadio.isSelected()) {
            outputFolderTextField.setDisable(true);
            browseOutputFolder.setDisable(true);
            if (installFolderTextField.getText().isEmpty()) {
                next.setDisable(true);
            } else {
                next.setDisable(false);
            }
        } else {
            outputFolderTextField.setDisable(false);
            browseOutputFolder.setDisable(false);
            if (installFolderTextField.getText().isEmpty() || outputFolderTextField.getText().isEmpty()) {
                next.setDisable(true);
            } else {
                next.setDisable(false);
            }
        }
    }

    /**
     * Loads the next page
     */
    @Override
    public void next() {

        String selectedInstallFolder = installFolderTextField.getText();

        // The install path must be an existing directory; otherwise an error is shown and the page
        // stays.
        if (!verifyFolderExists(selectedInstallFolder)) {
            new ErrorAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0001")).showAndWait();
            return;
        }

        // A missing install/products/OSGI.prop file only warns, and navigation continues.
        if (Files.notExists(Paths.get(selectedInstallFolder, "install", "products", "OSGI.prop"))) {
            new WarningAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0007")).showAndWait();
            logger.warn(Resources.getInstance().getError("DCT0007"));
        }

        if (editConfigurationRadio.isSelected()) {
            try {
                EditorController editorController =
                    loadPage("configeditor/view/ConfigEditor.fxml")
                                                 .getController();
                editorController.setMainApp(mainApp);
                editorController.listProfiles();
                controllers.setEditorController(editorController);

                // Skip a page in the panel controller
                controllers.getFooterController().incrementPage();
                // The counter is incremented only after the page loads, so a load failure leaves
                // it unchanged.
                controllers.getFooterController().incrementPage();
            } catch (IOException e) {
                // Load failures are only logged; the user stays on this page.
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        } else {

            // The output folder is checked only in collect mode.
            if (!verifyFolderExists(outputFolderTextField.getText())) {
                new ErrorAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0002")).showAndWait();
                return;
            }
            try {
                CollectorMainController collectorMainController =
                    loadPage(
                        "collector/view/CollectorMain.fxml").getController();
                controllers.setCollectorMainController(collectorMainController);
                collectorMainController.setMainApp(mainApp);
                controllers.getFooterController().incrementPage();

            } catch (IOException e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * No previous page for this panel.
     */
    @Override
    public void back() {
        throw new UnsupportedOperationException("Non-existing previous page");
    }


    private boolean verifyFolderExists(String folderPath) {

        // False for null, a missing path or a regular file; a relative path is resolved against
        // the process working directory.
        return  (folderPath != null) &&
                new File(folderPath).isDirectory();
    }

    /**
     * Sets the installation folder location.
     * Called when the user selects "Browse" to choose the installation folder.
     */
    @FXML
    private void setInstallationFolder() {
        // The dialog blocks and returns null on cancel, which leaves the field unchanged.
        File installationFolder = directoryChooser.showDialog(mainApp.getPrimaryStage());
        if (installationFolder != null) {
            installFolderTextField.setText(installationFolder.getAbsolutePath());
        }
        // setText already triggers the listener, so the check may run twice; the result is the
        // same.
        checkInput();
    }

    /**
     * Sets the output folder location.
     * Called when the user selects "Browse" to choose the output folder.
     */
    @FXML
    private void setOutputFolder() {
        File outputFolder = directoryChooser.showDialog(mainApp.getPrimaryStage());
        if (outputFolder != null) {
            outputFolderTextField.setText(outputFolder.getAbsolutePath());
        }
        checkInput();
    }

    @Override
    public String getInstallationFolder() {
        // Returns the raw field text, which is not validated here.
        return installFolderTextField.getText();
    }

    @Override
    public String getOutputFolder() {
        return outputFolderTextField.getText();
    }

    public TextField getOutputFolderTextField() {
        return outputFolderTextField;
    }

    public TextField getInstallationFolderTextField() {
        return installFolderTextField;
    }
}
