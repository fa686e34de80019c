/*
 * Builds the LoggingSystem once, on the first call to get, and returns that instance thereafter.
 */
package com.elnovio.logging;

/**
 * Gives the logging back end in use: log4j 1.2, or another LoggingSystem named by the system property
 * com.elnovio.logging.LoggingSystem.
 */
public class LoggingSystemProvider {
  public static final String LOGGING_SYSTEM_PROPERTY = "com.elnovio.logging.LoggingSystem";

  private static LoggingSystem _loggingSystem;

  protected LoggingSystemProvider() {
  }

  public static synchronized LoggingSystem get() {
    // The property is read only until an instance is made; setting it later changes nothing.
    if (_loggingSystem == null) {
      String className = System.getProperty(LOGGING_SYSTEM_PROPERTY);
      if (className == null) {
        _loggingSystem = new Log4jLoggingSystem();
      } else {
        try {
          _loggingSystem = (LoggingSystem) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create logging system " + className, e);
        }
      }
    }
    return _loggingSystem;
  }
}
