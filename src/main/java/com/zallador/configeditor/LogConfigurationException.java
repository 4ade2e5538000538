package com.zallador.configeditor;

/**
 * Thrown when a logging configuration cannot be read or written.
 */
public class LogConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LogConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogConfigurationException(Throwable cause) {
		super(cause);
	}
}
