package com.zallador;

import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.applicationmain.controller.impl.FooterController;
import com.zallador.applicationmain.controller.impl.HeaderController;
import com.zallador.collector.controller.impl.CollectorHomeController;
import com.zallador.resources.Resources;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Main class of the application. It launches the program.
 * 
 */
public class GuiLauncher extends Application {

	private Stage primaryStage;
	private BorderPane rootLayout;
	private FXMLLoader loader;
	private Controllers controllers;

	/**
	 * The registry is fetched once here, so every page loaded in start() registers into the same
	 * shared instance.
	 */
	public GuiLauncher() {
		controllers = Controllers.getInstance();
	}

	/**
	 * The method is called after the init() method has returned, and after the
	 * system is ready for the application to begin running.
	 */
	@Override
	public void start(Stage primaryStage) throws Exception {
		this.primaryStage = primaryStage;
		this.primaryStage.setTitle(Resources.getInstance().getLabel("DIAGNOSTIC_COLLECTOR"));

		// Must run first: the header, footer and center are attached to rootLayout, which is null
		// until this loads it.
		initRootLayout();

		// The footer is registered in Controllers before the center page's controller is created,
		// so that controller can already reach it.
		setFooter();
		setHeader();
		setCenter();
	}

	/**
	 * Initializes the root layout.
	 */
	private void initRootLayout() throws IOException {
		// Each page gets a new loader; the field ends up holding only the last loader used.
		loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("applicationmain/view/RootLayout.fxml"));
		// RootLayout.fxml's root element must be a BorderPane; any other root throws ClassCastException.
		rootLayout = loader.load();
		Scene scene = new Scene(rootLayout);
		primaryStage.setScene(scene);
		// The stage is shown before the header, footer and center exist; they appear as each one
		// is attached.
		primaryStage.show();
	}

	/**
	 * Loads and attaches the header to the main layout.<br>
	 * It gets injected with the main application and the controller object is
	 * registered with the <em>Controllers</em> object.
	 * 
	 * @throws IOException
	 */
	private void setHeader() throws IOException {
		loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("applicationmain/view/Header.fxml"));
		AnchorPane header = loader.load();

		HeaderController headerController = loader.<HeaderController> getController();
		headerController.setMainApp(this);
		controllers.setHeaderController(headerController);

		rootLayout.setTop(header);
	}

	/** Loads a new Pane object that replaces the center pane in the main layout. */
	private void setCenter() throws IOException {
		loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("collector/view/CollectorHome.fxml"));
		VBox center = loader.load();

		CollectorHomeController collectorHomeController = loader.<CollectorHomeController> getController();
		collectorHomeController.setMainApp(this);
		controllers.setCollectorHomeController(collectorHomeController);

		rootLayout.setCenter(center);
	}

	/**
	 * The footer always stays the same.<br>
	 * It gets injected with the main application and the controller object is
	 * registered with the <em>Controllers</em> object.
	 * 
	 * @throws IOException
	 */
	private void setFooter() throws IOException {
		loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("applicationmain/view/FooterMain.fxml"));
		AnchorPane bottom = loader.load();

		FooterController footerController = loader.<FooterController> getController();
		footerController.setMainApp(this);
		controllers.setFooterController(footerController);

		rootLayout.setBottom(bottom);
	}

	public Stage getPrimaryStage() {
		return primaryStage;
	}

	public BorderPane getLayout() {
		return rootLayout;
	}

	/**
	 * launch() blocks until the JavaFX application exits.
	 */
	public static void main(String[] args) {
		launch(args);
	}
}
