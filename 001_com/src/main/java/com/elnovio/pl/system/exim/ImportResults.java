/*
 * Holds the outcome of an import: the error messages as an array, and the bundle of imported
 * entities.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.EntityBundle;

public class ImportResults {

  private String[] _errorLog;
  private EntityBundle _bundle;

  public ImportResults(String[] errorLog, EntityBundle bundle) {
    _errorLog = errorLog;
    _bundle = bundle;
  }

  public String[] getErrorLog() {
    return _errorLog;
  }

  public EntityBundle getBundle() {
    return _bundle;
  }

}
