package com.elnovio.solr.batchload;

/**
 * Helpers of the Solr batch loader.
 */
public final class Utils {
  private Utils() {
  }

  /**
   * @return the throwable's message, or its class name if it has no message
   */
  public static String getThrowableMessage(Throwable t) {
    return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
  }
}
