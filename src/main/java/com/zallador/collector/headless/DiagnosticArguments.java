package com.zallador.collector.headless;

/**
 * Diagnostic input arguments for Headless mode.
 * 
 */
public interface DiagnosticArguments {
	/** @return installation directory */
	String getInstallDir();

	/** @return path to the update manager folder */
	String getUpdateManagerDir();

	/** @return path to the directory where to put resulting archive */
	String getOutputDir();

	/** @return scope of info to collect (may be null) */
	CollectionInfoset getCollectionInfoset();

	/** @return logging setup (may be null) */
	LoggingSetup getLoggingSetup();
}
