package com.zallador.collector.impl;

import com.zallador.archiver.impl.ArchiverConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers information about all installed profiles in the installation
 *
 */
public class ProfileSeeker extends AbstractCollector{
	/**
	 * initProfiles() appends, so calling it again adds each name a second time.
	 */
	private List<String> profiles = new ArrayList<String>();

	/**
	 * Class constructor
	 * 
	 * @param source
	 *            installation folder
	 * @param archiverConfiguration
	 *            configuration used to archive the collected files
	 */
	public ProfileSeeker(Path source, ArchiverConfiguration archiverConfiguration) {
		super(source,archiverConfiguration);
		// Scanning happens in the constructor, so a missing installation folder fails
		// construction.
		initProfiles();
	}

	/**
	 * Scan the selected installation and store all installed profiles.
	 */
	public void initProfiles() {
		if (Files.notExists(source)) {
			throw new InstallDirException("Installation directory not found: " + source);
		}

		// Every entry in the profiles folder counts as a profile, plain files included; a missing
		// profiles folder leaves the list empty.
		File profilesFolder = source.resolve("profiles").toFile();
		File[] installedProfiles = profilesFolder.listFiles();
		if (installedProfiles != null) {
			for (int i = 0; i < installedProfiles.length; i++) {
				profiles.add(installedProfiles[i].getName());
			}
		}
	}

	/**
	 * @return {@link List} of installed profiles
	 */
	public List<String> getInstalledProfiles() {
		return profiles;
	}
}
