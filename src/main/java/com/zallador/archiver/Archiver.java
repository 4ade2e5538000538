/*
 * Contract for writing the configured files into an archive; ZipArchiver implements it.
 */
package com.zallador.archiver;

import java.io.IOException;

public interface Archiver {
	
	public void archiveFiles() throws IOException;
}
