package com.elnovio.commons.util;

/**
 * An unchecked exception carrying a checked one as its cause.
 */
public class WrappingRuntimeException extends RuntimeException {

  public WrappingRuntimeException(Throwable cause) {
    super(cause);
  }
}
