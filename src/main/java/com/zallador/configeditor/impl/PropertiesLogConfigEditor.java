/*
 * Edits logger levels in a properties file that stores each logger as a numbered key pair,
 * logger.N.name and logger.N.level, with N counting up from 1. The constructor and
 * setConfigurationFile load the file, and init copies the pairs into an in-memory name-to-level
 * map. Each add, edit or delete first checks that map, copies the current file to a timestamped
 * backup, changes the configuration, updates the map and writes the whole file back. The map size
 * is taken as the highest index, so the numbering has to stay gap-free.
 */
package com.zallador.configeditor.impl;

import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertiesLogConfigEditor implements LogConfigurationEditor {

  private static final Logger LOG = LogManager.getLogger(PropertiesLogConfigEditor.class);

  private static final String LOGGER_PROP_KEY = "logger";
  private static final String LOGGER_NAME_SUFFIX = "name";
  private static final String LOGGER_LEVEL_SUFFIX = "level";

  private static final String LOGGER_NAME_KEY_PATTERN = "logger.%d.name";
  private static final String LOGGER_LEVEL_KEY_PATTERN = "logger.%d.level";

  private PropertiesConfiguration config;
  private File propertiesFile;
  private Map<String, String> loggers;

  public PropertiesLogConfigEditor(File propertiesFile) throws IOException, LogConfigurationException {
    this.propertiesFile = propertiesFile;
    loggers = new HashMap<String, String>();
    try {
      // Loading the file here turns a ConfigurationException into a LogConfigurationException, so
      // callers only deal with the editor's own exception type.
      config = new PropertiesConfiguration(propertiesFile);
      init();
    } catch (ConfigurationException e) {
      throw new LogConfigurationException(e);
    }
  }

  @Override
  public void addLogger(String name, String level) throws IOException, LogConfigurationException {
    // A name that is already present is ignored without a backup or a save.
    if (loggers.containsKey(name)) return;
    createBackup();
    // The next index comes from the map size, so three loaded loggers give the keys logger.4.name
    // and logger.4.level.
    int nextIndex = loggers.size() + 1;
    String nextLoggerNameKey = String.format(LOGGER_NAME_KEY_PATTERN, nextIndex);
    String nextLoggerLevelKey = String.format(LOGGER_LEVEL_KEY_PATTERN, nextIndex);
    // A blank line is placed before the new name key, so the saved file separates each added pair
    // from the one above it.
    config.getLayout().setBlancLinesBefore(nextLoggerNameKey, 1);
    config.setProperty(nextLoggerNameKey, name);
    config.setProperty(nextLoggerLevelKey, level);
    loggers.put(name, level);
    LOG.info("New logger " + name + " added with level " + level);
    save();
  }

  @Override
  public void editLogger(String name, String level) throws IOException, LogConfigurationException {
    if (!loggers.containsKey(name)) {
      LOG.debug("There is no logger with name " + name + " to edit");
      return;
    }
    createBackup();
    Iterator<String> loggerKeys = config.getKeys(LOGGER_PROP_KEY);
    while (loggerKeys.hasNext()) {
      String key = loggerKeys.next();
      // The scan covers every key under the logger prefix and stops at the first key whose value
      // equals the name.
      if (!name.equals(config.getString(key))) {
        continue;
      }
      // The level key comes from the matched name key, so logger.2.name becomes logger.2.level.
      String levelKey = key.replace(LOGGER_NAME_SUFFIX, LOGGER_LEVEL_SUFFIX);
      config.setProperty(levelKey, level);
      loggers.put(name, level);
      LOG.info("Log configuration changed for logger " + name + ". New log level: " + level);
      save();
      break;
    }
  }

  @Override
  public void deleteLogger(String name) throws IOException, LogConfigurationException {
    if (!loggers.containsKey(name)) {
      return;
    }
    createBackup();
    Iterator<String> iterator = config.getKeys(LOGGER_PROP_KEY);
    while (iterator.hasNext()) {
      String key = iterator.next();
      if (!name.equals(config.getString(key))) {
        continue;
      }
      // The index is the second dot-separated part of the key, so logger.2.name gives 2.
      int indexToDelete = Integer.valueOf(key.split("\\.")[1]);
      String loggerLevelKey = key.replace(LOGGER_NAME_SUFFIX, LOGGER_LEVEL_SUFFIX);
      // When the removed pair has the highest index, clearing it leaves numbering from 1 without a
      // gap.
      if (indexToDelete == loggers.size()) {
        config.clearProperty(key);
        config.clearProperty(loggerLevelKey);
      } else { //replace value of the logger to delete with value of the one to be kept
        // Otherwise the last pair is moved into the freed slot to keep the numbering gap-free, so
        // deleting 2 of 4 copies logger.4 into logger.2 and clears logger.4.
        int lastIndex = loggers.size();
        String lastLoggerNameKey = String.format(LOGGER_NAME_KEY_PATTERN, lastIndex);
        String lastLoggerLevelKey = String.format(LOGGER_LEVEL_KEY_PATTERN, lastIndex);
        String lastLoggerName = config.getString(lastLoggerNameKey);
        String lastLoggerLevel = config.getString(lastLoggerLevelKey);

        config.clearProperty(lastLoggerNameKey);
        config.clearProperty(lastLoggerLevelKey);

        config.setProperty(key, lastLoggerName);
        config.setProperty(loggerLevelKey, lastLoggerLevel);
      }
      loggers.remove(name);
      LOG.info("Removed logger " + name);
      save();
      break;
    }
  }

  private void save() throws LogConfigurationException {
    try {
      // The whole configuration is written back to the current file, replacing its contents.
      config.save(propertiesFile);
    } catch (ConfigurationException e) {
      throw new LogConfigurationException(e);
    }
  }

  @Override
  public Map<String, String> getLoggers() {
    // Callers get the same map instance that later add, edit and delete calls change.
    return loggers;
  }

  @Override
  public File getConfigurationFile() {
    return propertiesFile;
  }

  @Override
  public void setConfigurationFile(File configurationFile) throws IOException, LogConfigurationException {
    LOG.info("Setting current log configuration file to " + configurationFile.getAbsolutePath());
    propertiesFile = configurationFile;
    // The map is replaced with a new one so that loggers from the previous file do not carry over.
    loggers = new HashMap<String, String>();
    try {
      config = new PropertiesConfiguration(propertiesFile);
      init();
    } catch (ConfigurationException e) {
      throw new LogConfigurationException(e);
    }
  }

  @Override
  public String getProfileName() {
    String profileName = null;
    File file = propertiesFile.getParentFile();
    LOG.info(file.getName());
    // The loop climbs from the file's directory until it meets a directory named profiles and
    // returns the directory just below it, so profiles/dev/log/log.properties gives dev.
    while (file != null && !file.getName().equals("profiles")) {
      profileName = file.getName();
      file = file.getParentFile();
    }
    return profileName;
  }


  private void init() {
    // Reading stops at the first missing name key, so with logger.1 and logger.3 present but
    // logger.2 absent, only logger.1 is loaded.
    for (int i = 1; ; i++) {
      String loggerNameKey = String.format(LOGGER_NAME_KEY_PATTERN, i);
      String loggerLevelKey = String.format(LOGGER_LEVEL_KEY_PATTERN, i);
      String loggerName = config.getString(loggerNameKey);
      String loggerLevel = config.getString(loggerLevelKey);
      if (loggerName == null) break;
      else loggers.put(loggerName, loggerLevel);
    }
  }

  /**
   * creates a backup copy of the current log configuration file be preserving a versioned history as well.
   * @throws IOException
   */
  private void createBackup() throws IOException {
    // The backup goes to a backup folder next to the file, named after the file plus a timestamp
    // and a .properties ending.
    String logConfigBackupFolder = propertiesFile.getParent() + File.separator + "backup";
    String backupFileName = propertiesFile.getName() + TimeUtils.getTimeStamp() + ".properties";
    String backupFilePath = logConfigBackupFolder + File.separator + backupFileName;
    File backupFile = new File(backupFilePath);
    backupFile.mkdirs();
    backupFile.createNewFile();
    Path source = propertiesFile.toPath();
    Path target = backupFile.toPath();
    // REPLACE_EXISTING lets a second backup with the same timestamp overwrite the first one.
    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    LOG.debug("Created backup file " + backupFileName);
  }
}
