package gw.plugin.messaging;

/**
 * Thrown when the changes a messaging call made (such as reporting an acknowledgement) could not be
 * committed.
 */
public class CommitException extends Exception {
  public CommitException(String message, Throwable cause) {
    super(message, cause);
  }
}
