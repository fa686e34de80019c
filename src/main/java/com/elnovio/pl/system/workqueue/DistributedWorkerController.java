package com.elnovio.pl.system.workqueue;

/**
 * This object controls the execution of a single type of workitem, bounded by a transaction.  It periodically
 * checks the workitem queue, performs and individual workers claims, extracts the workitems themselves and hands them
 * out to the workers.  The workers do the work themselves.
 */
public interface DistributedWorkerController {
  /**
   * Property key names used to identify a controller by queue, server and instance number.
   */
  final String QUEUE_NAME_PROPERTY = "QueueName";
  final String SERVER_NAME_PROPERTY = "ServerName";
  final String INSTANCE_NUMBER_PROPERTY = "InstanceNumber";

  /**
   * Claims a batch of work items for this controller; the result reports whether any were claimed.
   */
  boolean checkOutWorkItems();

  boolean hasMoreWorkItems();

  boolean isThereWorkRemaining();

  boolean processNextWorkItem(WorkQueueProfiler profiler);

  String getQueueName();

  int getBatchSize();

  void start();

  void shutdown();

  long getProgressInterval();

  int getInstanceNumber();

  int getSuccessfullyProcessedInBatch();
}
