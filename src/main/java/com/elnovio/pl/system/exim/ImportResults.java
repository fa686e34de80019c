/*
 * Holds the outcome of an XML import: the collected error messages, the bundle holding the
 * imported beans, and whether the import succeeded. All three are fixed at construction and only
 * read afterward.
 */
package com.elnovio.pl.system.exim;

import gw.pl.persistence.core.Bundle;

/**
 * A utility class to store the results of an XML import.
 */
public class ImportResults {

  private final String[] _errorLog;
  private final Bundle _bundle;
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
