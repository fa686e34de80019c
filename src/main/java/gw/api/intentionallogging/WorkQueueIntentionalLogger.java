/*
 * Adapts IntentionalLogger to work-queue events under a single marker fixed at construction. Each
 * method builds a LogMessageParams of queue-specific keys and passes it, with a fixed message, to
 * the matching IntentionalLogger call. The keys cover the work item id, batch process id,
 * availability time and attempt count, or worker and item counts. Output format, marker filtering
 * and the serverID therefore all come from IntentionalLoggerImpl.
 */
package gw.api.intentionallogging;

import entity.KeyableBean;
import entity.WorkItem;

import gw.pl.logging.LogMessageParams;
import gw.pl.persistence.core.Key;

import org.slf4j.Logger;
import org.slf4j.Marker;

public class WorkQueueIntentionalLogger {

  private final Marker _marker;
  private final IntentionalLogger _intentionalLogger;

  /**
   * Package-private constructor; instances are created within this package.
   */
  /* package */ WorkQueueIntentionalLogger(Logger logger, Marker marker) {
    // Each instance wraps its logger in a new IntentionalLoggerImpl through
    // IntentionalLogger.from.
    _intentionalLogger = IntentionalLogger.from(logger);
    _marker = marker;
  }

  public void logError(String message, Throwable t) {
    _intentionalLogger.logError(_marker, message, t);
  }

  public void logError(String message, Throwable t, WorkItem workItem) {
    // The work item is cast to KeyableBean to read its ID, so any other implementation causes a
    // ClassCastException before anything is logged.
    _intentionalLogger.logError(_marker, message, t, LogMessageParams.create()
            .put("workItemID", ((KeyableBean)workItem).getID())
            .put("batchProcessID", workItem.getProcessHistoryID())
            .put("availableSince", workItem.getAvailableSinceAsLong())
            .put("attemptNumber", workItem.getAttempts()));
  }

  public void logFailedWorkItem(String message, WorkItem workItem) {
    // Logged through logFail, so the message lands under fail.message at info level rather than as
    // an error.
    _intentionalLogger.logFail(_marker, message, LogMessageParams.create()
            .put("workItemID", ((KeyableBean)workItem).getID())
            .put("batchProcessID", workItem.getProcessHistoryID())
            .put("availableSince", workItem.getAvailableSinceAsLong())
            .put("attemptNumber", workItem.getAttempts()));
  }

  public void logNumberOfActiveWorkers(int numberOfActiveWorkers) {
    _intentionalLogger.logStatus(_marker, "Number of active workers", LogMessageParams.create()
            .put("numberOfActiveWorkers", numberOfActiveWorkers));
  }

  public void logProcessingTime(double timeInMillis) {
    // NaN times are skipped entirely; infinite and negative values are still logged.
    if (Double.isNaN(timeInMillis)) {
      return;
    }

    _intentionalLogger.logStatus(_marker, "Work Item processing time", LogMessageParams.create()
            .put("processingTime", timeInMillis));
  }

  public void logNumberOfProcessedItems(int numberOfProcessedItems, int batchSize) {
    _intentionalLogger.logStatus(_marker, "Number of processed Work Items", LogMessageParams.create()
            .put("numberOfProcessedItems", numberOfProcessedItems)
            .put("batchSize", batchSize));
  }

  public void logNumberOfWrittenItems(int numberOfWrittenItems) {
    _intentionalLogger.logStatus(_marker, "Number of written Work Items", LogMessageParams.create()
            .put("numberOfWrittenItems", numberOfWrittenItems));
  }

  public void logNumberOfWrittenItems(int numberOfWrittenItems, Key batchProcessID) {
    // Uses the same message as the one-argument overload and additionally records the batch
    // process key under batchProcessID.
    _intentionalLogger.logStatus(_marker, "Number of written Work Items", LogMessageParams.create()
            .put("numberOfWrittenItems", numberOfWrittenItems)
            .put("batchProcessID", batchProcessID));
  }
}
