package com.zallador.collector;

/**
 * Paths of the OSGi bundles of an installation.
 */
public interface IBundlesInfoCollector {

	String getBundlesFolderPath();

	String getPlatformPath();
}
