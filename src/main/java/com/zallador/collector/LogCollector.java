package com.zallador.collector;

import java.util.List;

/**
 * Paths of a profile's logs.
 */
public interface LogCollector {

	String getAllLogsPath();

	String getLogPath(String logFileName);

	List<String> getLogNamesByProfile();
}
