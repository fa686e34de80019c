/*
 * Describes a requested clock change: its target time, completion and timeout state, a blocking
 * wait, and processing times measured in getTimeUnit units.
 */
package gw.plugin.system;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface ChangeTimeRequest {
  long getRequestedClockTime ();
  boolean isDone ();
  boolean isTimedOut ();
  void waitFor () throws TimeoutException, ExecutionException;
  long getEstimatedProcessingTime ();
  long getElapsedProcessingTime ();
  TimeUnit getTimeUnit ();
}
