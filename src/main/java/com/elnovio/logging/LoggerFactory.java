package com.elnovio.logging;

import com.elnovio.pl.system.logging.LoggingConfigurator;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

import java.io.File;

/**
 * Hands out loggers and configures log4j, from a properties file or with its default console setup.
 */
public class LoggerFactory {
  private static final LoggerFactory INSTANCE = new LoggerFactory();
  private static volatile boolean _configured;

  protected LoggerFactory() {
  }

  public static LoggerFactory getInstance() {
    return INSTANCE;
  }

  public Logger getLogger(String name) {
    return new Logger(name);
  }

  public Logger getLogger(Class<?> cls) {
    return new Logger(cls.getName());
  }

  /** Also true once the server's logging configurator has set up the logging system. */
  public static boolean isConfigured() {
    return _configured || LoggingConfigurator.get().isConfigured();
  }

  /**
   * Configures log4j from the given properties file, or with the default console setup when there
   * is no such file.
   */
  public static synchronized void configure(File propertiesFile) {
    if (propertiesFile != null && propertiesFile.isFile()) {
      LogManager.resetConfiguration();
      PropertyConfigurator.configure(propertiesFile.getPath());
      _configured = true;
    } else {
      configureDefault();
    }
  }

  public static synchronized void configureDefault() {
    LogManager.resetConfiguration();
    BasicConfigurator.configure();
    _configured = true;
  }

  public static void setLevel(String loggerName, Level level) {
    LogManager.getLogger(loggerName).setLevel(level);
  }
}
