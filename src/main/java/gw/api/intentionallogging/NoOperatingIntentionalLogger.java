/*
 * Implements every IntentionalLogger method with an empty body, so calls have no effect. Nothing
 * is formatted, no configuration or server id is looked up, and nothing reaches any logger. The
 * interface exposes an instance of it as IntentionalLogger.MUTED, which can be supplied wherever
 * an IntentionalLogger is required but no output is wanted. Because no argument is ever read, null
 * markers, messages, params or throwables are all accepted without error.
 */
package gw.api.intentionallogging;

import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;

import org.slf4j.Marker;

public class NoOperatingIntentionalLogger implements IntentionalLogger {

  /**
   * Unlike IntentionalLoggerImpl, there is no configuration check here, so enabling a marker has
   * no effect on this logger.
   */
  @Override
  public void logStart(final Marker operation) {
  }

  @Override
  public void logStart(final Marker operation, final String message) {
  }

  @Override
  public void logStart(final Marker operation, final String message, final LogMessageParams additionalParams) {
  }

  @Override
  public void logStop(final Marker operation) {
  }

  @Override
  public void logStop(final Marker operation, final ElapsedTime elapsedTime) {
  }

  @Override
  public void logStop(final Marker operation, final String message) {
  }

  @Override
  public void logStop(final Marker operation, final String message, final ElapsedTime elapsedTime) {
  }

  @Override
  public void logStop(final Marker operation, final String message, final LogMessageParams additionalParams) {
  }

  @Override
  public void logStop(final Marker operation, final String message, final ElapsedTime elapsedTime, final LogMessageParams additionalParams) {
  }

  @Override
  public void logResult(final Marker operation, final String result) {
  }

  @Override
  public void logResult(final Marker operation, final String result, final ElapsedTime elapsedTime) {
  }

  @Override
  public void logResult(final Marker operation, final String result, final LogMessageParams additionalParams) {
  }

  @Override
  public void logResult(final Marker operation, final String result, final ElapsedTime elapsedTime, final LogMessageParams additionalParams) {
  }

  @Override
  public void logFail(final Marker operation, final String message) {
  }

  @Override
  public void logFail(final Marker operation, final String message, final ElapsedTime elapsedTime) {
  }

  @Override
  public void logFail(final Marker operation, final String message, final LogMessageParams additionalParams) {
  }

  @Override
  public void logFail(final Marker operation, final String message, final ElapsedTime elapsedTime, final LogMessageParams additionalParams) {
  }

  @Override
  public void logStatus(final Marker operation, final String message) {
  }

  @Override
  public void logStatus(final Marker operation, final String message, final LogMessageParams additionalParams) {
  }

  @Override
  public void logError(final Marker operation, final String message) {
  }

  /**
   * The throwable is discarded as well, so errors passed here leave no stack trace anywhere.
   */
  @Override
  public void logError(final Marker operation, final String message, final Throwable t) {
  }

  @Override
  public void logError(final Marker operation, final String message, final Throwable t, final LogMessageParams additionalParams) {
  }

  @Override
  public void logDebugEvent(final Marker operation, final String message) {
  }

  /**
   * The class has no fields, so a single instance can be shared across threads.
   */
  @Override
  public void logDebugEvent(final Marker operation, final String message, final LogMessageParams additionalParams) {
  }
}
