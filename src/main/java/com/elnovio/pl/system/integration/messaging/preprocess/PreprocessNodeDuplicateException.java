package com.elnovio.pl.system.integration.messaging.preprocess;

/**
 * Exception thrown in case when another node with the same <code>nodeid</code>
 * tries to process messages for the same <code>destid</code> as another node.
 */
public class PreprocessNodeDuplicateException extends RuntimeException {

  public PreprocessNodeDuplicateException() {
    super();
  }

  public PreprocessNodeDuplicateException(Throwable cause) {
    super(cause);
  }

  public PreprocessNodeDuplicateException(String message) {
    super(message);
  }

  public PreprocessNodeDuplicateException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Lets subclasses turn off suppressed exceptions or stack trace capture, with the same meaning
   * as in RuntimeException.
   */
  protected PreprocessNodeDuplicateException(String message, Throwable cause,
          boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
