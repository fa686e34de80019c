package com.elnovio.integration.cm;

/**
 * Thrown when an inbound integration component cannot be configured or initialized.
 */
public class ConfigurationException extends RuntimeException {

  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
