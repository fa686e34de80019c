/*
 * Bridges codegen's logging and progress callbacks to the IDE's diagnostic logger and a
 * ProgressIndicator. The varargs methods format with String.format before logging, while the
 * ProgressMonitor overloads pass text unchanged. Info text also goes to the indicator's secondary
 * line. checkCanceled delegates to the indicator, so codegen can stop when the user cancels.
 */
package com.elnovio.pl.metadata.codegen.studio;

import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.metadata.codegen.util.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.file.Path;

/**
 * Adapts the codegen logger and progress monitor to the IDE log. Info messages also appear as the
 * secondary progress text.
 */
class IdeaLogger implements Logger, ProgressMonitor {
  private com.intellij.openapi.diagnostic.Logger _logger;
  private ProgressIndicator _progress;

  IdeaLogger(com.intellij.openapi.diagnostic.Logger logger, ProgressIndicator progress) {
    _logger = logger;
    _progress = progress;
  }

  public void trace(String text, Object... args) {
    // Trace output goes to debug level, so it shows only when debug logging is enabled for this
    // logger.
    _logger.debug(String.format(text, args));
  }

  public void info(String text, Object... args) {
    String msg = String.format(text, args);
    _logger.info(msg);
    _progress.setText2(msg);
  }

  public void error(String text, Throwable ex, Object... args) {
    // Cancellation is rethrown instead of logged, so it unwinds codegen rather than being reported
    // as an error.
    if (ex instanceof ProcessCanceledException) {
      throw (ProcessCanceledException) ex;
    }
    _logger.error(String.format(text, args), ex);
  }

  public void warn(String text, Object... args) {
    _logger.warn(String.format(text, args));
  }

  // ProgressMonitor: messages are logged as given, without formatting.

  public void info(String message) {
    _logger.info(message);
    _progress.setText2(message);
  }

  public void warn(String message) {
    _logger.warn(message);
  }

  public void warn(Path path, int lineNumber, int column, String message) {
    // Locations print as path:line:column: message, e.g. /a/B.java:12:5: bad type.
    _logger.warn(path + ":" + lineNumber + ":" + column + ": " + message);
  }

  public void error(String message) {
    _logger.error(message);
  }

  public void error(Path path, int lineNumber, int column, String message) {
    _logger.error(path + ":" + lineNumber + ":" + column + ": " + message);
  }

  public void error(Path path, int lineNumber, int column, String message, Throwable e) {
    if (e instanceof ProcessCanceledException) {
      throw (ProcessCanceledException) e;
    }
    _logger.error(path + ":" + lineNumber + ":" + column + ": " + message, e);
  }

  public void checkCanceled() {
    // Throws ProcessCanceledException once the indicator has been canceled.
    _progress.checkCanceled();
  }

  public void registerOutputFile(Path path) {
    _logger.debug("Generated " + path);
  }

  public void registerDeletedFile(Path path) {
    _logger.debug("Deleted " + path);
  }
}
