package gw.api.tools;

/**
 * How a batch process run by {@link BatchProcess#runToCompletion} ended.
 */
public enum BatchProcessRunResult {
  /** Every worker finished in time and no operation failed. */
  SUCCESS,
  /** Every worker finished in time, but some operations failed. */
  FAILURE,
  /** The run did not finish within the timeout. */
  TIMEOUT
}
