package gw.plugin.messaging;

/**
 * Thrown by a messaging plugin that cannot start or resume; its destination stays suspended.
 */
public class InitializationException extends Exception {
  public InitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
