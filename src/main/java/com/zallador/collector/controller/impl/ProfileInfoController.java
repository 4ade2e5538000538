/*
 * Shows a profile's configuration files, logs and p2 metadata as a checkbox tree and converts the
 * ticks into archive changes and one pattern set. setCollector stores the collector and builds the
 * tree, so it must come after FXML has injected parent. collectAllInfo merges the configuration,
 * log and p2 patterns, in that order, under the installation folder. The configuration part uses a
 * folder wildcard with excludes, while the log part uses either a wildcard or single files.
 */
package com.zallador.collector.controller.impl;

import com.zallador.collector.headless.PatternSet;
import com.zallador.collector.impl.ProfileInfoCollector;
import com.zallador.resources.Resources;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.layout.VBox;

public class ProfileInfoController {

	/**
	 * Configuration files whose relative name contains either string start unticked.
	 */
	private static final List<String> UNCHECKED_BY_DEFAULT = Arrays.asList("org.eclipse.core.runtime",
			"org.eclipse.osgi");
	@FXML
	private TitledPane title;
	@FXML
	private VBox parent;
	private Resources resources = Resources.getInstance();
	private ProfileInfoCollector collector;
	private CheckBoxTreeItem<String> checkboxTree = new CheckBoxTreeItem<String>();
	private CheckBoxTreeItem<String> logsCheckboxes = new CheckBoxTreeItem<String>();
	private CheckBoxTreeItem<String> configurationCheckboxes = new CheckBoxTreeItem<String>();
	private CheckBoxTreeItem<String> p2Checkboxes = new CheckBoxTreeItem<String>();

	/**
	 * Children are added as configuration, logs, p2. Ticking logs and p2 after the leaf items
	 * exist lets a CheckBoxTreeItem in its default dependent mode tick every log below it;
	 * configuration leaves are ticked one by one instead.
	 */
	void initTree() {
		checkboxTree.setValue(collector.getProfileName() + "/");
		logsCheckboxes.setValue(resources.getLabel("LOGS_LABEL") + "/");
		configurationCheckboxes.setValue(resources.getLabel("CONFIGURATION_LABEL") + "/");
		p2Checkboxes.setValue(resources.getLabel("P2_LABEL") + "/");
		checkboxTree.getChildren().add(configurationCheckboxes);
		checkboxTree.getChildren().add(logsCheckboxes);
		checkboxTree.getChildren().add(p2Checkboxes);
		initConfiguration();
		initLogs();
		checkboxTree.setExpanded(true);
		logsCheckboxes.setSelected(true);
		p2Checkboxes.setSelected(true);
		TreeView<String> treeView = new TreeView<String>();
		treeView.setRoot(checkboxTree);
		treeView.setCellFactory(CheckBoxTreeCell.<String>forTreeView());
		parent.getChildren().add(treeView);
	}

	private void initConfiguration() {
		List<String> configFileNames = collector.getConfigFilesByProfile();
		Path base = Paths.get(collector.profileRootPath, "configuration");
		// Shows names relative to the profile's configuration folder, so
		// <root>/configuration/config.ini becomes config.ini.
		List<String> relativeConfigFileNames = configFileNames.stream().map(s -> base.relativize(Paths.get(s)).toString()).collect(Collectors.toList());
		for (String name : relativeConfigFileNames) {
			CheckBoxTreeItem<String> configFile = new CheckBoxTreeItem<String>(name);
			configurationCheckboxes.getChildren().add(configFile);
			if (!UNCHECKED_BY_DEFAULT.stream().anyMatch(it -> name.contains(it)))
				configFile.setSelected(true);
		}
	}

	public void initLogs() {
		List<String> logNames = collector.getLogNamesByProfile();
		Path base = Paths.get(collector.profileRootPath, "logs");
		List<String> relativeLogNames = logNames.stream().map(s -> base.relativize(Paths.get(s)).toString()).collect(Collectors.toList());
		for (String name : relativeLogNames) {
			CheckBoxTreeItem<String> log = new CheckBoxTreeItem<String>(name);
			logsCheckboxes.getChildren().add(log);
		}
	}
	
	FileSets collectAllInfo() {
		PatternSet fileSet = collectConfig().merge(collectLogs()).merge(collectP2());
		return new FileSets(collector.getInstallationFolderPath(), fileSet);
	}

	/**
	 * If every log is ticked, the whole folder goes into the archive with one wildcard include.
	 * Otherwise the folder is taken out and each ticked log is added on its own.
	 */
	private PatternSet collectLogs() {
		List<String> includes = new ArrayList<>();
		if (isFullySelected(logsCheckboxes)) {
			collector.appendFilesToArchive(collector.getAllLogsPath());
			includes.add(collector.getAllLogsPath() + "/*");
		} else {
			collector.removeFileFromArchive(collector.getAllLogsPath());
			ObservableList<TreeItem<String>> children = logsCheckboxes.getChildren();
			for (int i = 0, size = children.size(); i < size; i++) {
				@SuppressWarnings("unchecked")
				CheckBoxTreeItem<String> item = (CheckBoxTreeItem<String>) children.get(i);
				if (item.isSelected()) {
					collector.appendFilesToArchive(collector.getLogPath(item.getValue()));
					includes.add(collector.getLogPath(item.getValue()));
				}
			}
		}
		return new PatternSet(includes);
	}
	
	private PatternSet collectConfig() {
		// Fixed-size list; it is replaced, never added to.
		List<String> includes = Arrays.asList(collector.getConfigFolderPath() + "/*");
		List<String> excludes = new ArrayList<>();
		if (isFullySelected(configurationCheckboxes)) {
			collector.appendFilesToArchive(collector.getConfigFolderPath());
		} else {
			collector.removeFileFromArchive(collector.getConfigFolderPath());
			ObservableList<TreeItem<String>> children = configurationCheckboxes.getChildren();
			for (int i = 0, size = children.size(); i < size; i++) {
				@SuppressWarnings("unchecked")
				CheckBoxTreeItem<String> item = (CheckBoxTreeItem<String>) children.get(i);
				if (item.isSelected()) {
					collector.appendFilesToArchive(collector.getConfigFilePath(item.getValue()));
				} else {
					excludes.add(collector.getConfigFilePath(item.getValue()));
				}
			}
			if (excludes.size() == children.size()) // all files excluded, just exclude
				includes = Arrays.asList(); // the folder (less operations)
		}
		return new PatternSet(includes, excludes);
	}

	/**
	 * p2 has no child items, so its own tick decides; unticked gives an empty pattern set.
	 */
	private PatternSet collectP2() {
		if (p2Checkboxes.isSelected()) {
			collector.appendFilesToArchive(collector.getP2MetadataPath());
			return new PatternSet(collector.getP2MetadataPath());
		} else {
			return new PatternSet();
		}
	}

	public void setCollector(ProfileInfoCollector collector) {
		this.collector = collector;
		initTree();
	}

	/**
	 * True only when every leaf under the item is ticked. An item without children counts as a
	 * leaf and answers with its own tick. An inner item answers true only if each child does, so
	 * one unticked log anywhere makes the whole branch false.
	 */
	static boolean isFullySelected(CheckBoxTreeItem<?> treeItem) {
		ObservableList<?> children = treeItem.getChildren();
		for (Object child : children) {
			if (!isFullySelected((CheckBoxTreeItem<?>) child)) { // not a leaf
				return false;
			}
		}
		// this is a leaf, all children of the parents are selected iff this one is
		return children.isEmpty() ? treeItem.isSelected() : true;
	}
}
