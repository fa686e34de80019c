package gw.processes;

/**
 * Thrown out of a batch process that stops because its termination was requested, so the runner
 * can tell a requested stop from a failure.
 */
public class TerminatedException extends RuntimeException {

  public TerminatedException(String message) {
    super(message);
  }
}
