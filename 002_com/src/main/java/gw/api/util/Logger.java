package gw.api.util;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.pl.logging.LoggerCategory;
import gw.pl.logging.LoggerImpl;
import gw.rules.ExecutionSession;

import org.slf4j.LoggerFactory;

/**
 * This class should not be used to log; use org.slf4j.LoggerFactory instead
 */
@Deprecated
@PublishInGosu
public class Logger {

  /**
   * These alias the platform category loggers, so settings for those categories apply to anything
   * logged through them.
   */
  public static final org.slf4j.Logger ASSIGNMENT = PLLoggerCategory.ASSIGNMENT;
  public static final org.slf4j.Logger ARCHIVING = PLLoggerCategory.ARCHIVING;
  public static final org.slf4j.Logger GEODATA = PLLoggerCategory.GEODATA;
  public static final org.slf4j.Logger DOCUMENT = PLLoggerCategory.DOCUMENT;
  public static final org.slf4j.Logger TEST = PLLoggerCategory.TEST;

  /**
   * Get a logger object for a given logger category.  A sub-category of an existing category can be created using a dot
   * separator.
   *
   * @param loggerName - Name of the logger category.
   * @return a Logger object for the given logger category.
   */
  public static org.slf4j.Logger forCategory(String loggerName) {
    // Registered categories are returned as they are. Any other name gets a new wrapper around the
    // slf4j logger of that name, built on every call, since nothing here keeps it.
    org.slf4j.Logger category = LoggerCategory.forName(loggerName);
    if (category == null) {
      category = new LoggerImpl(LoggerFactory.getLogger(loggerName));
    }
    return category;
  }

  /**
   * Get a logger object for a given logger category.  A sub-category of an existing category can be created using a dot
   * separator.
   *
   * @param logger - parent logger.
   * @param subCategory - Name of the logger subcategory.
   * @return a Logger object for the given logger category.
   */
  public static org.slf4j.Logger forCategory(org.slf4j.Logger logger, String subCategory) {
    // The parent must not be null. Names join with a dot: a parent named "Rules" and subcategory
    // "Pre" give "Rules.Pre", and a null subcategory becomes the text "null".
    return forCategory(logger.getName() + "." + subCategory);
  }

  /**
   * Log a message at the INFO level.
   *
   * @param strMessage - description text for this log message
   */
  public static void logInfo(String strMessage) {
    // Each logging and level-check method looks up the contextual logger again on every call.
    // Nothing is cached on this class, so the target logger follows the current execution session.
    ExecutionSession.getContextualLogger().info(strMessage);
  }

  /**
   * Tests whether the info log level is enabled based upon the caller's stack frame and the logger categories
   *
   * @return boolean  -   whether the info level is enabled.
   */
  public static boolean isInfoEnabled() {
    return ExecutionSession.getContextualLogger().isInfoEnabled();
  }

  /**
   * Log a message at the TRACE level.
   *
   * @param strMessage - description text for this log message
   */
  public static void logTrace(String strMessage) {
    ExecutionSession.getContextualLogger().trace(strMessage);
  }

  /**
   * Tests whether the trace log level is enabled based upon the caller's stack frame and the logger categories
   *
   * @return boolean  -   whether the trace level is enabled.
   */
  public static boolean isTraceEnabled() {
    return ExecutionSession.getContextualLogger().isTraceEnabled();
  }

  /**
   * Log a message at the Debug level.
   *
   * @param strMessage - description text for this log message
   */
  public static void logDebug(String strMessage) {
    ExecutionSession.getContextualLogger().debug(strMessage);
  }

  /**
   * Tests whether the debug log level is enabled based upon the caller's stack frame and the logger categories
   *
   * @return boolean  -   whether the debug level is enabled.
   */
  public static boolean isDebugEnabled() {
    return ExecutionSession.getContextualLogger().isDebugEnabled();
  }

  /**
   * Log a message at the warn level.
   *
   * @param strMessage - description text for this log message
   */
  public static void logWarning(String strMessage) {
    ExecutionSession.getContextualLogger().warn(strMessage);
  }

  /**
   * Log a message at the error level.  The exception information is not included
   *
   * @param strMessage - description text for this log message
   */
  public static void logError(String strMessage) {
    // Only the message is written; use the two-argument form to keep the stack trace.
    ExecutionSession.getContextualLogger().error(strMessage);
  }

  /**
   * Log a message at the error level, also log a stack trace from the exception passed.
   *
   * @param strMessage  - description text for this log message
   * @param throwable - Exception associated with this log message
   */
  public static void logError(String strMessage, Throwable throwable) {
    ExecutionSession.getContextualLogger().error(strMessage, throwable);
  }
}
