package com.elnovio;

/**
 * The configuration failure under its older name; see {@link gw.pl.exception.GWConfigurationException}.
 */
public class GWConfigurationException extends gw.pl.exception.GWConfigurationException {

  public GWConfigurationException() {
    super();
  }

  public GWConfigurationException(String message) {
    super(message);
  }

  public GWConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

  public GWConfigurationException(Throwable cause) {
    super(cause);
  }
}
