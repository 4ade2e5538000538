package com.zallador.resources;

import java.io.File;

/**
 * Relative paths inside an installation, each joined by its callers to the folder named below.
 */
public final class PathConstants {

	/** The OSGi bundles folder, relative to the installation folder. */
	public static final String BUNDLES_FOLDER_PATH = "bundles";

	/** The p2 platform folder, relative to the bundles folder. */
	public static final String PLATFORM_PATH = "platform";

	/** The profile logs folder, relative to the installation's install folder. */
	public static final String PROFILE_LOGS_PATH = "profile" + File.separator + "logs";

	/** The fix logs folder, relative to the installation's install folder. */
	public static final String FIX_LOGS_PATH = "fix" + File.separator + "logs";

	/** The file listing the installed fixes, relative to the installation folder. */
	public static final String FIX_LEVEL_PATH = "install" + File.separator + "fix" + File.separator + "fixlevel.xml";

	/** The update manager logs folder, relative to the update manager (SUM) folder. */
	public static final String SUM_LOGS_PATH = "UpdateManager" + File.separator + "logs";

	/** The profile's logging properties file, relative to the profile folder. */
	public static final String LOG_CONFIG_PATH = "configuration" + File.separator + "log4j2.properties";

	private PathConstants() {
	}
}
