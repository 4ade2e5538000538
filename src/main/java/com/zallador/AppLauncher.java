package com.zallador;

import com.zallador.collector.headless.app.HeadlessDiagnostic;

/**
 * Application main class. It decides which version to launch: gui or headless.
 */
public class AppLauncher {

	/**
	 * Starts the application.<br>
	 * If exactly one command-line argument is detected, the application is started
	 * headless (without GUI). Otherwise a GUI instance is launched.
	 * 
	 * @param args
	 * 
	 */
	public static void main(String[] args) {
		// Exactly one argument selects headless mode; no arguments, or two or more, start the GUI.
		if (args.length == 1) {
			HeadlessDiagnostic.launch(args[0]);
		} else {
			GuiLauncher.main(args);
		}
	}
}
