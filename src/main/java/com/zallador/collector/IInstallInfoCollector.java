package com.zallador.collector;

/**
 * Paths of the folders under the installation's install folder.
 */
public interface IInstallInfoCollector {

	String getLogsPath();

	String getProductsPath();

	String getProfileLogsPath();

	String getHistoryPath();

	String getFixLogsPath();
}
