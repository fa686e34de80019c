// Stand-in for the scripting-language runtime's gw.logging.LogRecord (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

/**
 * One logged event as handed to a {@link LogAppender}.
 */
public class LogRecord {

  private final LogLevel _level;
  private final String _loggerName;
  private final String _message;
  private final Throwable _throwable;

  public LogRecord(LogLevel level, String loggerName, String message, Throwable throwable) {
    _level = level;
    _loggerName = loggerName;
    _message = message;
    _throwable = throwable;
  }

  public LogLevel getLevel() {
    return _level;
  }

  public String getLoggerName() {
    return _loggerName;
  }

  public String getMessage() {
    return _message;
  }

  public Throwable getThrowable() {
    return _throwable;
  }
}
