package com.elnovio.pl.metadata.codegen.studio;

import com.elnovio.pl.metadata.codegen.util.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

/**
 * Adapts the codegen logger to the IDE log. Info messages also appear as the secondary progress
 * text.
 */
class IdeaLogger implements Logger {
  private com.intellij.openapi.diagnostic.Logger _logger;
  private ProgressIndicator _progress;

  IdeaLogger(com.intellij.openapi.diagnostic.Logger logger, ProgressIndicator progress) {
    _logger = logger;
    _progress = progress;
  }

  public void trace(String text, Object... args) {
    _logger.debug(String.format(text, args));
  }

  public void info(String text, Object... args) {
    String msg = String.format(text, args);
    _logger.info(msg);
    _progress.setText2(msg);
  }

  public void error(String text, Throwable ex, Object... args) {
    // Cancellation is rethrown rather than logged, so an aborted run is not reported as an error
    // and still stops codegen.
    if (ex instanceof ProcessCanceledException) {
      throw (ProcessCanceledException) ex;
    }
    _logger.error(String.format(text, args), ex);
  }

  public void warn(String text, Object... args) {
    _logger.warn(String.format(text, args));
  }
}
