package com.elnovio.commons.xml.parser;

/**
 * One error found in a config file.
 */
public class ConfigurationError {

  private final String _message;

  public ConfigurationError(String message) {
    _message = message;
  }

  public String getMessage() {
    return _message;
  }
}
