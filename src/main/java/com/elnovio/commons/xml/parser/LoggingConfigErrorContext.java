/*
 * Implements ConfigErrorContext by logging each added error's message at error level to the
 * supplied logger category and keeping a running count.
 */
package com.elnovio.commons.xml.parser;

import com.elnovio.logging.LoggerCategory;

/**
 * A ConfigErrorContext that logs each reported error
 */
public class LoggingConfigErrorContext implements ConfigErrorContext {

  private int _errorCount = 0;
  private LoggerCategory _logCat;

  public LoggingConfigErrorContext(LoggerCategory logCat) {
    _logCat = logCat;
  }

  public void addError(ConfigurationError error) {

    _logCat.error(error.getMessage());
    // The count rises once per addError call, so getErrorCount returns how many errors were
    // reported since construction.
    _errorCount++;

  }

  public int getErrorCount() {
    return _errorCount;
  }
}
