package com.zallador.collector.headless;

import java.util.Map;

/**
 * Logging setup for Headless mode.
 */
public interface LoggingSetup {
	/** @return profile names to include and/or exclude (never null) */
	PatternSet getProfileNames();

	/**
	 * @return map from logger names to string representation of their severities (never null)
	 * @param profileName name of particular profile to get info for
	 */
	Map<String, String> getLoggerLevels(String profileName);
}
