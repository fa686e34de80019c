package com.elnovio;

/**
 * The lifecycle failure under its older name; see {@link gw.pl.exception.GWLifecycleException}.
 */
public class GWLifecycleException extends gw.pl.exception.GWLifecycleException {

  public GWLifecycleException() {
    super();
  }

  public GWLifecycleException(String message) {
    super(message);
  }

  public GWLifecycleException(String message, Throwable cause) {
    super(message, cause);
  }

  public GWLifecycleException(Throwable cause) {
    super(cause);
  }
}
