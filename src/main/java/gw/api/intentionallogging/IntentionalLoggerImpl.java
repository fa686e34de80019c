/*
 * Implements IntentionalLogger by funnelling every public overload into one private method per
 * event type. That method stamps the entry with an eventType and the serverID, then writes it
 * through the wrapped SLF4J logger under the operation marker. Public overloads copy
 * caller-supplied params into a fresh LogMessageParams before adding the message or elapsed time,
 * so those keys go onto the copy. Before each write, shouldLogFor asks the intentional-logging
 * configuration whether the marker is enabled. Start, stop, status, result and fail entries go to
 * info, errors to error, and debug events to debug.
 */
package gw.api.intentionallogging;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.Marker;

public class IntentionalLoggerImpl implements IntentionalLogger {

  /**
   * SLF4J logger supplied through IntentionalLogger.from; every entry is written through it.
   */
  private Logger _logger;

  protected IntentionalLoggerImpl(Logger logger) {
    _logger = logger;
  }

  @Override
  public void logStart(Marker operation) {
    // Passing a fresh LogMessageParams makes this resolve to the private logStart(Marker,
    // LogMessageParams), so the entry carries no message key.
    logStart(operation, LogMessageParams.create());
  }

  @Override
  public void logStart(Marker operation, String message) {
    logStart(operation, message, LogMessageParams.create());
  }

  @Override
  public void logStart(Marker operation, String message, LogMessageParams additionalParams) {
    logStart(operation, addMessage(copy(additionalParams), message));
  }

  @Override
  public void logStop(Marker operation) {
    logStop(operation, LogMessageParams.create());
  }

  @Override
  public void logStop(Marker operation, ElapsedTime elapsedTime) {
    // The elapsed time is added by LogMessageParams.put(ElapsedTime) to a fresh params object, and
    // no message key is added.
    logStop(operation, LogMessageParams.create().put(elapsedTime));
  }

  @Override
  public void logStop(Marker operation, String message) {
    logStop(operation, message, LogMessageParams.create());
  }

  @Override
  public void logStop(Marker operation, String message, ElapsedTime elapsedTime) {
    logStop(operation, message, elapsedTime, LogMessageParams.create());
  }

  @Override
  public void logStop(Marker operation, String message, LogMessageParams additionalParams) {
    logStop(operation, addMessage(copy(additionalParams), message));
  }

  @Override
  public void logStop(Marker operation, String message, ElapsedTime elapsedTime, LogMessageParams additionalParams) {
    // Copies the params, adds the elapsed time, then delegates to the three-argument overload,
    // which copies again and adds the message. For example, logStop(op, "done", t, p) logs p's
    // keys plus message=done, the elapsed time, eventType=STOP and serverID.
    logStop(operation, message, copy(additionalParams).put(elapsedTime));
  }

  @Override
  public void logResult(Marker operation, String result) {
    logResult(operation, result, LogMessageParams.create());
  }

  @Override
  public void logResult(Marker operation, String result, ElapsedTime elapsedTime) {
    logResult(operation, result, elapsedTime, LogMessageParams.create());
  }

  @Override
  public void logResult(Marker operation, String result, LogMessageParams additionalParams) {
    logResult(operation, addMessage(copy(additionalParams), result));
  }

  @Override
  public void logResult(Marker operation, String result, ElapsedTime elapsedTime, LogMessageParams additionalParams) {
    logResult(operation, result, copy(additionalParams).put(elapsedTime));
  }

  @Override
  public void logFail(Marker operation, String message) {
    logFail(operation, message, LogMessageParams.create());
  }

  @Override
  public void logFail(Marker operation, String message, ElapsedTime elapsedTime) {
    logFail(operation, message, elapsedTime, LogMessageParams.create());
  }

  @Override
  public void logFail(Marker operation, String message, LogMessageParams additionalParams) {
    // Failure text goes under the fail.message key rather than message, and the entry is still
    // written at info level.
    logFail(operation, addFailMessage(copy(additionalParams), message));
  }

  @Override
  public void logFail(Marker operation, String message, ElapsedTime elapsedTime, LogMessageParams additionalParams) {
    logFail(operation, message, copy(additionalParams).put(elapsedTime));
  }

  @Override
  public void logStatus(Marker operation, String message) {
    logStatus(operation, message, LogMessageParams.create());
  }

  @Override
  public void logStatus(Marker operation, String message, LogMessageParams additionalParams) {
    logStatus(operation, addMessage(copy(additionalParams), message));
  }

  @Override
  public void logError(Marker operation, String message) {
    // Builds the params directly because there are no caller params to copy; this path never
    // attaches a throwable.
    logError(operation, addMessage(LogMessageParams.create(), message));
  }

  @Override
  public void logError(Marker operation, String message, Throwable throwable) {
    logError(operation, message, throwable, LogMessageParams.create());
  }

  @Override
  public void logError(Marker operation, String message, Throwable throwable, LogMessageParams additionalParams) {
    // Routes to the private logError(Marker, Throwable, LogMessageParams), which takes the plain
    // error path when throwable is null.
    logError(operation, throwable, addMessage(copy(additionalParams), message));
  }

  @Override
  public void logDebugEvent(Marker operation, String message) {
    logDebugEvent(operation, message, LogMessageParams.create());
  }

  @Override
  public void logDebugEvent(Marker operation, String message, LogMessageParams additionalParams) {
    logDebug(operation, addMessage(copy(additionalParams), message));
  }

  /**
   * Evaluated on every write rather than cached, so enabling or disabling a marker takes effect on
   * the next call. If the configuration is missing or not yet started, each call logs a warning
   * and the entry is written regardless of marker settings.
   */
  protected boolean shouldLogFor(Marker operation) {
    final com.elnovio.pl.system.intentionallogging.IntentionalLoggingConfiguration config = PLDependencies.getIntentionalLoggingConfiguration();

    if (config != null && config.isStarted()) {
      return config.isEnabled(operation);
    }
    // The configuration may not be available or started yet; in that case log anyway instead of failing.
    _logger.warn("Using IntentionalLogging before its Configuration is started. Ignoring its settings and logging anyway.");
    return true;
  }

  private void logStart(Marker operation, LogMessageParams additionalParams) {
    // Example: logStart(op, "sync") arrives here with message=sync, adds eventType=START and
    // serverID, and the whole params object then fills the single {} placeholder.
    logOnInfoLevel(operation, "Operation started {}", addEventType(additionalParams, "START").put("serverID", getServerId()));
  }

  private void logStop(Marker operation, LogMessageParams additionalParams) {
    logOnInfoLevel(operation, "Operation completed {}", addEventType(additionalParams, "STOP").put("serverID", getServerId()));
  }

  private void logStatus(Marker operation, LogMessageParams additionalParams) {
    logOnInfoLevel(operation, "Operation status {}", addEventType(additionalParams, "STATUS").put("serverID", getServerId()));
  }

  private void logResult(Marker operation, LogMessageParams additionalParams) {
    logOnInfoLevel(operation, "Operation result {}", addEventType(additionalParams, "RESULT").put("serverID", getServerId()));
  }

  private void logFail(Marker operation, LogMessageParams additionalParams) {
    logOnInfoLevel(operation, "Operation failed {}", addEventType(additionalParams, "FAIL").put("serverID", getServerId()));
  }

  /**
   * With a non-null throwable, the entry also records the throwable's class name, its message and
   * the throwable itself as params. The throwable is also passed separately so its stack trace is
   * printed.
   */
  private void logError(Marker operation, Throwable throwable, LogMessageParams additionalParams) {
    if (throwable == null) {
      logError(operation, additionalParams);
    } else {
      logOnErrorLevel(operation, "Operation error {}", addEventType(copy(additionalParams), "ERROR").
        put("serverID", getServerId()).
        put("errorType", throwable.getClass().getName()).
        put("errorMessage", throwable.getMessage()).
        put("throwable", throwable),
        throwable);
    }
  }

  /**
   * Copies again, so the params passed in do not receive the eventType and serverID keys.
   */
  private void logError(Marker operation, LogMessageParams additionalParams) {
    logOnErrorLevel(operation, "Operation error {}", addEventType(copy(additionalParams), "ERROR").
      put("serverID", getServerId()), null);
  }

  /**
   * Emitted at debug level, so the wrapped logger's own level setting filters it in addition to
   * the marker check.
   */
  private void logDebug(Marker operation, LogMessageParams additionalParams) {
    logOnDebugLevel(operation, "Operation debug {}", addEventType(copy(additionalParams), "DEBUG").put("serverID", getServerId()));
  }

  private void logOnInfoLevel(Marker operation, String message, LogMessageParams params) {
    if (shouldLogFor(operation)) {
      _logger.info(operation, message, params);
    }
  }

  private void logOnErrorLevel(Marker operation, String message, LogMessageParams params, Throwable throwable) {
    if (shouldLogFor(operation)) {
      // SLF4J treats a trailing Throwable argument as the exception, so this call prints the stack
      // trace after the formatted message.
      if (throwable != null)
        _logger.error(operation, message, params, throwable);
      else
        _logger.error(operation, message, params);
    }
  }

  private void logOnDebugLevel(Marker operation, String message, LogMessageParams params) {
    if (shouldLogFor(operation)) {
      _logger.debug(operation, message, params);
    }
  }

  private LogMessageParams addMessage (LogMessageParams additionalParams, String message) {
    // put returns a LogMessageParams, which lets callers chain further puts onto the result.
    return additionalParams.put ("message", message);
  }

  private LogMessageParams addFailMessage (LogMessageParams additionalParams, String failMessage) {
    return additionalParams.put ("fail.message", failMessage);
  }

  private LogMessageParams addEventType (LogMessageParams additionalParams, String eventType) {
    return additionalParams.put ("eventType", eventType);
  }

  private String getServerId() {
    GWEnvironment _environment = PLDependencies.getEnvironment();
    // Falls back to an empty server id when PLDependencies returns no environment, so entries are
    // still written in that case.
    return _environment != null ? _environment.getServerId() : "";
  }

  private LogMessageParams copy(final LogMessageParams params) {
    // A null params argument yields an empty object, so every public overload accepts null
    // additionalParams.
    if (params == null) {
      return LogMessageParams.create();
    } else {
      LogMessageParams copy = LogMessageParams.create();
      // Copies only the top-level entries; the values themselves are shared with the original.
      for (Map.Entry<String, Object> entry : params.asMap().entrySet()) {
        copy.put(entry.getKey(), entry.getValue());
      }
      return copy;
    }
  }

}
