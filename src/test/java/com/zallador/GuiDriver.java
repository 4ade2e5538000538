package com.zallador;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the program's GUI on the JavaFX thread and drives it from a test: finds controls,
 * fires buttons and answers the dialogs they open. Needs a display (Xvfb).
 */
public final class GuiDriver {

	private static boolean started;

	private GuiDriver() {
	}

	/**
	 * Starts the JavaFX platform once, then GuiLauncher in a new window.
	 */
	public static synchronized GuiLauncher launch() throws Exception {
		if (!started) {
			Platform.setImplicitExit(false);
			Platform.startup(() -> {
			});
			started = true;
		}
		return onFx(() -> {
			GuiLauncher gui = new GuiLauncher();
			gui.start(new Stage());
			return gui;
		});
	}

	/**
	 * Runs the call on the JavaFX thread and waits for its result.
	 */
	public static <T> T onFx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls the call on the JavaFX thread until it gives something other than null or false.
	 */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T result = onFx(call);
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out waiting on the GUI");
	}

	/**
	 * Finds a node by its fx:id in any showing window.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T find(String id) throws Exception {
		return (T) waitFor(() -> Window.getWindows().stream().filter(Window::isShowing)
				.map(window -> window.getScene().lookup("#" + id)).filter(node -> node != null).findFirst().orElse(null));
	}

	/**
	 * Sets the text of a text field found by its fx:id.
	 */
	public static void type(String id, Object text) throws Exception {
		TextField field = find(id);
		onFx(() -> {
			field.setText(text.toString());
			return null;
		});
	}

	/**
	 * Fires the button later on the JavaFX thread without waiting, since its handler may wait on
	 * a dialog.
	 */
	public static void fire(String id) throws Exception {
		ButtonBase button = find(id);
		Platform.runLater(button::fire);
	}

	/**
	 * Waits for a dialog to show.
	 */
	public static DialogPane dialog() throws Exception {
		return waitFor(() -> Window.getWindows().stream().filter(Window::isShowing)
				.map(window -> window.getScene().getRoot()).filter(DialogPane.class::isInstance)
				.map(DialogPane.class::cast).findFirst().orElse(null));
	}

	/**
	 * Waits for a dialog, presses its button of the given kind, and returns the dialog's text.
	 */
	public static String answer(ButtonData data) throws Exception {
		DialogPane dialog = dialog();
		return onFx(() -> {
			Optional<ButtonType> type = dialog.getButtonTypes().stream().filter(it -> it.getButtonData() == data).findFirst();
			((ButtonBase) dialog.lookupButton(type.orElseThrow())).fire();
			return dialog.getContentText();
		});
	}

	/**
	 * Closes every window left open by a test.
	 */
	public static void closeAll() throws Exception {
		onFx(() -> {
			Window.getWindows().stream().filter(Stage.class::isInstance).map(Stage.class::cast).toList()
					.forEach(Stage::close);
			return null;
		});
	}
}
