/*
 * A serializable reply that holds either a payload or a failure. A failure is kept only as text:
 * the throwable's class name with its message, plus its full stack trace.
 */
package com.elnovio.pl.system.cluster.impl;

import com.google.common.base.Throwables;

import java.io.Serializable;

public class Response implements Serializable {

  private final String _exceptionMessage;
  private final String _exceptionStackTrace;
  private final Serializable _response;

  public Response(Serializable response) {
    _response = response;
    _exceptionMessage = null;
    _exceptionStackTrace = null;
  }

  public Response(Throwable throwable) {
    _response = null;
    // This is never null, even when getMessage is null (an IOException with no message gives
    // java.io.IOException: null), and isException relies on that.
    _exceptionMessage = throwable.getClass().getName() + ": " + throwable.getMessage();
    _exceptionStackTrace = Throwables.getStackTraceAsString(throwable);
  }

  public boolean isException() {
    return _exceptionMessage != null;
  }

  public String getExceptionMessage() {
    return _exceptionMessage;
  }

  public String getExceptionStackTrace() {
    return _exceptionStackTrace;
  }

  public Serializable getResponse() {
    return _response;
  }
}
