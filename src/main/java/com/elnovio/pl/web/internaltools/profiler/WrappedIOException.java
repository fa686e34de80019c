/*
 * Runtime exception around an IOException cause; the constructor checks the cause type via
 * Throw.illegalArgumentUnless, and getWrapped casts the cause back.
 */
package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.util.Throw;

import java.io.IOException;

public class WrappedIOException extends RuntimeException {

  public WrappedIOException(Throwable cause) {
    super(cause);
    Throw.illegalArgumentUnless(IOException.class.isAssignableFrom(cause.getClass()) ? null : "IOException is the only value cause for a WrappedIOException");
  }

  public IOException getWrapped() {
    return (IOException) getCause();
  }

}
