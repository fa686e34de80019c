package com.elnovio.logging;

import gw.logging.LogAppender;
import gw.logging.LogLevel;
import gw.logging.TraceabilityIDGenerator;

import org.slf4j.Logger;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * The logging back end the server writes through: its configuration, the levels of its loggers, where
 * it writes, and extra appenders added at run time.
 */
public interface LoggingSystem {

  /**
   * The names of configuration files this back end reads, most specific first.
   */
  List<String> getConfigurationFileNames();

  void configureFromFile(Path config) throws IOException;

  /**
   * Drops the current configuration and logs to the console only, from the given level up.
   */
  void configureConsoleOnly(LogLevel level);

  LogLevel getLevel(Logger logger);

  void setLevel(Logger logger, LogLevel level);

  Iterable<String> getAllLoggerNames();

  /**
   * The directories the configured log files are written to.
   */
  Collection<Path> getLogDirectories();

  void addAppender(Logger logger, LogAppender appender);

  void removeAppender(Logger logger, LogAppender appender);

  /**
   * Sets a field written with every log message, such as the server id.
   */
  void setGlobalContextField(String name, String value);

  void setTraceabilityIDGenerator(TraceabilityIDGenerator generator);
}
