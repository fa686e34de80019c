/*
 * Unchecked exception meaning a preprocessor node cannot run: PreprocessorNode.doStart throws it
 * for a destination suspended outbound, and the node's loop fails with it without logging a stack
 * trace.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

public class PreprocessorUnavailableException extends RuntimeException {
  public PreprocessorUnavailableException() {
  }

  public PreprocessorUnavailableException(String message) {
    super(message);
  }

  public PreprocessorUnavailableException(String message, Throwable cause) {
    super(message, cause);
  }

  public PreprocessorUnavailableException(Throwable cause) {
    super(cause);
  }

  public PreprocessorUnavailableException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
