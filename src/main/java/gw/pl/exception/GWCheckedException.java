/*
 * Checked exception base that carries an optional message and cause; each constructor passes its
 * arguments unchanged to the matching Exception constructor.
 */
package gw.pl.exception;

/**
 * Base of the platform's checked exceptions.
 */
public class GWCheckedException extends Exception {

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
