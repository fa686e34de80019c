/*
 * Integer status codes for a queued message, grouped into arrays that the static predicates test
 * against. Active codes run from 1 to 4 and inactive codes from 10 to 13, and the paired MIN/MAX
 * constants give each group as a contiguous range. getMessageStatusString maps a code to a display
 * label.
 */
package com.elnovio.pl.system.integration.messaging;

/**
 * Collection of constants which enumerate the states of a message in
 * a queue.
 */
public class MessageStatus {
    public static final int PENDING_SEND = 1;
    public static final int PENDING_ACK = 2;
    public static final int ERROR = 3;
    public static final int RETRYABLE_ERROR = 4;
    public static final int ACKED = 10;
    public static final int ERROR_CLEARED = 11;
    public static final int ERROR_RETRIED = 12;
    public static final int SKIPPED = 13;

    /**
     * The entries are not in numeric order, because ACKED (10) comes before ERROR (3).
     */
    public static final Integer[] ALL_STATES =  {
        PENDING_SEND,
        PENDING_ACK,
        ACKED,
        ERROR,
        RETRYABLE_ERROR,
        ERROR_CLEARED,
        ERROR_RETRIED,
        SKIPPED
    };

    public static final Integer[] ACTIVE_STATES = {PENDING_SEND, PENDING_ACK, ERROR, RETRYABLE_ERROR};
    /**
     * These bounds match the arrays. No codes between 5 and 9 are defined here, so the check 1 <=
     * s <= 4 covers the same codes as ACTIVE_STATES.
     */
    public static final int ACTIVE_STATE_MIN = PENDING_SEND;
    public static final int ACTIVE_STATE_MAX = RETRYABLE_ERROR;

    public static final Integer[] BLOCKING_STATES = {PENDING_ACK, ERROR, RETRYABLE_ERROR};
    /**
     * Blocking is active without PENDING_SEND, so its range is 2 to 4.
     */
    public static final int BLOCKING_STATE_MIN = PENDING_ACK;
    public static final int BLOCKING_STATE_MAX = RETRYABLE_ERROR;

    public static final Integer[] INACTIVE_STATES = {ACKED, ERROR_CLEARED, ERROR_RETRIED, SKIPPED};
    public static final int INACTIVE_STATE_MIN = ACKED;
    public static final int INACTIVE_STATE_MAX = SKIPPED;

    public static final Integer[] PENDING_STATES = {PENDING_ACK, PENDING_SEND};
    public static final Integer[] PENDING_SEND_STATES = {PENDING_SEND};
    /**
     * This array also holds both error codes, so isAcked(3) and isAcked(4) return true, as does
     * isAcked(10).
     */
    public static final Integer[] ACKED_STATES = {ACKED, ERROR, RETRYABLE_ERROR};
    public static final Integer[] ERROR_STATES = {ERROR, RETRYABLE_ERROR};
    /**
     * These are the same codes that isRetryable accepts, though isRetryable tests them directly
     * and does not use this array.
     */
    public static final Integer[] RETRYABLE_STATES = {PENDING_ACK, RETRYABLE_ERROR};

    public static String getMessageStatusString(int status) {
        switch(status) {
            case PENDING_SEND:
                return "Pending Send";
            case PENDING_ACK:
                return "Pending Acknowledgement";
            case ERROR:
                return "Error";
            case RETRYABLE_ERROR:
                return "Retryable Error";
            case ACKED:
                return "Acknowledged";
            case ERROR_CLEARED:
                return "Error Cleared";
            case ERROR_RETRIED:
                return "Error Retried";
            case SKIPPED:
                return "Skipped";
            default:
                // A code with no defined status, such as 5, returns null rather than a label.
                return null;
        }
    }

    public static boolean isActive(int status) {
        return stateInArray(status, ACTIVE_STATES);
    }

    public static boolean isRetryable(int status) {
        // isRetryable(2) is true because the code is in flight, and isRetryable(4) is true because
        // it is a retryable error. isRetryable(3) is false.
        return isRetryableError(status) || isInFlight(status);
    }

    public static boolean isBlocking(int status) {
        return stateInArray(status, BLOCKING_STATES);
    }

    public static boolean isInFlight(int status) {
        return status == MessageStatus.PENDING_ACK;
    }

    public static boolean isRetryableError(int status) {
        return status == MessageStatus.RETRYABLE_ERROR;
    }

    public static boolean isPending(int status) {
        return stateInArray(status, PENDING_STATES);
    }

    public static boolean isPendingSend(int status) {
        return stateInArray(status, PENDING_SEND_STATES);
    }

    public static boolean isAcked(int status) {
        return stateInArray(status, ACKED_STATES);
    }

    public static boolean isError(int status) {
        return stateInArray(status, ERROR_STATES);
    }

    /**
     * The method does a linear scan, unboxing each Integer in turn. For example, status 4 in
     * BLOCKING_STATES matches on the third element.
     */
    private static boolean stateInArray(int status, Integer[] states) {
        boolean retval = false;
        for (int state : states) {
            if (status == state) {
                retval = true;
                break;
            }
        }

        return(retval);
    }
}
