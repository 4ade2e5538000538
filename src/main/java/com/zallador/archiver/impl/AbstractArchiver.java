package com.zallador.archiver.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipOutputStream;

/**
 * Base for archivers: copies file content into the archive.
 */
public abstract class AbstractArchiver {

	/**
	 * Copies all bytes of the input into the current entry of the zip output.
	 * 
	 * @param input the file content
	 * @param output the zip stream, with an entry open
	 * @throws IOException if reading or writing fails
	 */
	protected void writeToFile(InputStream input, ZipOutputStream output) throws IOException {
		input.transferTo(output);
	}
}
