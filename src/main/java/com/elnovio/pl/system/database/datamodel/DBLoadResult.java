package com.elnovio.pl.system.database.datamodel;

/**
 * The outcome of a data model load phase or integrity check: how many errors it found.
 */
public class DBLoadResult {
  private final int _numErrors;

  public DBLoadResult(int numErrors) {
    _numErrors = numErrors;
  }

  public int getNumErrors() {
    return _numErrors;
  }
}
