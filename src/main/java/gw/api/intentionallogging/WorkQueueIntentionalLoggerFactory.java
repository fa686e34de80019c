package gw.api.intentionallogging;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.WorkQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.MarkerFactory;

import typekey.BatchProcessType;

public class WorkQueueIntentionalLoggerFactory {

  /**
   * Keyed by queue name, so work queues sharing a name share one logger, and it keeps the marker
   * of whichever asked first. The ConcurrentHashMap keeps computeIfAbsent atomic, so concurrent
   * first calls build only one logger.
   */
  private static Map<String, WorkQueueIntentionalLogger> workQueueNameToLogger = new ConcurrentHashMap<>();

  /**
   * Returns an intentional logger for the given work queue.
   * These are shared per work queue.
   * The same instances are returned for the same work queue.
   * This intentional logger will log under the category PLLoggerCategory.WORK_QUEUE,
   * and will use the marker of the work queue.
   */
  public static WorkQueueIntentionalLogger getLogger(WorkQueue workQueue) {
    return workQueueNameToLogger.computeIfAbsent(
        workQueue.getQueueName(),
        (x) -> new WorkQueueIntentionalLogger(PLLoggerCategory.WORK_QUEUE, workQueue.getMarker()));
  }

  /**
   * Returns an intentional logger for the Workflow batch process.
   */
  public static WorkQueueIntentionalLogger getWorkflowLogger() {
    // Shares the map with the queue loggers under the workflow type code, so a work queue whose
    // name equals that code gets this same logger.
    return workQueueNameToLogger.computeIfAbsent(
        BatchProcessType.TC_WORKFLOW.getCode(),
        x -> new WorkQueueIntentionalLogger(PLLoggerCategory.WORK_QUEUE,
            MarkerFactory.getMarker("WorkQueue." + BatchProcessType.TC_WORKFLOW.getCode())));
  }
}
