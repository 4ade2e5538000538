package com.zallador.collector.headless;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Container class with set of include + exclude glob patterns to filter "files".
 */
public class PatternSet {
	private List<String> includes;
	private List<String> excludes;

	/**
	 * 
	 * Create new instance with empty includes and empty excludes.
	 */
	public PatternSet() {
		this(null, null);
	}

	/**
	 * 
	 * Create new instance.
	 * 
	 * @param includes variable array of includes
	 */
	public PatternSet(String... includes) {
		this(Arrays.asList(includes), null);
	}

	/**
	 * 
	 * Create new instance.
	 * 
	 * @param includes list of includes
	 */
	public PatternSet(Collection<String> includes) {
		this(includes, null);
	}

	/**
	 * 
	 * Create new instance.
	 * 
	 * @param includes list of includes
	 * @param excludes list of excludes
	 */
	public PatternSet(Collection<String> includes, Collection<String> excludes) {
		// Each list is copied and wrapped as unmodifiable, so later changes to the caller's
		// collection do not leak in and the getters can return the fields directly. A null
		// collection becomes an empty list.
		this.includes = includes == null //
				? Collections.emptyList() //
				: Collections.unmodifiableList(new ArrayList<>(includes));
		this.excludes = excludes == null //
				? Collections.emptyList() //
				: Collections.unmodifiableList(new ArrayList<>(excludes));
	}

	/**
	 * @return the includes, never {@code null}
	 */
	public List<String> getIncludes() {
		return includes;
	}

	/**
	 * @return the excludes, never {@code null}
	 */
	public List<String> getExcludes() {
		return excludes;
	}

	/**
	 * Create new pattern set resulting from merge of included/excluded patterns from 2 input pattern
	 * sets.
	 * 
	 * @param other other pattern set to merge with
	 * @return new pattern set with merged included patterns and merged excluded patterns
	 */
	public PatternSet merge(PatternSet other) {
		// Neither set is modified. The merged order is this set's patterns, then the other's, and
		// duplicates are kept.
		List<String> mergedIncludes = new ArrayList<>(this.getIncludes());
		mergedIncludes.addAll(other.getIncludes());
		List<String> mergedExcludes = new ArrayList<>(this.getExcludes());
		mergedExcludes.addAll(other.getExcludes());
		return new PatternSet(mergedIncludes, mergedExcludes);
	}

	/**
	 * @param names input names
	 * @return filtered list
	 */
	public List<String> filter(Collection<String> names) {
		return names.stream().filter(this::matches).collect(Collectors.toList());
	}

	/**
	 * @param names map of names to filter based on map keys
	 * @return filtered map
	 */
	public Map<Path, Path> filter(Map<Path, Path> names) {
		// Collectors.toMap builds a new map, so the iteration order of the input map is not kept.
		return names.entrySet().stream().filter(entry -> matches(entry.getKey()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * @param str input name
	 * @return result of match "included and not excluded" rule for input {@code str}
	 */
	public boolean matches(String str) {
		// Excludes take precedence over includes. An empty include list matches nothing, so a set
		// with no includes filters out every name.
		return //
		matches(str, getIncludes()) && //
				!matches(str, getExcludes());
	}

	/**
	 * @param path input path
	 * @return result of match "included and not excluded" rule for input {@code path}
	 */
	public boolean matches(Path path) {
		// Relative paths are resolved against the working directory first, so patterns must
		// describe absolute paths.
		return //
		matches(path.toAbsolutePath().toString(), getIncludes()) && //
				!matches(path.toAbsolutePath().toString(), getExcludes());
	}

	/**
	 * Every call compiles one regex per pattern and stops at the first pattern that matches.
	 */
	private static boolean matches(String str, Collection<String> patterns) {
		return patterns.stream()//
				.filter(pat -> Glob.regex(pat).matcher(str).matches()) //
				.findFirst() //
				.isPresent();
	}
}
