package com.elnovio;

/**
 * The wrapping exception under its older name; see {@link gw.pl.exception.GWWrapperException}.
 */
public class GWWrapperException extends gw.pl.exception.GWWrapperException {

  public GWWrapperException() {
    super();
  }

  public GWWrapperException(String message) {
    super(message);
  }

  public GWWrapperException(String message, Throwable cause) {
    super(message, cause);
  }

  public GWWrapperException(Throwable cause) {
    super(cause);
  }
}
