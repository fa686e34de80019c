package com.elnovio.pl.system.util;

import com.elnovio.logging.Logger;

/**
 * Limits the number of jobs that can be queued to run.
 */
public class BoundedJobRunner extends JobRunner {

    private int _maxJobs;

    /**
     * Constructor.
     * @param logger    The logger to use
     * @param name      The name of the thread executing the jobs
     * @param maxJobs   The maximum number of jobs that can be queued to run
     */
    public BoundedJobRunner(Logger logger, String name, int maxJobs) {
        super(logger, name);
        _maxJobs = maxJobs;
    }

    @Override
    public void addJob(Runnable job) {
        // Checking the size and adding the job happen under one _taskQueue lock, so no other adder
        // can slip in between. wait() releases that lock until the queue is notified.
        synchronized (_taskQueue) {
            // if max number of jobs in queue is exceeded, wait until queue has room
            while(_taskQueue.size() > _maxJobs) {
                try {
                    _taskQueue.wait();
                } catch (InterruptedException e) {
                }
            }

            super.addJob(job);
        }
    }

}
