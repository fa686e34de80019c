package gw.pl.messaging;

/**
 * Defines status values for Messages, together with helper methods that
 * classify a status as active, blocking, pending, acked or in error.
 */
public class MessageStatus {
  // Active states
  public static final int PENDING_SEND = 1;
  public static final int PENDING_ACK = 2;
  public static final int ERROR = 3;
  public static final int RETRYABLE_ERROR = 4;

  // Inactive states
  public static final int ACKED = 10;
  public static final int ERROR_CLEARED = 11;
  public static final int ERROR_RETRIED = 12;
  public static final int SKIPPED = 13;

  public static final Integer[] ALL_STATES = { PENDING_SEND, PENDING_ACK, ACKED, ERROR, RETRYABLE_ERROR, ERROR_CLEARED, ERROR_RETRIED, SKIPPED };
  public static final Integer[] ACTIVE_STATES = { PENDING_SEND, PENDING_ACK, ERROR, RETRYABLE_ERROR };
  /**
   * Each MIN/MAX pair spans exactly its array only because those values are contiguous (1 to 4, 2
   * to 4, 10 to 13). A new or renumbered state must keep its range gap-free, or both the array and
   * the bounds must change.
   */
  public static final int ACTIVE_STATE_MIN = 1;
  public static final int ACTIVE_STATE_MAX = 4;
  public static final Integer[] BLOCKING_STATES = { PENDING_ACK, ERROR, RETRYABLE_ERROR };
  public static final int BLOCKING_STATE_MIN = 2;
  public static final int BLOCKING_STATE_MAX = 4;
  public static final Integer[] INACTIVE_STATES = { ACKED, ERROR_CLEARED, ERROR_RETRIED, SKIPPED };
  public static final int INACTIVE_STATE_MIN = 10;
  public static final int INACTIVE_STATE_MAX = 13;
  public static final Integer[] PENDING_STATES = { PENDING_ACK, PENDING_SEND };
  public static final Integer[] PENDING_SEND_STATES = { PENDING_SEND };
  /**
   * An error reply still counts as an acknowledgement, so both error states are acked as well as
   * ACKED.
   */
  public static final Integer[] ACKED_STATES = { ACKED, ERROR, RETRYABLE_ERROR };
  public static final Integer[] ERROR_STATES = { ERROR, RETRYABLE_ERROR };
  /**
   * These are the same two states isRetryable tests directly, so change them together.
   */
  public static final Integer[] RETRYABLE_STATES = { PENDING_ACK, RETRYABLE_ERROR };

  /**
   * The switch labels work because the states are compile-time int constants.
   */
  public static String getMessageStatusString(int status) {
    switch (status) {
      case PENDING_SEND:
        return "Pending Send";
      case ACKED:
        return "Acknowledged";
      case PENDING_ACK:
        return "Pending Acknowledgement";
      case RETRYABLE_ERROR:
        return "Retryable Error";
      case ERROR:
        return "Error";
      case ERROR_CLEARED:
        return "Error Cleared";
      case ERROR_RETRIED:
        return "Error Retried";
      case SKIPPED:
        return "Skipped";
    }

    // Any value outside the constants gives null, not a label.
    return null;
  }

  /**
   * Active messages are non-final, or messages in flight or awaiting error management
   */
  public static boolean isActive(int status) {
    return stateInArray(status, ACTIVE_STATES);
  }

  /**
   * Retryable errors and in-flight messages are candidates for retry
   */
  public static boolean isRetryable(int status) {
    return isRetryableError(status) || isInFlight(status);
  }

  /**
   * Blocking messages are those awaiting an acknowledgement or in an error state
   */
  public static boolean isBlocking(int status) {
    return stateInArray(status, BLOCKING_STATES);
  }

  /**
   * Inflight means that the message has been sent and is waiting for an acknowledgement.
   */
  public static boolean isInFlight(int status) {
    return status == PENDING_ACK;
  }

  /**
   * True only for the RETRYABLE_ERROR state
   */
  public static boolean isRetryableError(int status) {
    return status == RETRYABLE_ERROR;
  }

  /**
   * Pending messages are either waiting to be sent, or waiting on an acknowledgement
   */
  public static boolean isPending(int status) {
    return stateInArray(status, PENDING_STATES);
  }

  /**
   * Pending send messages are in PENDING_SEND state
   */
  public static boolean isPendingSend(int status) {
    return stateInArray(status, PENDING_SEND_STATES);
  }

  /**
   * Messages that have been acked, include those that have an error
   */
  public static boolean isAcked(int status) {
    return stateInArray(status, ACKED_STATES);
  }

  public static boolean isError(int status) {
    return stateInArray(status, ERROR_STATES);
  }


  /**
   * Each Integer is unboxed for the comparison. The arrays hold only a few entries, so a linear
   * scan is enough.
   */
  private static boolean stateInArray(int status, Integer[] states) {
    boolean retval = false;
    for (int state : states) {
      if (status == state) {
        retval = true;
        break;
      }
    }
    return retval;
  }
}
