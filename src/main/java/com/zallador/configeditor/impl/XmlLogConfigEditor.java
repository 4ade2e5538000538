package com.zallador.configeditor.impl;

import com.zallador.configeditor.LogConfigurationEditor;
import com.zallador.configeditor.LogConfigurationException;
import com.zallador.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlLogConfigEditor implements LogConfigurationEditor {

  private static final String LOGGER_TAG = "logger";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String LEVEL_TAG = "level";
  private static final String VALUE_ATTRIBUTE = "value";

  private static final List<String> LEVEL_VALUES =
      Arrays.asList(
          "debug",
          "info",
          "warn",
          "error"
      );

  private File logConfigFile;

  private HashMap<String, String> loggers;

  private Document document;

  private static final Logger LOG = LogManager.getLogger(XmlLogConfigEditor.class);

  public XmlLogConfigEditor(File logConfigFile) throws IOException, LogConfigurationException {
    setConfigurationFile(logConfigFile);
  }

  /**
   * Parses log configuration file and gets all loggers and corresponding log levels
   * @throws IOException
   * @throws LogConfigurationException
   */
  private void init() throws IOException, LogConfigurationException {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    //drop element whitespace but keep comments so they survive saving
    docFactory.setIgnoringElementContentWhitespace(true);
    docFactory.setIgnoringComments(false);
    DocumentBuilder docBuilder;
    try {
      //no external entities or DTDs are resolved while parsing
      docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      docBuilder = docFactory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    try {
      document = docBuilder.parse(logConfigFile);
    } catch (SAXException e) {
      throw new LogConfigurationException("Unable to parse configuration: " + logConfigFile, e);
    }

    //add the existing logger nodes
    NodeList loggerNodes = document.getElementsByTagName(LOGGER_TAG);
    for (int i = 0; i < loggerNodes.getLength(); i++) {
      Node logger = loggerNodes.item(i);
      String loggerName = getLoggerName(logger);
      String logLevel = getLogLevel(logger);
      loggers.put(loggerName, logLevel);
    }
    LOG.info("Initial log configuration file contains the following logger nodes: " + loggers);
  }

  /**
   * @return the string values of allowed log levels to be set on loggers
   */
  public static List<String> getLevelValues() {
    return LEVEL_VALUES;
  }

  /**
   * @return the profile name for which the current log configuration file is applied
   */
  @Override
  public String getProfileName() {
    String profileName = null;
    File file = logConfigFile.getParentFile();
    LOG.info(file.getName());
    while (file != null && !file.getName().equals("profiles")) {
      profileName = file.getName();
      file = file.getParentFile();
    }
    return profileName;
  }

  /**
   * Adds a logger to the current log configuration with the provided name and level value
   * @param name the name of the logger to be added
   * @param level the log level to be set on the logger
   * @throws IOException
   * @throws LogConfigurationException
   */
  @Override
  public void addLogger(String name, String level) throws IOException, LogConfigurationException {
    Element logger = (Element) findLogger(name);
    if (logger != null) {
      LOG.warn("Logger " + name + " already exists. The new value will not be set.");
      return;
    }
    createBackup();
    logger = document.createElement(LOGGER_TAG);
    logger.setAttribute(NAME_ATTRIBUTE, name);
    Element levelElement = document.createElement(LEVEL_TAG);
    levelElement.setAttribute(VALUE_ATTRIBUTE, level);
    logger.appendChild(levelElement);
    Node firstLogger = document.getElementsByTagName(LOGGER_TAG).item(0);
    document.getDocumentElement().insertBefore(logger, firstLogger);

    LOG.info("Added new logger " + name + " with log level " + level);
    loggers.put(name, level);
    save();
  }

  /**
   * Modifies the existing logger with the provided name
   * @param name the name of the logger to be edited
   * @param level the new log value to set on the logger
   * @throws IOException
   * @throws LogConfigurationException
   */
  @Override
  public void editLogger(String name, String level) throws IOException, LogConfigurationException {
    Node logger = findLogger(name);
    if (logger != null) {
      createBackup();
      setLevelValue(logger, level);
      loggers.put(name, level);
      save();
    } else {
      LOG.warn("Logger to edit " + name + " not found.");
    }
  }

  /**
   * Deletes the log configuration for the logger with the provided name
   * @param name the name of the logger for which logging should be disabled
   * @throws IOException
   * @throws LogConfigurationException
   */
  @Override
  public void deleteLogger(String name) throws IOException, LogConfigurationException {
    Element root = document.getDocumentElement();
    Node logger = findLogger(name);
    if (logger != null) {
      createBackup();
      //remove the comment (if any) above
      Node previous = logger.getPreviousSibling();
      Node comment = previous == null ? null : previous.getPreviousSibling();
      if (comment != null && comment.getNodeType() == Node.COMMENT_NODE) {
        root.removeChild(comment);
      }
      root.removeChild(logger);
      loggers.remove(name);
      save();
      LOG.info("Removed logger " + name);
    } else {
      LOG.warn("Logger to delete not found " + name);
    }
  }

  /**
   * @return the map in which loggers are associated with their log levels defined in the current log configuration file
   */
  @Override
  public Map<String, String> getLoggers() {
    return loggers;
  }

  /**
   * Gets the DOM node of the logger with the given name
   * @param loggerName the name of the logger to return
   * @return the node
   */
  private Node findLogger(String loggerName) {
    LOG.debug("Searching for logger " + loggerName);
    NodeList loggerNodes = document.getElementsByTagName(LOGGER_TAG);
    for (int i = 0; i < loggerNodes.getLength(); i++) {
      Node logger = loggerNodes.item(i);
      if (getLoggerName(logger).equals(loggerName)) {
        LOG.debug("Logger " + loggerName + " found");
        return logger;
      }
    }
    return null;

  }

  /**
   * creates a backup copy of the current log configuration file be preserving a versioned history as well.
   * @throws IOException
   */
  private void createBackup() throws IOException {
    String logConfigBackupFolder = logConfigFile.getParent() + File.separator + "backup";
    String backupFileName = logConfigFile.getName() + TimeUtils.getTimeStamp() + ".xml";
    String backupFilePath = logConfigBackupFolder + File.separator + backupFileName;
    File backupFile = new File(backupFilePath);
    backupFile.mkdirs();
    backupFile.createNewFile();
    Path source = logConfigFile.toPath();
    Path target = backupFile.toPath();
    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    LOG.debug("Created backup file " + backupFileName);
  }

  private String getLoggerName(Node logger) {
    Node nameNode = logger.getAttributes().getNamedItem(NAME_ATTRIBUTE);
    return nameNode.getNodeValue();
  }

  private String getLogLevel(Node logger) {
    Element loggerElement = (Element) logger;
    Element level = (Element) loggerElement.getElementsByTagName(LEVEL_TAG).item(0);
    return level.getAttribute(VALUE_ATTRIBUTE);
  }

  private void setLevelValue(Node logger, String value) {
    Element loggerElement = (Element) logger;
    Element level = (Element) loggerElement.getElementsByTagName(LEVEL_TAG).item(0);
    level.setAttribute(VALUE_ATTRIBUTE, value);
    LOG.info(String.format("Set log level %s on logger %s", value, loggerElement.getAttribute(NAME_ATTRIBUTE)));
  }

  /**
  * Saves all DOM changes into the original log configuration file
  * @throws IOException
  * @throws LogConfigurationException
  */
  private void save() throws IOException, LogConfigurationException {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer;
    try {
      transformer = transformerFactory.newTransformer();
    } catch (TransformerConfigurationException e) {
      throw new IllegalStateException(e);
    }
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    DOMSource source = new DOMSource(document);
    StreamResult result = new StreamResult(logConfigFile);
    try {
      transformer.transform(source, result);
    } catch (TransformerException e) {
      Throwable cause = e.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      } else {
        throw new LogConfigurationException(e);
      }
    }
    LOG.debug("Saved changes to file " + logConfigFile.getAbsolutePath() + " with logger nodes " + loggers);
  }

  @Override
  public void setConfigurationFile(File configurationFile) throws IOException, LogConfigurationException {
    LOG.info("Setting current log configuration file to " + configurationFile.getAbsolutePath());
    logConfigFile = configurationFile;
    loggers = new LinkedHashMap<String, String>();
    init();
  }

  @Override
  public File getConfigurationFile() {
    return logConfigFile;
  }
}
