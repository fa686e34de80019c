package com.elnovio.pl.system.logging;

import com.elnovio.commons.util.Log4JUtil;
import com.elnovio.commons.util.LogFilter;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.FileUtil;
import com.elnovio.util.Throw;

import gw.api.tools.LogViewInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/*
 * Utility class for the log viewer.
 */
public class LogViewerUtil {

  //log file names must contain this suffix.
  private static final String LOG_FILE_SOURCE_SUFFIX = ".log";

  private static final String LOG_DIRECTORY = "elnovio.logDirectory";

  private static final int DEFAULT_MAX_LINES = 1000;

  /**
   * Create a LogViewInfo object.
   * @return a LogViewInfo object.
   */
  public static LogViewInfo createLogInfo(String logFile, int maxLines, String filter) {
    // A RuntimeException from readLog, such as a missing directory or file, becomes the displayed
    // log text instead of propagating. Callers get error text in the same field as log content.
    String logText = "";
    try {
      logText = readLog (logFile, maxLines, filter);
    } catch (RuntimeException e) {
      logText = e.getMessage();
    }
    LogViewInfo info = new LogViewInfo();
    info.setLogText(logText);
    info.setLogFile(logFile);
    info.setMaxLines(maxLines);
    return info;
  }

  /**
   * Returns a list of log files.
   */
  public static String[] getLogFiles(){
    List results = new ArrayList();

    //add a empty element as the selected option
    results.add("");

    //get the log file directory
    String logDirectory = lookupLogDirectory();
    // With no directory the result is empty, without even the blank choice.
    if (logDirectory == null) {
      return new String[0];
    }
    File logDir = new File(logDirectory);
    if (logDir == null || !logDir.exists() || !logDir.isDirectory()) {
      return new String[0];
    }

    //add all files whose name contains .log to the list.
    File[] files = logDir.listFiles();
    for (int i=0;i<files.length;i++){
      File file = files[i];
      String fileName = file.getName();
      // Matches ".log" anywhere in the name, so rolled names like "server.log.1", and directories
      // whose names contain it, are listed too.
      if (fileName.indexOf(LOG_FILE_SOURCE_SUFFIX) > -1) {
        results.add(fileName);
      }
    }
    Collections.sort(results);
    String[] logFileNames = (String[]) results.toArray(new String[results.size()]);
    return logFileNames;
  }

  /**
   * Read the specified log file and return the desired part of the log content.
   */
  static String readLog(String logFileName, int maxLines, String filter) {
    //get the log file handle.
    String logDirectory = lookupLogDirectory();
    Throw.unless(logDirectory != null, "Invalid log directory - log directory property has not been set in logging.properties.");

    File logDir = new File(logDirectory);
    Throw.unless(logDir != null && logDir.exists() && logDir.isDirectory(), "Invalid log directory.");

    //return empty string if no log file is selected.
    if (StringUtils.isEmpty(logFileName)) {
      return "";
    }

    //the log filename shouldn't contain any invalid chars.
    Throw.unless(logFileName.indexOf('/')<=-1 && logFileName.indexOf('\\')<=-1, "Trying to read an invalid log file.");

    File logFile  = new File(logDir, logFileName);
    Throw.unless(logFile.exists(), "Log file does not exist.");

    // now we can read the file
    try {
      Reader logReader = FileUtil.getFileReader(logFile);
      return LogFilter.getFilteredString(logReader, maxLines, filter);
    } catch (IOException e) {
      // Only the exception class and message are kept; createLogInfo shows this text to the user.
      throw new RuntimeException(e.getClass() + " - " + e.getMessage());
    }
  }

  /**
   * Gets the location of the log directory from the log properties file.
   */
  static String lookupLogDirectory() {
    // Parse the logging properties file and get values for the properties...
    File logPropFile = getLoggingPropsFile();
    if (logPropFile == null || !logPropFile.exists()
        || !FileUtil.isFile(logPropFile) || !logPropFile.canRead()) {
      Throw.unless("Cannot read the logging properties file: " + (logPropFile == null ? null : logPropFile.getPath()));
    }

    // Get the logging directory value from the properties file
    String loggingDir = getLoggingDir(logPropFile);
    return loggingDir;
  }

  /**
   * Gets the location of the log directory from the log properties file.
   */
  static String getLoggingDir(Properties properties) {
    ArgCheck.nonNull(properties, "properties");
    // Null when the key is absent, which callers treat as an unset log directory.
    return properties.getProperty(LOG_DIRECTORY);
  }

  /**
   * Load properties from the input stream.
   */
  static Properties loadLogProperties(InputStream inputStream) {
    //load the properties from the input stream.
    Properties props = new Properties();
    try {
      props.load(inputStream);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      // Runs whether or not load succeeded; an exception from close replaces one already thrown by
      // load.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return props;
  }

  private static File getLoggingPropsFile() {
    GWEnvironment gwEnv = new GWEnvironmentImpl();
    String serverId = null;
    String env = null;
    try {
      serverId = gwEnv.getServerId();
      env = gwEnv.getEnv();
    } catch (Exception e) {
      serverId = null;
      env = null;
    }

    File logPropFile = Log4JUtil.getLoggingPropsFileFromConfigWithEnv(serverId, env);
    return logPropFile;
  }

  private static String getLoggingDir(File logPropertiesFile) {
    // Parse the properties file to get values for the properties
    Properties properties = parseLogPropertiesFile(logPropertiesFile);

    String loggingDir = getLoggingDir(properties);
    return loggingDir;
  }

  private static Properties parseLogPropertiesFile(File logPropertiesFile) {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(logPropertiesFile);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }

    Properties properties = loadLogProperties(inputStream);
    return properties;
  }

}
