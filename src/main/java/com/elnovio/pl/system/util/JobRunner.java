/*
 * Posts Runnable jobs to a TaskQueue obtained by logger and queue name; the queue object is also
 * the thread that runs them.
 */
package com.elnovio.pl.system.util;

import com.elnovio.logging.Logger;

public class JobRunner {
   public JobRunner(Logger logger, String strQueueName) {
      _taskQueue = TaskQueue.getInstance(logger, strQueueName);
   }

   public void addJob(Runnable job) {
      _taskQueue.postTask(job);
   }

   public boolean jobsExist() {
      return _taskQueue.peekTask() != null;
   }

   public void clearJobs() {
      _taskQueue.emptyQueue();
   }

   /**
    * True only when called from the queue's own thread, for example from inside a running job.
    */
   public boolean isInThread() {
     return Thread.currentThread() == _taskQueue;
   }

   protected TaskQueue _taskQueue;
}
