package com.zallador.resources;

import java.util.ResourceBundle;

/**
 * Gives the texts of the user interface: labels and error messages, read from the resource
 * bundles labels and errors beside this class.
 */
public final class Resources {

	private static final Resources INSTANCE = new Resources();

	private final ResourceBundle labels = ResourceBundle.getBundle("com.zallador.resources.labels");
	private final ResourceBundle errors = ResourceBundle.getBundle("com.zallador.resources.errors");

	private Resources() {
	}

	public static Resources getInstance() {
		return INSTANCE;
	}

	/**
	 * @param key label key, such as NEXT_BUTTON_LABEL
	 * @return the label text
	 */
	public String getLabel(String key) {
		return labels.getString(key);
	}

	/**
	 * @param code error code, such as DCT0001
	 * @return the error text, led by its code
	 */
	public String getError(String code) {
		return code + ": " + errors.getString(code);
	}
}
