package com.zallador.applicationmain.controller.impl;

import com.zallador.applicationmain.controller.ExportCapable;
import com.zallador.applicationmain.controller.Footer;
import com.zallador.applicationmain.controller.NavigationControllable;
import com.zallador.resources.Resources;

import java.io.IOException;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller class for the footer which contains navigation buttons for the
 * application.<br>
 * The footer is initialized along with the launch of the program.
 *
 */
public class FooterController extends AbstractController implements Footer {

	/**
	 * Starts on the collector home page, which GuiLauncher places in the center at launch.
	 */
	private int currentPage = Footer.COLLECTOR_HOME_PAGE;
	private HashMap<Integer, NavigationControllable> controllers = new HashMap<>();

	@FXML
	private Button exit;
	@FXML
	private Button back;
	@FXML
	private Button next;
	@FXML
	private Button export;

	@FXML
	private void initialize() {
		Resources resources = Resources.getInstance();
		back.setText(resources.getLabel("BACK_BUTTON_LABEL"));
		exit.setText(resources.getLabel("EXIT_BUTTON_LABEL"));
		export.setText(resources.getLabel("EXPORT_BUTTON"));
	}

	@FXML
	public void exit() {
		mainApp.getPrimaryStage().close();
	}

	@FXML
	private void back() throws IOException {
		// The current page must have a controller registered under its index; a missing entry
		// throws NullPointerException.
		controllers.get(currentPage).back();
		// Runs after navigation because back() or next() can change currentPage, and the Export
		// button must follow the new page.
		controllerChanged();
	}

	/**
	 * The cast holds because controllerChanged disables the button for controllers that are not
	 * ExportCapable.
	 */
	@FXML
	private void export() {
		((ExportCapable) controllers.get(currentPage)).export();
	}

	@FXML
	private void next() {
		controllers.get(currentPage).next();
		controllerChanged();
	}

	@Override
	public void incrementPage() {
		// No bounds check here; callers must keep currentPage on one of the Footer page constants.
		++currentPage;
	}

	@Override
	public void decrementPage() {
		--currentPage;
	}

	@Override
	public Button getBackButton() {
		return back;
	}

	@Override
	public Button getNextButton() {
		return next;
	}

	/**
	 * Returns the live map; pages register themselves by putting their controller under their page
	 * index.
	 */
	public HashMap<Integer, NavigationControllable> getControllers() {
		return controllers;
	}
	
	/**
	 * Is called whenever the controller changes and the Export button has to be
	 * only visible on pages that support exporting the respective data.
	 */
	private void controllerChanged() {
		NavigationControllable currentController = controllers.get(currentPage);
		boolean exportCapable = (currentController instanceof ExportCapable);
		// Both disabled and hidden, so the button can be neither seen nor triggered.
		export.setDisable(!exportCapable);
		export.setVisible(exportCapable);
	}
}
