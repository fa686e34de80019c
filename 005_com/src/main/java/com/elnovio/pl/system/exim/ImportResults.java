/*
 * Holds an import's outcome: the error log lines, the bundle the import worked in, and a success
 * flag, all set at construction and returned as given.
 */
package com.elnovio.pl.system.exim;

import gw.pl.persistence.core.Bundle;

/**
 * Results from the import process.
 */
public class ImportResults {
  private String[] _errorLog;
  private Bundle _bundle;
  private boolean _successful;

  public ImportResults(String[] errorLog, Bundle bundle, boolean successful) {
    _errorLog = errorLog;
    _bundle = bundle;
    _successful = successful;
  }

  public String[] getErrorLog() {
    return _errorLog;
  }

  public Bundle getBundle() {
    return _bundle;
  }

  public boolean isSuccessful() {
    return _successful;
  }
}
