package com.zallador.collector.controller.impl;

import com.zallador.GuiLauncher;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Answers the save dialog of an export with a fixed file.
 */
public class ExportToFile extends ExportController {
	private final File file;

	public ExportToFile(File file) {
		this.file = file;
	}

	@Override
	File chooseFile() {
		return file;
	}

	/**
	 * Puts an exporter to the file in place of the page controller's own exportController.
	 */
	public static void install(Object controller, GuiLauncher gui, File file) throws ReflectiveOperationException {
		ExportController exporter = new ExportToFile(file);
		exporter.setMainApp(gui);
		Field field = controller.getClass().getDeclaredField("exportController");
		field.setAccessible(true);
		field.set(controller, exporter);
	}
}
