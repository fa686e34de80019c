package com.elnovio.commons.xml.parser;

/**
 * Receives the errors found while reading config files.
 */
public interface ConfigErrorContext {

  void addError(ConfigurationError error);

  int getErrorCount();
}
