package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.Date;

/**
 * An error met while gathering instrumentation from the database, with the time it happened;
 * reports list these instead of failing.
 */
public class DBMSInstrumentationError {
  private final Date _errorTime;
  private final String _errorString;

  public DBMSInstrumentationError(Date errorTime, String errorString) {
    _errorTime = errorTime;
    _errorString = errorString;
  }

  public Date getErrorTime() {
    return _errorTime;
  }

  public String getErrorString() {
    return _errorString;
  }
}
