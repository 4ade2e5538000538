/*
 * A warning dialog; its owner is set only if that stage has a scene.
 */
package com.zallador.alert;

import javafx.stage.Stage;

/**
 * A warning message dialog.
 */
public class WarningAlert extends Alert {

	public WarningAlert(Stage owner, String message) {
		super(AlertType.WARNING, owner, message);
	}
}
