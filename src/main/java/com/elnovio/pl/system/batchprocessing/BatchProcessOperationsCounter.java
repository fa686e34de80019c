package com.elnovio.pl.system.batchprocessing;

/**
 * An interface which allows parts of batch process framework to increment the counter of completed operations.
 */
public interface BatchProcessOperationsCounter {
  /**
   * @return the number of operations completed so far
   */
  int getOperationsCompleted();

  /**
   * Increment the operations count when one operation has been completed
   */
  void incrOperationsCompleted();
}
