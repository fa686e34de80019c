/*
 * Runs a SystemServiceTransaction through the transaction manager, either once or retrying on a
 * ConcurrentDataChangeException, and logs every failure instead of throwing it. Retries wait with
 * a randomized back-off that doubles each time up to a cap, and the number of attempts comes from
 * the transaction's commit options.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.profiler.ProfilerTag;

public class RetriableTransactionInNewSession
{
  /**
   * Cap in milliseconds on the doubled wait, applied before the random amount is added.
   */
  private static final int CONCURRENCY_EXCEPTION_RETRY_MAX_WAIT_PERIOD = 10000;

  public void executeWithRetry( SystemServiceTransaction transaction )
  {
    int maxRetryCount = transaction.getCommitOptions().getMaxRetryCount();
    // maxRetryCount is the total number of attempts: with 3, two failures sleep and retry, and the
    // third logs "too many transaction retries" and stops. It must be at least 1, since
    // randomizeRetryPeriod divides by it.
    int retryCount = maxRetryCount;
    int retryPeriod = randomizeRetryPeriod(50, retryCount);

    boolean loop = true;
    while( loop )
    {
      loop = false;
      try
      {
        runInNewSession(transaction);
      }
      catch (Exception ex)
      {
        // Only the exception or its direct cause is checked; anything else is logged once and not
        // retried.
        if (ex instanceof ConcurrentDataChangeException ||
            ex.getCause() instanceof ConcurrentDataChangeException) {
          if (--retryCount == 0) {
            PLLoggerCategory.SERVER.warn("Assignment failed, too many transaction retries (" + maxRetryCount + "), last exception:", ex );
          }
          else {
            PLLoggerCategory.SERVER.warn("Assignment failed, retrying with at most (" + retryCount + ") " +
                "attempts:", ex);
            loop = true;
            try {
              Thread.sleep(retryPeriod);
              // An interrupted sleep skips this doubling, so the next wait reuses the same period.
              retryPeriod = randomizeRetryPeriod(Math.min(retryPeriod * 2, CONCURRENCY_EXCEPTION_RETRY_MAX_WAIT_PERIOD),retryCount);
            }
            catch( InterruptedException e ) {
              // Just move on to the next transaction retry
            }
          }
        }
        else {
          // All other exceptions are logged, not rethrown, and not retried
          PLLoggerCategory.ASSIGNMENT.error("Assignment failure", ex);
        }
      }
    }
  }

  /**
   * Concurrency failures are logged here like any other, with no retry.
   */
  public void executeOnce( SystemServiceTransaction transaction )
  {
    try
    {
      runInNewSession(transaction);
    }
    catch (Exception ex)
    {
      PLLoggerCategory.ASSIGNMENT.error("Assignment failure", ex);
    }
  }

  private void runInNewSession( SystemServiceTransaction transactionBlock )
    throws TransactionException
  {
    // If a session is already open, run the transaction in a joined thread
    // so that it gets its own session; otherwise run it directly
    if (ServerDependencies.getTransactionManager().isSessionOpen())
    {
      ServerDependencies.getTransactionManager().executeInJoinedThread(
          transactionBlock,
          ProfilerTag.ROUND_ROBIN_GROUP_SELECTOR);
    }
    else
    {
      ServerDependencies.getTransactionManager().execute(
          transactionBlock);
    }
    
  }
  
  private int randomizeRetryPeriod( int period, int retryCountLeft )
  {
    // Example: period 50 with 3 retries left gives 16; with 20 left, 50/20 = 2 is raised to the
    // floor of 5.
    int randomizeAmount = Math.max( period / retryCountLeft, 5 );

    return (period + gw.api.util.Math.random( randomizeAmount ));
  }
}
