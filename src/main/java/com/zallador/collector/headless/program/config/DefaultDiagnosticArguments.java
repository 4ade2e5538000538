package com.zallador.collector.headless.program.config;

import com.zallador.collector.headless.CollectionInfoset;
import com.zallador.collector.headless.DiagnosticArguments;
import com.zallador.collector.headless.LoggingSetup;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Arguments derived from the location of the running jar instead of a JSON file. The constructor
 * throws RuntimeException when no install folder is found above the jar.
 */
public class DefaultDiagnosticArguments implements DiagnosticArguments {
  private static final Logger LOG = Logger.getLogger(DefaultDiagnosticArguments.class);

  public static final String INSTALL_DIR = "install";

  private DefaultCollectionInfoSet collectionInfoSet;
  private Path installDir;
  private Path updateManagerDirectory;
  private String DEFAULT_OUTPUT_DIRECTORY = "";
  private static final int DEFAULT_DEPTH = 1;

  public DefaultDiagnosticArguments() {
    // Must be set before getUpdateManagerDir is called below, which returns null while installDir
    // is null.
    installDir = getInstallSagDir();
    collectionInfoSet = new DefaultCollectionInfoSet();

    String updateManagerDir = getUpdateManagerDir();
    if (updateManagerDir == null) {
      LOG.warn("Default configuration did not find any SUM directory. SUM logs will not be collected.");
    } else {
      LOG.info("Found Update Manager directory " + updateManagerDir + ". SUM logs will be collected.");
      updateManagerDirectory = Paths.get(updateManagerDir);
    }
  }

  @Override
  public String getInstallDir() {
    // Repeats the jar-location search on every call instead of returning installDir. It can throw
    // RuntimeException.
    return getInstallSagDir().toString();
  }

  @Override
  public String getUpdateManagerDir() {
    if (installDir == null) {
      LOG.warn("Install dir is not found for default configuration. Cannot find update manager directory...");
      return null;
    }

    // UpdateManager must be a direct child of the install folder. If it does not exist, the result
    // is null and no SUM logs are collected.
    Path updateManagerDirectory = Paths.get(installDir.toAbsolutePath().toString(), "UpdateManager");
    return  Files.exists(updateManagerDirectory) ? updateManagerDirectory.toString() : null;
  }

  @Override
  public String getOutputDir() {
    return DEFAULT_OUTPUT_DIRECTORY;
  }

  @Override
  public CollectionInfoset getCollectionInfoset() {
    return collectionInfoSet;
  }

  @Override
  public LoggingSetup getLoggingSetup() {
    // The default configuration carries no logging setup.
    return null;
  }


  private Path getInstallSagDir() {
    URL locationOfRunningJar = null;
    try {

      /*
       * Get location of running jar File.
       */
      locationOfRunningJar =
          DefaultDiagnosticArguments.class.getProtectionDomain().getCodeSource().getLocation();
      // toURI decodes percent-escapes, such as spaces, in the jar location before it becomes a
      // Path.
      Path pathRunningJar = Paths.get(locationOfRunningJar.toURI());

      LOG.info("Trying to identify SAG installation folder...");
      /*
       * Search upward from the location of the jar file for the installation folder.
       */
      Path sagInstallFolder = findInstallationRootDir(pathRunningJar);

      if (sagInstallFolder == null) {
        LOG.error("Cannot automatically identify install folder! Use JSON files instead!");
        throw new RuntimeException("Cannot automatically identify install folder! Use JSON files instead!");
      }

      return sagInstallFolder;
    } catch (URISyntaxException | IOException e) {
      LOG.error(
          String.format("Cannot automatically identify install folder! Cannot convert %s to path", locationOfRunningJar));
      LOG.error(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Tries to find the installation folder of the product, walking up from the given path.<br>
   * Algorithm:
   * <ol>
   *   <li>Search the current directory with depth 1 for an 'install' folder</li>
   *   <li>Continue to step 3 only if exactly one 'install' folder was found above</li>
   *   <li>If 'install' contains 'products'&gt;&gt;'OSGI.prop', the current directory is the installation folder</li>
   *   <li>Otherwise repeat from step 1 with the parent of the current directory</li>
   * </ol>
   *
   * @param currentPath path where the search starts
   * @return installation folder, or null if it is not found
   * @throws IOException if a directory cannot be searched
   */
  public static Path findInstallationRootDir(Path currentPath) throws IOException {

    // Stops once the filesystem root is reached. The root itself is never searched, because its
    // parent is null.
    if (currentPath.getParent() == null) {
      LOG.debug("Did not found installation folder: " + currentPath);
      return null;
    } else {
      LOG.debug("Searching for installation folder in: " + currentPath);
      // Depth 1 covers currentPath and its direct children. Files.find also yields the start path,
      // so a currentPath named "install" counts as a match.
      List<Path> allInstallDirs;
      try (Stream<Path> found = Files.find(currentPath, DEFAULT_DEPTH, (filePath, fileAtr) -> fileAtr.isDirectory())) {
        allInstallDirs = found.filter(it -> it.getFileName().toString().equals(INSTALL_DIR)).collect(Collectors.toList());
      }

      // Exactly one match is required. A directory named "install" that also holds an "install"
      // child is passed over.
      if (allInstallDirs.size() == 1) {
        // Checks the child of currentPath. For example, for /opt/x it checks
        // /opt/x/install/products/OSGI.prop.
        File propFile = Paths.get(currentPath.toString(), INSTALL_DIR, "products", "OSGI.prop").toFile();
        if (propFile.exists()) {
          LOG.info("Found the installation folder: " + currentPath);
          return currentPath;
        }
      }
    }

    // Recursion depth is bounded by the number of path segments above the jar.
    return findInstallationRootDir(currentPath.getParent());
  }

}
