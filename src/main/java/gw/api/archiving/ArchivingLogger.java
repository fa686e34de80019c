/*
 * Logs messages to the archiving logger category. When the current thread has turned collection
 * on, it also appends each message's text to a per-thread list. The flag and the list are both
 * ThreadLocal, so each thread enables collection, reads getArchivingLogs and clears the list on
 * its own, and entries stay on the thread until cleared. The Supplier overloads build a message
 * only when its level is enabled. The direct overloads drop null or empty input, collect
 * regardless of the level, then forward to SLF4J.
 */
package gw.api.archiving;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * This class provides a simple logger that logs the message into the archiving log as well as,
 * when collecting is enabled for the current thread, into a list of {@link String} objects.
 */

public class ArchivingLogger {

  private final static Logger theLogger = PLLoggerCategory.ARCHIVING;

  /**
   * An unset value reads as false, because isCollectAlLArchivingLogs compares against Boolean.TRUE
   * rather than unboxing.
   */
  private static ThreadLocal<Boolean> _isCollectAlLArchivingLogs = new ThreadLocal<Boolean>();
  /**
   * initialValue gives each thread its own empty list on first access, so getArchivingLogs never
   * returns null.
   */
  private static ThreadLocal<List<String>> _archivingLogs = new ThreadLocal<List<String>>(){
    @Override
    protected List<String> initialValue()
    {
      return new ArrayList<String>();
    }
  };

  public static boolean isCollectAlLArchivingLogs() {
    return Boolean.TRUE.equals(_isCollectAlLArchivingLogs.get());
  }
  public static void setCollectAlLArchivingLogs(boolean isCollect) {
    // The value is written only when it changes; turning collection off on a thread that never set
    // it leaves the ThreadLocal unset, which already reads as false.
    if (isCollect != isCollectAlLArchivingLogs()) {
      _isCollectAlLArchivingLogs.set(isCollect);
    }
  }
  /**
   * Returns the thread's live list itself, so a caller's changes to it alter what has been
   * collected.
   */
  public static List<String> getArchivingLogs() {
    return _archivingLogs.get();
  }
  public static boolean hasArchivingLogs() {
    return ! getArchivingLogs().isEmpty();
  }
  public static void clearArchivingLogs() {
    // Empties the list but keeps it bound to the thread, so collecting can continue into it.
    _archivingLogs.get().clear();
  }

  // Lambda versions
  public static void trace(Supplier<String> msgSupplier) {
    // The supplier is invoked only when the level is enabled; the String overload then applies its
    // own null and empty checks and collection, so a disabled level skips both logging and
    // collecting.
    if ( theLogger.isTraceEnabled() ) {
      trace(msgSupplier.get());
    }
  }
  public static void debug(Supplier<String> msgSupplier) {
    if ( theLogger.isDebugEnabled() ) {
      debug(msgSupplier.get());
    }
  }
  public static void info(Supplier<String> msgSupplier) {
    if ( theLogger.isInfoEnabled() ) {
      info(msgSupplier.get());
    }
  }
  public static void warn(Supplier<String> msgSupplier) {
    if ( theLogger.isWarnEnabled() ) {
      warn(msgSupplier.get());
    }
  }
  public static void error(Supplier<String> msgSupplier) {
    if ( theLogger.isErrorEnabled() ) {
      error(msgSupplier.get());
    }
  }

  // normal versions
  public static void trace(String message) {
    // A null or empty message is neither collected nor logged; otherwise it is collected before
    // logging, even when the trace level is off.
    if ((message == null) || (message.isEmpty())) return;
    addToArchivingLogsIfNeeded(message);
    theLogger.trace(message);
  }
  public static void trace(String format, Object arg) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg);
    theLogger.trace(format, arg);
  }
  public static void trace(String format, Object arg1, Object arg2) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg1, arg2);
    theLogger.trace(format, arg1, arg2);
  }
  /**
   * The collected copy is formatted with MessageFormatter.arrayFormat, while SLF4J formats its own
   * copy for the log line.
   */
  public static void trace(String format, Object... arguments) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arguments);
    theLogger.trace(format, arguments);
  }
  /**
   * A call whose second argument has static type Throwable resolves here rather than to the
   * single-argument format overload. An empty message is accepted, but a null throwable drops the
   * call.
   */
  public static void trace(String message, Throwable t) {
    if ((message == null) || (t == null)) return;
    addToArchivingLogsIfNeeded(message, t);
    theLogger.trace(message, t);
  }


  public static void debug(String message) {
    if ((message == null) || (message.isEmpty())) return;
    addToArchivingLogsIfNeeded(message);
    theLogger.debug(message);
  }
  public static void debug(String format, Object arg) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg);
    theLogger.debug(format, arg);
  }
  public static void debug(String format, Object arg1, Object arg2) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg1, arg2);
    theLogger.debug(format, arg1, arg2);
  }
  public static void debug(String format, Object... arguments) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arguments);
    theLogger.debug(format, arguments);
  }
  public static void debug(String message, Throwable t) {
    if ((message == null) || (t == null)) return;
    addToArchivingLogsIfNeeded(message, t);
    theLogger.debug(message, t);
  }

  /**
   * Info, like debug, warn and error, repeats the trace checks and the collect-then-log order for
   * each overload.
   */
  public static void info(String message) {
    if ((message == null) || (message.isEmpty())) return;
    addToArchivingLogsIfNeeded(message);
    theLogger.info(message);
  }

  public static void info(String format, Object arg) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg);
    theLogger.info(format, arg);
  }

  public static void info(String format, Object arg1, Object arg2) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg1, arg2);
    theLogger.info(format, arg1, arg2);
  }

  public static void info(String format, Object... arguments) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arguments);
    theLogger.info(format, arguments);
  }

  public static void info(String message, Throwable t) {
    if ((message == null) || (t == null)) return;
    addToArchivingLogsIfNeeded(message, t);
    theLogger.info(message, t);
  }

  public static void warn(String message) {
    if ((message == null) || (message.isEmpty())) return;
    addToArchivingLogsIfNeeded(message);
    theLogger.warn(message);
  }

  public static void warn(String format, Object arg) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg);
    theLogger.warn(format, arg);
  }

  public static void warn(String format, Object arg1, Object arg2) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg1, arg2);
    theLogger.warn(format, arg1, arg2);
  }

  public static void warn(String format, Object... arguments) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arguments);
    theLogger.warn(format, arguments);
  }

  public static void warn(String message, Throwable t) {
    if ((message == null) || (t == null)) return;
    addToArchivingLogsIfNeeded(message, t);
    theLogger.warn(message, t);
  }

  public static void error(String message) {
    if ((message == null) || (message.isEmpty())) return;
    addToArchivingLogsIfNeeded(message);
    theLogger.error(message);
  }

  public static void error(String format, Object arg) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg);
    theLogger.error(format, arg);
  }

  public static void error(String format, Object arg1, Object arg2) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arg1, arg2);
    theLogger.error(format, arg1, arg2);
  }

  public static void error(String format, Object... arguments) {
    if ((format == null) || (format.isEmpty())) return;
    addToArchivingLogsIfNeeded(format, arguments);
    theLogger.error(format, arguments);
  }

  /**
   * As at every level, the throwable variant adds two list entries when collecting: the message,
   * then the stack trace.
   */
  public static void error(String message, Throwable t) {
    if ((message == null) || (t == null)) return;
    addToArchivingLogsIfNeeded(message, t);
    theLogger.error(message, t);
  }

  private static void addToArchivingLogsIfNeeded(String message) {
    // The flag is read on every call, so enabling collection mid-run captures only later messages.
    if ( isCollectAlLArchivingLogs() ) {
      _archivingLogs.get().add( message);
    }
  }

  private static void addToArchivingLogsIfNeeded(String format, Object arg) {
    if ( isCollectAlLArchivingLogs() ) {
      // MessageFormatter substitutes the argument for the first {} placeholder as SLF4J does, so
      // format "Archived {}" with 42 collects "Archived 42".
      FormattingTuple ft = MessageFormatter.format(format, arg);
      _archivingLogs.get().add(ft.getMessage());
    }
  }

  private static void addToArchivingLogsIfNeeded(String format, Object arg1, Object arg2) {
    if ( isCollectAlLArchivingLogs() ) {
      FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
      _archivingLogs.get().add(ft.getMessage());
    }
  }

  private static void addToArchivingLogsIfNeeded(String format, Object... arguments) {
    if ( isCollectAlLArchivingLogs() ) {
      FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
      _archivingLogs.get().add(ft.getMessage());
    }
  }

  private static void addToArchivingLogsIfNeeded(String message, Throwable t) {
    if ( isCollectAlLArchivingLogs() ) {
      _archivingLogs.get().add(message);
      // The stack trace is stored as a separate entry directly after its message, rendered as text
      // by ExceptionUtil.
      _archivingLogs.get().add(ExceptionUtil.getStackTrace(t));
    }
  }

}
