package com.zallador.collector.controller;

import java.util.List;

/**
 * The collector's page where the information to collect is chosen.
 */
public interface CollectorMainPage {

	List<String> getSelectedInfoTypes();

	String getSUMFolderPath();
}
