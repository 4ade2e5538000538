/*
 * Runs a zip archiving job on a background thread and shows its progress on this page. archive()
 * starts the archiver's archiveFiles in a Task, and the archiver reports back through this
 * controller, which it holds as its ProgressMonitor. Progress values and messages go into two
 * properties. The progress property is bound to the bar and the indicator, and each message change
 * is appended to the text area on the FX thread. Cancel sets a volatile flag that
 * operationCanceled() returns to the archiver. setArchiver must be called before archive(),
 * because archive() uses the field.
 */
package com.zallador.collector.controller.impl;

import com.zallador.alert.ErrorAlert;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.archiver.ProgressMonitor;
import com.zallador.archiver.impl.ZipArchiver;
import com.zallador.resources.Resources;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the Archiver Report progress page
 */
public class ArchiverProgressController extends AbstractController implements ProgressMonitor {
    private static final Logger LOG = LogManager.getLogger(ArchiverProgressController.class);

    @FXML
    private TextArea outputArea;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private ProgressIndicator percentage;
    @FXML
    private Button cancelButton;
    @FXML
    private Button closeButton;
    private ZipArchiver archiver;
    private SimpleDoubleProperty progressProperty = new SimpleDoubleProperty();
    private SimpleStringProperty messageProperty = new SimpleStringProperty();
    /**
     * Volatile because cancel() writes it on the FX thread while call() writes it on the archiving
     * thread.
     */
    private volatile boolean operationCanceled;

    @FXML
    private void initialize() {
        Resources resources = Resources.getInstance();
        outputArea.setWrapText(true);
        cancelButton.setText(resources.getLabel("CANCEL_BUTTON"));
        closeButton.setText(resources.getLabel("CLOSE_BUTTON"));
    }

    public void setArchiver(ZipArchiver archiver) {
        this.archiver = archiver;
        // Registering this controller as the monitor is what routes the archiver's progress,
        // message and cancel queries to this page.
        this.archiver.setProgressMonitor(this);
    }

    public void archive() {
        Task<Void> archiving = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // Clears any earlier cancel so each run starts uncanceled.
                operationCanceled = false;
                try {
                    archiver.archiveFiles();
                } finally {
                    // The buttons belong to the FX thread. They are freed whether archiving ends
                    // or fails.
                    Platform.runLater(() -> {
                        closeButton.setDisable(false);
                        cancelButton.setDisable(true);
                    });
                }
                return null;
            }
        };
        // Runs on the FX thread once the task has failed.
        archiving.setOnFailed(event -> {
            LOG.error("Archiving failed", archiving.getException());
            new ErrorAlert((Stage) closeButton.getScene().getWindow(), archiving.getException().toString()).show();
        });
        // Both controls are bound to one property, so they always show the same value; cancel()
        // must unbind them before it can set them directly.
        percentage.progressProperty().bind(progressProperty);
        progressBar.progressProperty().bind(progressProperty);
        // A change listener skips a repeated message: setting "done" twice in a row appends it
        // only once. The append goes through runLater because updateMessage may be called off the
        // FX thread.
        messageProperty.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                String message = messageProperty.get();
                Platform.runLater(() -> outputArea.appendText(message));
            }
        });

        Thread archivingThread = new Thread(archiving);
        archivingThread.start();
    }

    @FXML
    private void close() {
        Stage stage = (Stage)closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void cancel() {
        operationCanceled = true;
        // A bound progress property cannot be set, so it is unbound before being reset to 0.
        progressBar.progressProperty().unbind();
        progressBar.setProgress(0);
        percentage.progressProperty().unbind();
        percentage.setProgress(0);
        cancelButton.setDisable(true);
        closeButton.setDisable(false);
    }

    @Override
    public void workDone(Double work) {
        // Called from the archiving thread; the property is bound to the progress controls.
        Platform.runLater(() -> progressProperty.set(work));
    }

    /**
     * Adds to the current value on the calling thread, unlike workDone; for example, 0.4 plus 0.1
     * gives 0.5 on both controls.
     */
    public void increaseWorkDone(double work) {
        double currentWork = progressProperty.getValue();
        progressProperty.set(currentWork + work);
    }

    @Override
    public void updateMessage(String message) {
        messageProperty.set(message);
    }

    @Override
    public boolean operationCanceled() {
        return operationCanceled;
    }
}
