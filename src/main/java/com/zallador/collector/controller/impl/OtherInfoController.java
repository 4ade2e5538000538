/*
 * Turns the ticked boxes of the other-information panel into archive entries and a file set. Each
 * ticked box adds its path to the archive through the matching collector and also adds that path
 * as an include, all under the installation folder.
 */
package com.zallador.collector.controller.impl;

import com.zallador.collector.headless.PatternSet;
import com.zallador.collector.impl.BundlesInfoCollector;
import com.zallador.collector.impl.InstallInfoCollector;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class OtherInfoController {

	@FXML
	private CheckBox bundlesInfo;
	@FXML
	private CheckBox installLogs;
	@FXML
	private CheckBox installProfileLogs;
	@FXML
	private CheckBox installProducts;
	@FXML
	private CheckBox installHistory;
	@FXML
	private CheckBox installFixLogs;

	/**
	 * Set through the setters below, not by FXML injection.
	 */
	private BundlesInfoCollector bundlesInfoCollector;
	private InstallInfoCollector installInfoCollector;

	/**
	 * Both collectors must be set first. With no box ticked, the result still holds the
	 * installation folder, with an empty include list. The bundles path comes from the bundles
	 * collector but is filed under the installation folder from the install collector.
	 */
	FileSets collectAllInfo() {
		List<String> includes = new ArrayList<>();
		if (bundlesInfo.isSelected()) {
			bundlesInfoCollector.appendFilesToArchive(bundlesInfoCollector.getBundlesFolderPath());
			includes.add(bundlesInfoCollector.getBundlesFolderPath());
		}
		if (installLogs.isSelected()) {
			installInfoCollector.appendFilesToArchive(installInfoCollector.getLogsPath());
			includes.add(installInfoCollector.getLogsPath());
		}
		if (installProfileLogs.isSelected()) {
			installInfoCollector.appendFilesToArchive(installInfoCollector.getProfileLogsPath());
			includes.add(installInfoCollector.getProfileLogsPath());
		}
		if (installProducts.isSelected()) {
			installInfoCollector.appendFilesToArchive(installInfoCollector.getProductsPath());
			includes.add(installInfoCollector.getProductsPath());
		}
		if (installHistory.isSelected()) {
			installInfoCollector.appendFilesToArchive(installInfoCollector.getHistoryPath());
			includes.add(installInfoCollector.getHistoryPath());
		}
		if (installFixLogs.isSelected()) {
			installInfoCollector.appendFilesToArchive(installInfoCollector.getFixLogsPath());
			includes.add(installInfoCollector.getFixLogsPath());
		}
		return new FileSets(installInfoCollector.getInstallationFolderPath(), new PatternSet(includes));
	}

	public void setBundlesInfoCollector(BundlesInfoCollector bundlesInfoCollector) {
		this.bundlesInfoCollector = bundlesInfoCollector;
	}

	public void setInstallInfoCollector(InstallInfoCollector installInfoCollector) {
		this.installInfoCollector = installInfoCollector;
	}
}
