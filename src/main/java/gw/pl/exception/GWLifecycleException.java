package gw.pl.exception;

/**
 * Thrown when the server or one of its components cannot start, stop or change run level.
 */
public class GWLifecycleException extends RuntimeException {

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
