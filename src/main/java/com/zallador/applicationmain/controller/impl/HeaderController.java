/*
 * Controls the header bar: it sets the title label and the About button's visibility, and shows a
 * modal About dialog. The dialog loads a bundled HTML page into a WebView. Once loading succeeds,
 * link clicks go to the system browser and the window is resized to the page's content. It relies
 * on mainApp, set through setMainApp, for the owner stage and the host services.
 */
package com.zallador.applicationmain.controller.impl;

import com.zallador.applicationmain.controller.Header;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.web.WebView;
import javafx.stage.Modality;

import org.w3c.dom.Document;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Controller class for the header.<br>
 * The header is initialized along with the launch of the application.
 * 
 */
public class HeaderController extends AbstractController implements Header {

	@FXML
	private Button about;
	@FXML
	private Label title;

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setAboutVisible(boolean visible) {
		this.about.setVisible(visible);
	}

	@FXML
	private void about() {
		showAboutBox();
	}

	/**
	 * Shows a dialog with the about page as content, rendered in a WebView.<br>
	 * The dialog is resized to fit the loaded content.
	 * 
	 */
	public void showAboutBox() {
		Dialog<?> dialog = new Dialog<>();
		dialog.initOwner(mainApp.getPrimaryStage());
		// APPLICATION_MODAL blocks input to all of the application's windows until the dialog
		// closes.
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.setTitle("About");
		dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
		Button closeButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
		// Binding managed to visible means a hidden Close button takes no layout space.
		closeButton.managedProperty().bind(closeButton.visibleProperty());
		closeButton.setText("OK");
		WebView browser = new WebView();
		browser.setPrefSize(670, 360);
		dialog.getDialogPane().setContent(browser);
		// The listener is added before load is called, so it cannot miss the SUCCEEDED state.
		browser.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
			public void changed(@SuppressWarnings("unused") ObservableValue<? extends Worker.State> observable, @SuppressWarnings("unused") Worker.State oldValue,
					Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					// open external links in system default browser
					Document document = browser.getEngine().getDocument();
					((EventTarget) document).addEventListener("click", evt -> {
							// The click listener is registered for the capture phase. Anchor
							// targets open their href through host services, and preventDefault
							// keeps the WebView on the About page.
							if (evt.getTarget() instanceof HTMLAnchorElement) {
								HTMLAnchorElement link = (HTMLAnchorElement) evt.getTarget();
								mainApp.getHostServices().showDocument(link.getHref());
								evt.preventDefault();
							}
						}, true);
					
					// resize everything on FX application thread
					Platform.runLater(() -> {
						// needed to resize dialog based on content
						Number width = (Number) browser.getEngine().executeScript("document.body.firstElementChild.scrollWidth");
						Number height = (Number) browser.getEngine().executeScript("document.body.firstElementChild.scrollHeight");
						// The WebView's preferred size becomes the first body element's scroll
						// size, then sizeToScene grows or shrinks the dialog window to match.
						browser.setPrefSize(width.doubleValue(), height.doubleValue());			
						dialog.getDialogPane().getScene().getWindow().sizeToScene();
					});
				}
			}
		});
		
		// The resource path is absolute from the classpath root. If the page is missing,
		// getResource returns null and toExternalForm throws NullPointerException.
		browser.getEngine().load(getClass().getResource("/com/zallador/resources/about/sag-about.html").toExternalForm());
		dialog.showAndWait();
	}
}
