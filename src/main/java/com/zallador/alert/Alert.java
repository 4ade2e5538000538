package com.zallador.alert;

import javafx.stage.Stage;

/**
 * A message dialog owned by the given stage, with an OK button.
 */
public class Alert extends javafx.scene.control.Alert {

	public Alert(Stage owner, String message) {
		this(AlertType.INFORMATION, owner, message);
	}

	protected Alert(AlertType type, Stage owner, String message) {
		super(type, message);
		// A new stage that holds no scene yet cannot own a dialog, which then stands alone.
		if (owner.getScene() != null) {
			initOwner(owner);
		}
	}

	/**
	 * Places the dialog in the middle of the screen.
	 */
	public void centerOnScreen() {
		((Stage) getDialogPane().getScene().getWindow()).centerOnScreen();
	}

	/**
	 * Shows the dialog without waiting for it to close.
	 */
	public void showAlert() {
		show();
	}
}
