package com.elnovio.pl.web.admin;

/**
 * The outcome of an admin data import, for the import page: whether it was canceled, whether the
 * commit succeeded, how many rows were inserted, updated and deleted, and the commit exception
 * when there was one.
 */
public class ImportDataResults {
  private final boolean _canceled;
  private final boolean _successful;
  private final int _numInserts;
  private final int _numUpdates;
  private final int _numDeleted;
  private final Exception _exception;

  public ImportDataResults(boolean canceled, boolean successful, int numInserts, int numUpdates, int numDeleted, Exception exception) {
    _canceled = canceled;
    _successful = successful;
    _numInserts = numInserts;
    _numUpdates = numUpdates;
    _numDeleted = numDeleted;
    _exception = exception;
  }

  public boolean isCanceled() {
    return _canceled;
  }

  public boolean isSuccessful() {
    return _successful;
  }

  public int getNumInserts() {
    return _numInserts;
  }

  public int getNumUpdates() {
    return _numUpdates;
  }

  public int getNumDeleted() {
    return _numDeleted;
  }

  public Exception getException() {
    return _exception;
  }
}
