package com.zallador.collector.controller;

/**
 * The collector's home page, where the folders are chosen.
 */
public interface CollectorHomePage {

	String getInstallationFolder();

	String getOutputFolder();
}
