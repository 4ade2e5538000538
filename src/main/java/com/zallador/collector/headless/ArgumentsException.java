package com.zallador.collector.headless;

/**
 * Thrown when the headless arguments are incorrect.
 */
public class ArgumentsException extends Exception {
	private static final long serialVersionUID = 1L;

	public ArgumentsException(String message) {
		super(message);
	}

	public ArgumentsException(Throwable cause) {
		super(cause);
	}
}
