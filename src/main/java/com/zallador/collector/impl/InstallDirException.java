package com.zallador.collector.impl;

/**
 * Thrown when the installation directory is missing or unusable.
 */
public class InstallDirException extends IllegalStateException {
	private static final long serialVersionUID = 5956960240241010617L;

	/**
	 * Unchecked, since it extends IllegalStateException; callers need not declare it.
	 */
	public InstallDirException(String s) {
		super(s);
	}

	public InstallDirException(Throwable cause) {
		super(cause);
	}
}
