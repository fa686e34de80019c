package com.elnovio.pl.system.workqueue;

/**
 * Interface for the class to control how requests to the database are made to check out work items and schedule a
 * processing of those work items. Doesn't include the actual processing of work items.
 */
public interface DistributedWorkerController {
  /**
   * Interface constants are implicitly public static final. Code that reads these properties
   * depends on the string values, so changing a value breaks any lookup that uses the old name,
   * while renaming a constant does not.
   */
  String QUEUE_NAME_PROPERTY = "QueueName";
  String SERVER_NAME_PROPERTY = "ServerName";
  String INSTANCE_NUMBER_PROPERTY = "InstanceNumber";

  /**
   * Tries to check out work items, up to the batch size.
   *
   * @return boolean true means that there is something in the queue
   */
  boolean checkOutWorkItems();

  /**
   * Tells whether there are more work items to process.
   *
   * @return boolean  true if there are more work items
   */
  boolean hasMoreWorkItems();

  /**
   * Queue the next unit of work to be processed by the work queue.
   *
   * @param profiler a WorkQueueProfiler that will collect profiling data from the process work item operation
   */
  void processNextWorkItem(WorkQueueProfiler profiler);

  /**
   * The String that looked up this thread's work queue configuration.
   *
   * @return String the queue this thread is servicing
   */
  String getQueueName();

  /**
   * Helper method.
   *
   * @return int the desired number of work items to work on together
   */
  int getBatchSize();

  /**
   * Helper method.
   *
   * @return the number of ms to wait for this thread
   */
  long getThrottleInterval();

  /**
   * Starts this controller.
   */
  void start();

  /**
   * Handles any shutdown tasks when the server shuts down cleanly.
   */
  void shutdown();

  /**
   * Helper method.
   *
   * @return the number of items to process before issuing a log message
   */
  long getProgressInterval();

  /**
   * Get the instance number of this controller
   *
   * @return the instance number
   */
  int getInstanceNumber();

  /**
   * Registers this controller for notifications.
   */
  void registerNotification();
}
