/*
 * Maps the server's LoggingSystem calls onto log4j 1.2's global LogManager: configuring replaces
 * the whole log4j setup, level calls go to the log4j logger of the same name, and added appenders
 * are wrapped in LogAppenderAdapter so that log4j events reach them as LogRecords and
 * removeAppender can find them again by identity.
 */
package com.elnovio.logging;

import gw.logging.LogAppender;
import gw.logging.LogLevel;
import gw.logging.LogRecord;
import gw.logging.TraceabilityIDGenerator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The LoggingSystem on log4j 1.2. Loggers are matched to log4j loggers by name. Global context fields
 * are put in log4j's MDC of the calling thread, where a layout can write them with %X{name}.
 */
public class Log4jLoggingSystem implements LoggingSystem {
  /**
   * ISO 8601 time, level padded to five characters, thread, logger name, message and newline.
   */
  private static final String CONSOLE_PATTERN = "%d{ISO8601} %-5p [%t] %c - %m%n";

  private volatile TraceabilityIDGenerator _traceabilityIDGenerator;

  public List<String> getConfigurationFileNames() {
    // The XML name is listed first.
    return Arrays.asList("log4j.xml", "log4j.properties");
  }

  /**
   * Reads an XML configuration for a .xml file, else a properties one.
   */
  public void configureFromFile(Path config) throws IOException {
    // Checked before the reset, so a missing file leaves the current configuration in place.
    if (!Files.isRegularFile(config)) {
      throw new IOException("No logging configuration at " + config.toAbsolutePath());
    }
    // Without the reset, appenders from an earlier configuration would stay attached alongside the
    // new ones.
    LogManager.resetConfiguration();
    // The suffix test is case-sensitive: log4j.XML is read as a properties file.
    if (config.getFileName().toString().endsWith(".xml")) {
      DOMConfigurator.configure(config.toUri().toURL());
    } else {
      PropertyConfigurator.configure(config.toUri().toURL());
    }
  }

  public void configureConsoleOnly(LogLevel level) {
    LogManager.resetConfiguration();
    org.apache.log4j.Logger root = LogManager.getRootLogger();
    root.addAppender(new ConsoleAppender(new PatternLayout(CONSOLE_PATTERN)));
    root.setLevel(toLog4jLevel(level));
  }

  public LogLevel getLevel(Logger logger) {
    // The effective level is inherited from the nearest ancestor with a level set, so a logger
    // with none reports its parent's.
    return toLogLevel(log4jLogger(logger).getEffectiveLevel());
  }

  public void setLevel(Logger logger, LogLevel level) {
    log4jLogger(logger).setLevel(toLog4jLevel(level));
  }

  public Iterable<String> getAllLoggerNames() {
    List<String> names = new ArrayList<String>();
    // getCurrentLoggers leaves out the root logger, which is why getLogDirectories adds it
    // separately.
    for (Enumeration<?> loggers = LogManager.getCurrentLoggers(); loggers.hasMoreElements(); ) {
      names.add(((org.apache.log4j.Logger) loggers.nextElement()).getName());
    }
    return names;
  }

  /**
   * The directories of the files written by the file appenders of all loggers.
   */
  public Collection<Path> getLogDirectories() {
    // A set, so several appenders writing into one directory yield it once, in the order found.
    Set<Path> dirs = new LinkedHashSet<Path>();
    addLogDirectories(LogManager.getRootLogger(), dirs);
    for (Enumeration<?> loggers = LogManager.getCurrentLoggers(); loggers.hasMoreElements(); ) {
      addLogDirectories((org.apache.log4j.Logger) loggers.nextElement(), dirs);
    }
    return dirs;
  }

  private void addLogDirectories(org.apache.log4j.Logger logger, Set<Path> dirs) {
    for (Enumeration<?> appenders = logger.getAllAppenders(); appenders.hasMoreElements(); ) {
      Object appender = appenders.nextElement();
      if (appender instanceof FileAppender && ((FileAppender) appender).getFile() != null) {
        // getAbsoluteFile resolves a relative name against the working directory, so logs/app.log
        // gives the working directory's logs folder and a bare app.log still has a parent.
        dirs.add(new File(((FileAppender) appender).getFile()).getAbsoluteFile().getParentFile().toPath());
      }
    }
  }

  public void addAppender(Logger logger, LogAppender appender) {
    // Each call wraps anew, so adding one appender twice delivers each event to it twice.
    log4jLogger(logger).addAppender(new LogAppenderAdapter(appender));
  }

  public void removeAppender(Logger logger, LogAppender appender) {
    org.apache.log4j.Logger log4jLogger = log4jLogger(logger);
    for (Enumeration<?> appenders = log4jLogger.getAllAppenders(); appenders.hasMoreElements(); ) {
      Appender log4jAppender = (Appender) appenders.nextElement();
      // Matches by identity and removes only the first wrapper found.
      if (log4jAppender instanceof LogAppenderAdapter && ((LogAppenderAdapter) log4jAppender)._appender == appender) {
        log4jLogger.removeAppender(log4jAppender);
        return;
      }
    }
  }

  public void setGlobalContextField(String name, String value) {
    MDC.put(name, value);
  }

  public void setTraceabilityIDGenerator(TraceabilityIDGenerator generator) {
    _traceabilityIDGenerator = generator;
  }

  private static org.apache.log4j.Logger log4jLogger(Logger logger) {
    return LogManager.getLogger(logger.getName());
  }

  private static Level toLog4jLevel(LogLevel level) {
    switch (level) {
      case TRACE: return Level.TRACE;
      case DEBUG: return Level.DEBUG;
      case INFO: return Level.INFO;
      case WARN: return Level.WARN;
      case ERROR: return Level.ERROR;
      // Any other value, OFF included, turns logging off.
      default: return Level.OFF;
    }
  }

  private static LogLevel toLogLevel(Level level) {
    // Each log4j level maps to the highest LogLevel it reaches: FATAL gives ERROR, ALL falls
    // through to TRACE, and a null level counts as OFF.
    if (level == null || level.equals(Level.OFF)) {
      return LogLevel.OFF;
    }
    if (level.isGreaterOrEqual(Level.ERROR)) {
      return LogLevel.ERROR;
    }
    if (level.isGreaterOrEqual(Level.WARN)) {
      return LogLevel.WARN;
    }
    if (level.isGreaterOrEqual(Level.INFO)) {
      return LogLevel.INFO;
    }
    if (level.isGreaterOrEqual(Level.DEBUG)) {
      return LogLevel.DEBUG;
    }
    return LogLevel.TRACE;
  }

  /**
   * Passes log4j events on to a LogAppender as LogRecords.
   */
  private static class LogAppenderAdapter extends AppenderSkeleton {
    /**
     * Kept for removeAppender's identity match.
     */
    private final LogAppender _appender;

    LogAppenderAdapter(LogAppender appender) {
      _appender = appender;
    }

    @Override
    protected void append(LoggingEvent event) {
      // Null when the event carries no exception.
      Throwable throwable = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
      _appender.append(new LogRecord(toLogLevel(event.getLevel()), event.getLoggerName(), event.getRenderedMessage(), throwable));
    }

    /**
     * Nothing to release; the wrapped appender is not closed with it.
     */
    public void close() {
    }

    /**
     * No layout is needed because the rendered message is passed on unformatted.
     */
    public boolean requiresLayout() {
      return false;
    }
  }
}
