/*
 * An error dialog; its owner is set only if that stage has a scene.
 */
package com.zallador.alert;

import javafx.stage.Stage;

/**
 * An error message dialog.
 */
public class ErrorAlert extends Alert {

	public ErrorAlert(Stage owner, String message) {
		super(AlertType.ERROR, owner, message);
	}
}
