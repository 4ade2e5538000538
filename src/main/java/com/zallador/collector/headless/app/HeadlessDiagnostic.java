package com.zallador.collector.headless.app;

import com.zallador.archiver.ProgressMonitor;
import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.archiver.impl.ZipArchiver;
import com.zallador.collector.headless.ArgumentsException;
import com.zallador.collector.headless.ArgumentsParser;
import com.zallador.collector.headless.CollectionInfoset;
import com.zallador.collector.headless.DiagnosticArguments;
import com.zallador.collector.headless.LoggingSetup;
import com.zallador.collector.headless.PatternSet;
import com.zallador.collector.headless.program.config.DefaultDiagnosticArguments;
import com.zallador.collector.impl.InstallInfoCollector;
import com.zallador.collector.impl.ProfileInfoCollector;
import com.zallador.collector.impl.ProfileSeeker;
import com.zallador.collector.impl.SUMCollector;
import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.configeditor.impl.PropertiesLogConfigEditor;
import com.zallador.resources.PathConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Diagnostic Collector main program - headless mode.
 *
 * <p>
 * Rules of this headless mode:
 * <p>
 * 1) Relative installation and update manager paths are not supported in the headless mode.
 * <p>
 * 2) All problems are reported through the log instead of showing them on dialogs.
 * <p>
 * 3) Logger configuration for logging properties files of installed profiles can be done in this
 * headless mode.
 * <p>
 * 4) If an error happens, the program logs the error and exits with status 1.
 */

public class HeadlessDiagnostic {

    private static final Logger LOG = Logger.getLogger(HeadlessDiagnostic.class);

    public static final String DEBUG_PROPERTY = "sag.diagnostic.debug";
    public static final String RUN_DEFAULT_FLAG = "-default";

    // diagnostic arguments to process as "headless" program
    private DiagnosticArguments args;

    // installation path
    private Path installPath;

    // update manager path
    private Path updateDir;

    // collector to collect SUM logs
    private SUMCollector sumCollector;

    // ProfileSeeker
    private ProfileSeeker profileSeeker;

    // output directory to place collection result (and archived file)
    private Path outputDir;

    // configuration for archiver
    private ArchiverConfiguration archiverConfiguration;

    // a path of just archived files
    private Path archivePath;

    // progress monitor reporting to the log
    private ProgressMonitor progressMonitor = new ConsoleProgressMonitor();

    /**
     * Fails with IllegalArgumentException unless installDir is an absolute, existing directory.
     * updateManagerDir is optional; when given, only its absoluteness is checked here, and its
     * existence is checked when SUM files are collected.
     */
    public HeadlessDiagnostic(DiagnosticArguments args) {
        // extract passed arguments
        String installDir = args.getInstallDir();

        if (installDir == null)
            throw new IllegalArgumentException("No installDir initialized");

        this.args = args;

        // validate installation path
        this.installPath = Paths.get(installDir);
        if (!installPath.isAbsolute()) {
            throw new IllegalArgumentException("installDir not absolute");
        }
        if (!Files.isDirectory(installPath)) {
            throw new IllegalArgumentException("installDir not found: " + installPath);
        }

        // setup output directory; always needs to be inited
        this.outputDir = Paths.get(args.getOutputDir());
        // Every collector created below shares this configuration instance.
        this.archiverConfiguration = new ArchiverConfiguration(outputDir);

        // validate and setup "update manager/sum" directory
        String updateManagerDir = args.getUpdateManagerDir();
        // An empty updateManagerDir counts as absent, so sumCollector stays null and SUM files are
        // skipped.
        if (updateManagerDir != null && !updateManagerDir.isEmpty()) {
            this.updateDir = Paths.get(updateManagerDir);
            if (!updateDir.isAbsolute()) {
                throw new IllegalArgumentException("updateManagerDir not absolute");
            }
            this.sumCollector = new SUMCollector(updateDir.toString(), installPath, archiverConfiguration);
        }

        this.profileSeeker = new ProfileSeeker(installPath, archiverConfiguration);
    }

    /**
     * Sets progress monitor.
     *
     * @param progressMonitor
     *            the progress monitor
     */
    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * @return the archivePath
     */
    public Path getArchivePath() {
        return archivePath;
    }

    /**
     * Perform actual diagnostic operations.
     */
    public void perform() throws IOException, LogConfigurationException {
        // collect files if so desired
        CollectionInfoset infoset = args.getCollectionInfoset();

        // perform collect actions
        if (infoset != null) {
            // Files are archived before logging is changed, so archived profile configuration
            // shows the levels in force before this run's edits.
            collectFiles(infoset);
        }

        // configure logging if wanted
        LoggingSetup loggingSetup = args.getLoggingSetup();

        if (loggingSetup != null) {
            setUpLogging(loggingSetup);
        }

        // launch rejects this case before construction, so the check matters only for callers that
        // use this class directly.
        if (infoset == null && loggingSetup == null) {
            // should not be here
            throw new RuntimeException("Nothing to do");
        }
    }

    /**
     * Method to collect files based on {@link CollectionInfoset}.
     *
     * @param infoset
     *            what to collect
     */
    void collectFiles(CollectionInfoset infoset) throws IOException {

        // add all profiles files to configuration
        collectProfileInfo();
        
        // add all installation and SAG folders to configuration
        InstallInfoCollector installInfo = new InstallInfoCollector(installPath, archiverConfiguration);
        archiverConfiguration.withFileToArchive(installInfo.getAvailablePaths(), installPath);
        archiverConfiguration.withFileToArchive(installPath.resolve(PathConstants.BUNDLES_FOLDER_PATH), installPath);

        /*
         * apply include+exclude from CollectionInfoset to the files collected so far.
         */
        // prepare info resolved to absolute paths
        List<String> resolvedInfoIncludes = resolvePathsRelativeToAbsolute(//
                infoset.getFilesInfo().getIncludes(), //
                installPath.toString());
        List<String> resolvedInfoExcludes = resolvePathsRelativeToAbsolute(//
                infoset.getFilesInfo().getExcludes(), //
                installPath.toString());
        // This filter covers only the files gathered so far, and an empty include list drops all
        // of them.
        PatternSet tempResolvedInstallSAG = new PatternSet(resolvedInfoIncludes, resolvedInfoExcludes);
        // filter and reset configuration
        archiverConfiguration = new ArchiverConfiguration(tempResolvedInstallSAG.filter(archiverConfiguration.getFilesToArchive()));
        // The configuration is rebuilt from the filtered map alone, so the output directory is set
        // again on the new instance.
        archiverConfiguration.setOutputPath(outputDir);
        // add fixlevel.xml file
        if (sumCollector != null) {
            String fixLevelPath = sumCollector.getFixLevel();
            if (Files.exists(Paths.get(fixLevelPath))) {
                // This file is added after filtering, so the file include and exclude patterns do
                // not apply to it.
                archiverConfiguration.withFileToArchive(installPath.resolve(PathConstants.FIX_LEVEL_PATH), installPath);
            }
            // collect additional (SUM) info
            collectUpdateInfo(infoset);
        } else {
            LOG.info("Skipping SUM files for collecting.");
        }

        // finally create zip for collected previously files
        ZipArchiver zipArchiver = new ZipArchiver(archiverConfiguration);
        zipArchiver.setProgressMonitor(progressMonitor);
        zipArchiver.archiveFiles();
        // Stays null when perform only sets up logging.
        archivePath = zipArchiver.getArchivePath();
    }

    /**
     * Method to collect SUM info based on {@link CollectionInfoset}.
     *
     * @param infoset
     *            what to collect
     * @return the update manager directory, or null if nothing was collected
     */
    private String collectUpdateInfo(CollectionInfoset infoset) {
        // check input info
        PatternSet sumInfo = infoset.getSumInfo();
        // collect sum info if so desired
        if (sumInfo == null) {
            return null;
        }
        if (updateDir == null) {
            LOG.error("No \"updateManagerDir\" specified");
            return null;
        }

        // check sum files exist
        if (!Files.isDirectory(updateDir)) {
            // Problems with the SUM folder are logged, not thrown, and the archive is still
            // produced without SUM logs.
            LOG.error("updateManagerDir not found: " + updateDir);
            return null;
        }

        // update SUMCollector with updateDir
        String updateDirAsString = updateDir.toString();
        sumCollector.setSUMFolderPath(updateDirAsString);

        // adjust includes and excludes to absolute paths
        List<String> includedSumPaths = resolvePathsRelativeToAbsolute(//
                sumInfo.getIncludes(), //
                sumCollector.getSumFolderPath());

        // SUM patterns are relative to the SUM folder rather than to installPath.
        List<String> excludedSumPaths = resolvePathsRelativeToAbsolute(//
                sumInfo.getExcludes(), //
                sumCollector.getSumFolderPath());


        /*
         * Apply include+exclude to files obtained via SUMCollector
         */
        PatternSet tempSumInfo = new PatternSet(includedSumPaths, excludedSumPaths);

        // get all SUM logs absolute-paths under SUM logs folder
        Map<Path, Path> sumLogsPaths = sumCollector.getSUMLogsPaths();

        // filter based on inclusion and exclusion rules
        sumLogsPaths = tempSumInfo.filter(sumLogsPaths);

        // update archiver with sum logs paths for archiving
        archiverConfiguration.withFileToArchive(sumLogsPaths);

        return updateDirAsString;
    }

    // adjust relative paths by prepending them with the given base path.
    private List<String> resolvePathsRelativeToAbsolute(List<String> relativePaths, String base) {
        return relativePaths.stream() //
                .map(stringPath -> base + File.separator + stringPath) //
                .collect(Collectors.toList());
    }

    /**
     * Adds each installed profile's config files, log files and p2 metadata path, all of which
     * then pass through the file filter in collectFiles.
     */
    private void collectProfileInfo() {
        List<String> allProfiles = profileSeeker.getInstalledProfiles();
        ProfileInfoCollector profileInfo;

        for (String profileName : allProfiles) {
            profileInfo = new ProfileInfoCollector(installPath, profileName, archiverConfiguration);

            archiverConfiguration.withFileToArchive(profileInfo.getConfigFilesByProfile().stream()
                    .map( it -> Paths.get(it)).collect(Collectors.toList()), installPath);

            archiverConfiguration.withFileToArchive(profileInfo.getLogNamesByProfile().stream()
                    .map(it->Paths.get(it)).collect(Collectors.toList()), installPath);

            archiverConfiguration.withFileToArchive(Paths.get(profileInfo.getP2MetadataPath()), installPath);
        }
    }

    /**
     * Apply logger levels to the logging configuration of each matching installed profile.
     */
    void setUpLogging(LoggingSetup loggingSetup) throws IOException, LogConfigurationException {
        List<String> allProfiles = profileSeeker.getInstalledProfiles();
        // Only installed profiles whose names match the profile-name globs are edited,
        // case-insensitively. Configured names with no installed profile are ignored.
        allProfiles = loggingSetup.getProfileNames().filter(allProfiles);
        for (String profileName: allProfiles) {
            setUpLogging(profileName, loggingSetup.getLoggerLevels(profileName));
        }
    }

    private void setUpLogging(String profileName, Map<String, String> levels) throws IOException, LogConfigurationException {
        ProfileInfoCollector profileInfo = new ProfileInfoCollector(installPath, profileName, archiverConfiguration);
        File logConfig = new File(profileInfo.getLogConfigPath());

        final LogConfigurationEditor editor = new PropertiesLogConfigEditor(logConfig);
        // This snapshot is taken once, before any edit. Since levels has one entry per logger
        // name, no entry depends on an earlier change in the loop.
        final Map<String, String> existing = editor.getLoggers();

        for (Map.Entry<String, String> logger: levels.entrySet()) {
            String loggerName = logger.getKey();
            String loggingLevel = logger.getValue();
                    
            // "<delete>" is a reserved level that removes the logger. Deleting one that is not
            // present is logged as SKIP rather than failing.
            if (loggingLevel.equals("<delete>")) {
                if (existing.containsKey(loggerName)) {
                    editor.deleteLogger(loggerName);
                    LOG.info(String.format("[Logging setup] %s: DELETE %s%n",
                            profileName, loggerName));
                }
                else {
                    LOG.info(String.format("[Logging setup] %s: SKIP %s%n",
                            profileName, loggerName));
                }
            }
            else if (existing.containsKey(loggerName)) {
                editor.editLogger(loggerName, loggingLevel);
                LOG.info(String.format("[Logging setup] %s: EDIT %s: %s%n",
                        profileName, loggerName, loggingLevel));
            }
            else {
                editor.addLogger(loggerName, loggingLevel);
                LOG.info(String.format("[Logging setup] %s: ADD %s: %s%n",
                        profileName, loggerName, loggingLevel));
            }
        }
    }

	public static void main(String[] args) {
		// Only the first argument is read. With no arguments, an ArrayIndexOutOfBoundsException is
		// thrown before anything is logged.
		launch(args[0]);
    }

    /**
     * 
	 * @param argumentFromCommandLine arguments file or {@link #RUN_DEFAULT_FLAG}
	 */
	public static void launch(final String argumentFromCommandLine) {
		LOG.info("Headless mode invoked with arguments:" + argumentFromCommandLine);

		DiagnosticArguments diagnosticArguments;
		// This is an exact, case-sensitive match, and any other value is taken as the path of an
		// arguments file.
		if (argumentFromCommandLine.equals(RUN_DEFAULT_FLAG)) {
			LOG.info("Default headless mode is invoked...");
			diagnosticArguments = new DefaultDiagnosticArguments();
		} else {
			LOG.info("Headless mode with json file invoked...");
			diagnosticArguments = parseArgs(argumentFromCommandLine);
		}

		// Exits with status 1 before anything is constructed, so these errors never reach the
		// exception handler below.
		if (diagnosticArguments.getInstallDir() == null) {
			LOG.error("\"installDir\" not specified");
			System.exit(1);
		}

		if (diagnosticArguments.getCollectionInfoset() == null && diagnosticArguments.getLoggingSetup() == null) {
			LOG.error("No \"collect\", nor \"loggingSetup\" specified");
			System.exit(1);
		}

	    performHeadlessDiagnostic(diagnosticArguments);
	}

	private static void performHeadlessDiagnostic(DiagnosticArguments args) {
		try {
	        new HeadlessDiagnostic(args).perform();
	    } catch (Exception e) {
            LOG.error(e);
            // The stack trace goes to standard error only when the system property equals "true",
            // ignoring case.
            if (Boolean.getBoolean(DEBUG_PROPERTY)) {
                e.printStackTrace();
            }
            // Any exception, including validation failures from the constructor, ends the process
            // with status 1.
            System.exit(1);
	    }
	}
    
    private static DiagnosticArguments parseArgs(String argFile) {
        try {
            return ArgumentsParser.newInstance().parse(new File(argFile));
        } catch (ArgumentsException | IOException e) {
            LOG.error(e.getMessage());
            System.exit(1);
            // Never reached because System.exit does not return; the statement only satisfies the
            // compiler.
            return null;
        }
    }
}
