package com.elnovio.pl.system.lease;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.NoResponseException;

import gw.api.system.cluster.FailoverTaskInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import typekey.FailoverState;

/**
 * Utility methods used by the lease manager implementations.
 *
 */
public class LeaseUtil {
  private static final int MAX_MESSAGE_BACKLOG = 32;
  private static final ExecutorService _commExecutor;
  static {
    // Three sender threads and a queue of 32. With all threads busy and 32 queued, further submits
    // throw RejectedExecutionException, which asyncSend() logs. Daemon threads do not keep the JVM
    // alive.
    ThreadPoolExecutor commExecutor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(MAX_MESSAGE_BACKLOG),
        new ThreadFactoryBuilder().setNameFormat("LeaseMgrMsgSender-%d").setDaemon(true).build(), new ThreadPoolExecutor.AbortPolicy());
    // Lets idle senders exit after 60 seconds.
    commExecutor.allowCoreThreadTimeOut(true);
    _commExecutor = commExecutor;
  }

  /**
   * Broadcast a lease manager message to the servers in the cluster.
   *
   * @param clusterChannel the cluster channel to use
   * @param message the message to send
   * @param logger the logger to use
   * @param <M> the type of message
   */
  public static <M extends LeaseMgrMessage> void broadcast(ClusterChannel clusterChannel, M message, Logger logger) {
    logger.trace("Broadcast lease message " + message);
    clusterChannel.send(message);
  }

  /**
   * Send a message to another server.
   *
   * @param clusterChannel the cluster channel to use
   * @param targetServerName the target server name
   * @param <M> the type of message
   */
  public static <M extends LeaseMgrMessage> Future<Object> asyncSend(final ClusterChannel clusterChannel, final String targetServerName, final M message, final Logger logger) {
    // Stays null when the destination is unknown or the send queue is full, so callers must check
    // it before use.
    Future<Object> result = null;
    try {
      // The member lookup runs on the caller's thread; only the call itself is queued.
      ClusterMember destination = clusterChannel.getMemberByServerId(targetServerName);

      if (destination != null) {
        result = _commExecutor.submit(new Callable<Object>() {
          @Override
          public Object call() throws Exception {
            // Send message
            logger.trace("Sending lease message {} to {}", message, targetServerName);
            try {
              return clusterChannel.call(message, destination);
            }
            catch (NoResponseException e) {
              logger.info("No response from {}", destination.getServerId());
              return null;
            }
            catch (Throwable e) {
              logger.error("Error sending unicast to {}", destination.getServerId(), e);
              throw e;
            }
          }
        });
      } else {
        logger.error("Cannot find destination {} for message {}", targetServerName, message);
      }
    }
    catch (RejectedExecutionException ex) {
      logger.warn("Send buffer full, unable to send message {} with destination {}", message, targetServerName, ex);

    }
    return result;
  }

  /**
   * Create a FailoverTaskInfo for passing to a {@link gw.api.system.cluster.BackgroundTaskFailoverPlugin}
   *
   * @param leaseInfo the lease info
   * @param previousFailoverState the current failover state
   * @return a new FailoverTaskInfo
   */
  public static FailoverTaskInfo createFailoverTaskInfo(final LeaseInfo leaseInfo, final FailoverState previousFailoverState) {
    return new FailoverTaskInfo() {
      @Override
      public String getServerId() {
        // Reports the lease's owner, read each time this method is called.
        return leaseInfo.getOwner();
      }

      @Override
      public FailoverState getPreviousFailoverState() {
        return previousFailoverState;
      }
    };
  }

  /**
   * Create a scheduled thread pool with a thread factory which sets daemon threads.
   *
   * @param poolSize the number of threads in the pool
   * @param nameFormat format for thread names (e.g. "myThread-%d")
   * @return the new pool
   */
  public static ScheduledThreadPoolExecutor newScheduledThreadPool(int poolSize, String nameFormat) {
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(poolSize,
                                                                             new ThreadFactoryBuilder().setNameFormat(nameFormat).setDaemon(true).build());
    // Delayed tasks still waiting are cancelled on shutdown, so stopExecutor() does not wait for
    // them.
    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    return executor;
  }

  /**
   * Stop the specified executor, waiting for the configured delay period.
   *
   * @param executor the executor to stop
   * @param name the name of the executor (for logging)
   * @param logger the logger to use
   */
  public static void stopExecutor(ExecutorService executor, String name, Logger logger, LeaseMgrConfig lmConfig) {
    try {
      // shutdown() lets running tasks finish without interrupting them. The wait is bounded by the
      // configured shutdown delay.
      executor.shutdown();
      if (!executor.awaitTermination(lmConfig.getShutdownDelay(), lmConfig.getShutdownUnits())) {
        // toSeconds truncates, so a delay under one second logs as 0 seconds.
        logger.warn("{} shutdown timed out after {} seconds.", name, lmConfig.getShutdownUnits().toSeconds(lmConfig.getShutdownDelay()));
      }
    }
    catch (InterruptedException ex) {
      logger.warn("{} shutdown interrupted.", name, ex);
      // Restores the interrupt flag for the caller.
      Thread.currentThread().interrupt();
    }
  }
}
