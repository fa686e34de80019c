package gw.pl.exception;

/**
 * Carries another exception as its cause, with a message saying where it was caught.
 */
public class GWWrapperException extends RuntimeException {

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
