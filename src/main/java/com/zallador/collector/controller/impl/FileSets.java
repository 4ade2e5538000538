/*
 * Holds pattern sets of file paths keyed by the base folder they belong to, merges sets that share
 * a folder, and can turn the stored patterns into paths relative to their folder.
 */
package com.zallador.collector.controller.impl;

import com.zallador.collector.headless.PatternSet;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FileSets {

	private Map<String, PatternSet> sets = new HashMap<>();

	public FileSets() {
		super();
	}

	public FileSets(String baseDir, PatternSet someSet) {
		this();
		sets.put(baseDir, someSet);
	}

	/**
	 * Read-only view of the keys that still reflects later adds.
	 */
	public Collection<String> baseDirs() {
		return Collections.unmodifiableSet(sets.keySet());
	}

	public PatternSet patternSet(String baseDir) {
		return sets.get(baseDir);
	}

	/**
	 * A second set for the same folder is merged into the first, not swapped in.
	 */
	void add(String baseDir, PatternSet set) {
		PatternSet existing = sets.get(baseDir);
		sets.put(baseDir, existing == null ? set : existing.merge(set));
	}

	public void add(FileSets other) {
		for (String baseDir : other.baseDirs()) {
			add(baseDir, other.patternSet(baseDir));
		}
	}
	
	/**
	 * Rewrites each pattern in place and leaves the keys untouched. Example with base /opt/inst:
	 * /opt/inst/logs/a.log loses the prefix to become /logs/a.log, then loses the leading slash to
	 * become logs/a.log. On Windows, backslashes become slashes first. Patterns outside the base
	 * keep their text apart from the slash change.
	 */
	public void relativize() {
		for (Map.Entry<String, PatternSet> aSet : sets.entrySet()) {
			String basePath = Paths.get(aSet.getKey()).toString();
			PatternSet oldSet = aSet.getValue();
			// todo: make a relative PatternSet.relativize operation
			List<String> relativeIncludes = oldSet.getIncludes()
				.stream()
				.map(path -> path.startsWith(basePath) ? path.substring(basePath.length()) : path)
				.map(path -> path.replace(File.separatorChar, '/'))
				.map(path -> path.startsWith("/") ? path.substring(1) : path)
				.collect(Collectors.toList());
			List<String> relativeExcludes = oldSet.getExcludes()
					.stream()
					.map(path -> path.startsWith(basePath) ? path.substring(basePath.length()) : path)
					.map(path -> path.replace(File.separatorChar, '/'))
					.map(path -> path.startsWith("/") ? path.substring(1) : path)
					.collect(Collectors.toList());
			aSet.setValue(new PatternSet(relativeIncludes, relativeExcludes));
		}
	}
}
