package com.elnovio;

/**
 * The checked exception base under its older name; see {@link gw.pl.exception.GWCheckedException}.
 */
public class GWCheckedException extends gw.pl.exception.GWCheckedException {

  public GWCheckedException() {
    super();
  }

  public GWCheckedException(String message) {
    super(message);
  }

  public GWCheckedException(String message, Throwable cause) {
    super(message, cause);
  }

  public GWCheckedException(Throwable cause) {
    super(cause);
  }
}
