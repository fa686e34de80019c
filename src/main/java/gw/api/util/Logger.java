package gw.api.util;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.pl.logging.LoggerCategory;
import gw.rules.ExecutionSession;

import org.slf4j.LoggerFactory;

@Deprecated
@PublishInGosu
public class Logger {
  /** Log category for the assignment engine */
  public static final org.slf4j.Logger ASSIGNMENT = PLLoggerCategory.ASSIGNMENT;

  /** Log category for the archiving framework */
  public static final org.slf4j.Logger ARCHIVING = PLLoggerCategory.ARCHIVING;

  /** Log category for the geo data framework */
  public static final org.slf4j.Logger GEODATA = PLLoggerCategory.GEODATA;

  /** Log category for the document storage framework */
  public static final org.slf4j.Logger DOCUMENT = PLLoggerCategory.DOCUMENT;

  /** Log category for the test infrastructure */
  public static final org.slf4j.Logger TEST = PLLoggerCategory.TEST;

  /**
   * Returns the logger registered for the given category name, or
   * SLF4J's logger of that name if none is registered.
   */
  public static org.slf4j.Logger forCategory(String loggerName) {
    // A registered category takes precedence over a plain SLF4J logger of the same name.
    org.slf4j.Logger logger = LoggerCategory.forName(loggerName);
    if (logger == null) {
      // fall back to delegation to SLF4J's LoggerFactory
      logger = LoggerFactory.getLogger(loggerName);      
    }
    return logger;
  }

  /**
   * Builds up a category by gluing the passed in string to the
   * category name of the given logger, separated by a dot, and returns
   * the logger for that category.
   *
   * @param subCategory Appended to the name of the passed in logger
   */
  public static org.slf4j.Logger forCategory(org.slf4j.Logger logger, String subCategory) {
    // The name is joined with a dot: a logger named "a.b" with subCategory "c" gives "a.b.c". The
    // result goes through forCategory, so a registered category of that name still wins. logger
    // must not be null.
    return forCategory(logger.getName() + "." + subCategory);
  }

  /**
   * Logs a message from the execution session's contextual logger at an INFO level.
   * @param strMessage
   */
  public static void logInfo(String strMessage) {
    // Every log and level check in this class goes to the current execution session's contextual
    // logger, not to any of the fixed categories above.
    ExecutionSession.getContextualLogger().info(strMessage);
  }

  /**
   * Returns true if the info level is enabled in the current statement-contextual logger
   */
  public static boolean isInfoEnabled() {
    // Check this before building a costly message; the answer comes from the same contextual
    // logger that logInfo writes to.
    return ExecutionSession.getContextualLogger().isInfoEnabled();
  }

  /**
   * Logs a trace message from the execution session's rule-contextual logger at a TRACE level.
   * @param strMessage
   */
  public static void logTrace(String strMessage) {
    ExecutionSession.getContextualLogger().trace(strMessage);
  }

  /**
   * Returns true if the trace level is enabled in the current statement-contextual logger
   */
  public static boolean isTraceEnabled() {
    return ExecutionSession.getContextualLogger().isTraceEnabled();
  }

  /**
   * Logs a debug message from the execution session's rule-contextual logger at a DEBUG level.
   * @param strMessage
   */
  public static void logDebug(String strMessage) {
    ExecutionSession.getContextualLogger().debug(strMessage);
  }

  /**
   * Returns true if the debug level is enabled in the current statement-contextual logger
   */
  public static boolean isDebugEnabled() {
    return ExecutionSession.getContextualLogger().isDebugEnabled();
  }

  /**
   * Logs a warning message from the execution session's rule-contextual logger at a WARN level
   * @param strMessage
   */
  public static void logWarning(String strMessage) {
    ExecutionSession.getContextualLogger().warn(strMessage);
  }

  /**
   * Logs an error message from the execution session's rule-contextual logger at an ERROR level
   * @param strMessage
   */
  public static void logError(String strMessage) {
    ExecutionSession.getContextualLogger().error(strMessage);
  }

  /**
   * Logs an error message and exception from the execution session's rule-contextual logger at an ERROR level
   * @param strMessage
   * @param throwable
   */
  public static void logError(String strMessage, Throwable throwable) {
    // Uses SLF4J's error(String, Throwable), so the throwable is logged along with the message.
    ExecutionSession.getContextualLogger().error(strMessage, throwable);
  }

}
