package com.elnovio.solr.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log the Solr support code writes to.
 */
public final class SolrLogger {
  private static final Logger LOGGER = LoggerFactory.getLogger("Solr");

  private SolrLogger() {
  }

  public static void debug(String message) {
    LOGGER.debug(message);
  }

  public static void info(String message) {
    LOGGER.info(message);
  }

  /**
   * @param format the message with a "{}" for each argument
   */
  public static void info(String format, Object[] args) {
    LOGGER.info(format, args);
  }
}
