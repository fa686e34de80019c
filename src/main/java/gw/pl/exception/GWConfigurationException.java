/*
 * Unchecked exception for invalid configuration, so callers need not declare it; each constructor
 * passes its message and cause unchanged to the matching RuntimeException constructor.
 */
package gw.pl.exception;

/**
 * Thrown when the application configuration is invalid.
 */
public class GWConfigurationException extends RuntimeException {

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
