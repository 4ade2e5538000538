package com.zallador.collector.headless;

/**
 * Information set for what to collect in headless run.
 */
public interface CollectionInfoset {
	/** @return files to include and/or exclude (never null) */
	PatternSet getFilesInfo();

	/** @return SUM files to include and/or exclude (may be null) */
	PatternSet getSumInfo();
}
