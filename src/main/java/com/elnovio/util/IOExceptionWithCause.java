/*
 * Each of the four constructors passes its arguments unchanged to the matching IOException
 * constructor.
 */
package com.elnovio.util;

import java.io.IOException;

/**
 * An IOException with a cause.
 */
public class IOExceptionWithCause extends IOException {

  public IOExceptionWithCause() {
    super();
  }

  public IOExceptionWithCause(String message) {
    super(message);
  }

  public IOExceptionWithCause(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * IOException(Throwable) takes cause.toString() as its message, or null if the cause is null.
   */
  public IOExceptionWithCause(Throwable cause) {
    super(cause);
  }
}
