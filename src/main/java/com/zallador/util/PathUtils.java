package com.zallador.util;

import java.io.File;
import java.io.IOException;

/**
 * Path helpers.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * @return the absolute path of the folder the application was started from
	 * @throws IOException if the path cannot be resolved
	 */
	public static String getAppWorkingDir() throws IOException {
		return new File(".").getCanonicalPath();
	}
}
