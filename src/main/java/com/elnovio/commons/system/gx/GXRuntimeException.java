package com.elnovio.commons.system.gx;

/**
 * A failure to map a property into a GX model's XML. The type loader passes it on as it is rather
 * than wrapping it again or recording it as a suppressed exception.
 */
public class GXRuntimeException extends RuntimeException {

  public GXRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
