package com.zallador.collector.headless;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Glob support class.
 * 
 * Implements glob pattern matching via {@link Pattern} generation, as glob is essentially just a
 * minilanguage for building regex.
 * 
 * As a reference please consult regex specs and glob specs like
 * https://docs.oracle.com/javase/tutorial/essential/io/fileOps.html
 */
public final class Glob {
	private Glob() {
		// no instances
	}

	/**
	 * Build regex for particular glob.
	 * 
	 * The "/" is tried to be treated as platform independent separator of directory levels in the
	 * {@code glob}.
	 * 
	 * This method is shortcut for <code>regex(glob, Pattern.CASE_INSENSITIVE)</code>.
	 * 
	 * @param glob input glob
	 * @return equivalent regex
	 */
	public static Pattern regex(final String glob) {
		// Matching is case-insensitive by default on every platform.
		return regex(glob, Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Build regex for particular glob.
	 * 
	 * The "/" is tried to be treated as platform independent separator of directory levels in the
	 * {@code glob}. A single "*" does not match across the platform file separator, while "**"
	 * matches anything.
	 * 
	 * @param glob input glob
	 * @param flags regex compile flags
	 * @return equivalent regex
	 */
	static Pattern regex(final String glob, int flags) {
		int lastAppendPosition = 0;
		StringBuilder regex = new StringBuilder();
		// "**" is listed before "*" so a double star is read as one token instead of two single
		// stars.
		Matcher m = Pattern.compile("\\*\\*|\\*|\\?|/").matcher(glob);
		while (m.find()) {
			// Literal text between tokens is quoted, so characters such as "." or "(" in the glob
			// match only themselves.
			regex.append(Pattern.quote(glob.substring(lastAppendPosition, m.start())));
			switch (m.group()) {
			case "*":
				regex.append("(?:(?!").append(Pattern.quote(File.separator)).append(").)*");
				break;
			case "**":
				regex.append(".*");
				break;
			case "?":
				regex.append(".");
				break;
			case "/":
				regex.append("[/\\\\]");
				break;
			default:
				// not reachable with the matcher pattern above
				throw new AssertionError("Unexpected match: " + m.group());
			}
			lastAppendPosition = m.end();
		}
		regex.append(Pattern.quote(glob.substring(lastAppendPosition)));
		// Callers use matches(), so the whole string must match, and a glob without tokens matches
		// only identical text.
		return Pattern.compile(regex.toString(), flags);
	}
}
