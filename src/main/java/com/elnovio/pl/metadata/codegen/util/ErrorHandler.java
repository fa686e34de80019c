/*
 * Logs each reported error and counts it, so a run can report every failure before handleErrors
 * stops it with one exception.
 */
package com.elnovio.pl.metadata.codegen.util;

public class ErrorHandler {

  private final Logger _logger;
  private int _numErrors;

  public ErrorHandler(Logger logger) {
    _logger = logger;
  }

  public void reportError(String message, Throwable e) {
    _logger.error(message, e);
    _numErrors++;
  }

  public void reportError(String message) {
    _logger.error(message, null);
    _numErrors++;
  }

  /**
   * Throws only if at least one error was reported since construction, because the count is never
   * reset.
   */
  public void handleErrors() {
    if (_numErrors > 0) {
      throw new IllegalStateException(String.format("%d errors occurred. See log for details.", _numErrors));
    }
  }

}
