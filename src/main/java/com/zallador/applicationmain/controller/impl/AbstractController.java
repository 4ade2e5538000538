package com.zallador.applicationmain.controller.impl;

import com.zallador.GuiLauncher;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;

/**
 * This class is used to provide generic functionality for its child
 * controllers.
 *
 */
public abstract class AbstractController {

	/**
	 * Null until setMainApp is called; loadPage and anything that needs the stage fail before
	 * then.
	 */
	protected GuiLauncher mainApp;

	/**
	 * Is called by the main application to give a reference back to itself.
	 */
	public void setMainApp(GuiLauncher mainApp) {
		this.mainApp = mainApp;
	}
	
	/**
	 * Loads the requested FXML page as a new center Pane by deleting the
	 * previous center Pane.
	 */
	protected FXMLLoader loadPage(String pageName) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource(pageName));
		Pane pane = loader.load();
		mainApp.getLayout().setCenter(pane);
	    // Returned so the caller can fetch the new page's controller with getController().
	    return loader; 
	}
}
