package gw.api.intentionallogging;

import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * This interface is responsible for logging different types of information and errors that reflect the most important operations executed by the system.
 * Please note that it's not intended to be used as a standard logging interface.
 * Each entry is logged with an operation marker, an event type and the server id, together with optional {@link LogMessageParams}.
 * <p/>
 * In most of the logging functions, a variation with and without those parameters is available.
 */
public interface IntentionalLogger {

  /**
   * This is a shared logger whose methods all do nothing. It ignores every argument, including
   * null, and never reads the configuration. Use it where intentional logging must be off without
   * adding null checks at call sites.
   */
  public static final IntentionalLogger MUTED = new NoOperatingIntentionalLogger();

  /**
   * Creates a new {@link IntentionalLogger} grabbing underlying {@link Logger} which will be used for actual logging.
   *
   * @param slf4jLogger an actual {@link Logger} which will be used for actual logging.
   */
  public static IntentionalLogger from(Logger slf4jLogger) {
    // Each call returns a new instance that wraps the given logger. An entry is written only if
    // the intentional logging configuration allows the operation and the SLF4J logger's own level
    // is enabled. Each entry gets a copy of the caller's params plus "message" (or "fail.message"
    // for failures), "eventType" (START, STOP, STATUS, RESULT, FAIL, ERROR or DEBUG) and
    // "serverID". Failures are written at info level; only errors use the error level.
    return new IntentionalLoggerImpl(slf4jLogger);
  }

  /**
   * <p>Logs the start of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStart(Marker operation);

  /**
   * <p>Logs the start of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged together with the operation.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStart(Marker operation, String message);

  /**
   * <p>Logs the start of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param additionalParams parameters to be logged together with the operation.
   *                         Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStart(Marker operation, String message, LogMessageParams additionalParams);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation   operation intention marker.
   * @param elapsedTime time information from the operation stop.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation, ElapsedTime elapsedTime);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged together with the operation.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation, String message);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation   operation intention marker.
   * @param message     message to be logged together with the operation.
   * @param elapsedTime time information from the operation stop.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation, String message, ElapsedTime elapsedTime);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation, String message, LogMessageParams additionalParams);

  /**
   * <p>Logs the end of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param elapsedTime      time information from the operation stop.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStop(Marker operation, String message, ElapsedTime elapsedTime, LogMessageParams additionalParams);

  /**
   * <p>Logs the result of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @param result    message to be logged.
   * @see IntentionalLogger#from(Logger)
   */
  public void logResult(Marker operation, String result);

  /**
   * <p>Logs the result of the operation on the info level.</p>
   *
   * @param operation   operation intention marker.
   * @param result      message to be logged.
   * @param elapsedTime time information from the operation stop.
   * @see IntentionalLogger#from(Logger)
   */
  public void logResult(Marker operation, String result, ElapsedTime elapsedTime);

  /**
   * <p>Logs the result of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param result           message to be logged.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logResult(Marker operation, String result, LogMessageParams additionalParams);

  /**
   * <p>Logs the result of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param result           message to be logged.
   * @param elapsedTime      time information from the operation stop.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logResult(Marker operation, String result, ElapsedTime elapsedTime, LogMessageParams additionalParams);

  /**
   * <p>Logs the failure of the operation on the info level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged.
   * @see IntentionalLogger#from(Logger)
   */
  public void logFail(Marker operation, String message);

  /**
   * <p>Logs the failure of the operation on the info level.</p>
   *
   * @param operation   operation intention marker.
   * @param message     message to be logged together with the operation.
   * @param elapsedTime time information from the operation stop.
   * @see IntentionalLogger#from(Logger)
   */
  public void logFail(Marker operation, String message, ElapsedTime elapsedTime);

  /**
   * <p>Logs the failure of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logFail(Marker operation, String message, LogMessageParams additionalParams);

  /**
   * <p>Logs the failure of the operation on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param elapsedTime      time information from the operation stop.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logFail(Marker operation, String message, ElapsedTime elapsedTime, LogMessageParams additionalParams);

  /**
   * <p>Logs the status operation, between one of {@link #logStart(Marker) start} and {@link #logStop(Marker) stop}
   * log operations on the info level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged together with the operation.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStatus(Marker operation, String message);

  /**
   * <p>Logs the status operation, between one of {@link #logStart(Marker) start} and {@link #logStop(Marker) stop}
   * log operations on the info level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logStatus(Marker operation, String message, LogMessageParams additionalParams);

  /**
   * <p>Logs an erroneous operation on the error level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged together with the operation.
   * @see IntentionalLogger#from(Logger)
   */
  public void logError(Marker operation, String message);

  /**
   * <p>Logs an erroneous operation on the error level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged together with the operation.
   * @param throwable an {@link Throwable} associated with the error operation.
   * @see IntentionalLogger#from(Logger)
   */
  public void logError(Marker operation, String message, Throwable throwable);

  /**
   * <p>Logs an erroneous operation on the error level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged together with the operation.
   * @param throwable        an {@link Throwable} associated with the error operation.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logError(Marker operation, String message, Throwable throwable, LogMessageParams additionalParams);

  /**
   * <p>Logs debugging operation, in case that operation is enabled this will be logged on the debug level.</p>
   *
   * @param operation operation intention marker.
   * @param message   message to be logged
   * @see IntentionalLogger#from(Logger)
   */
  public void logDebugEvent(Marker operation, String message);

  /**
   * <p>Logs debugging operation, in case that operation is enabled this will be logged on the debug level.</p>
   *
   * @param operation        operation intention marker.
   * @param message          message to be logged.
   * @param additionalParams parameters to be logged together with the operation. Should be created using {@link LogMessageParams#create()}.
   * @see IntentionalLogger#from(Logger)
   */
  public void logDebugEvent(Marker operation, String message, LogMessageParams additionalParams);
}
