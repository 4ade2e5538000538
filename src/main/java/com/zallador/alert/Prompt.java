package com.zallador.alert;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

/**
 * A modal yes / no question.
 */
public class Prompt {

	private final javafx.scene.control.Alert dialog;
	private final ButtonType yes;

	public Prompt(String title, String content, String yes, String no) {
		this.yes = new ButtonType(yes, ButtonData.YES);
		dialog = new javafx.scene.control.Alert(AlertType.CONFIRMATION, content, this.yes,
				new ButtonType(no, ButtonData.NO));
		dialog.setTitle(title);
		dialog.setHeaderText(title);
	}

	/**
	 * Shows the question and waits for the answer.
	 * 
	 * @return <code>true</code> if the user answered yes
	 */
	public boolean getInput() {
		return dialog.showAndWait().filter(yes::equals).isPresent();
	}
}
