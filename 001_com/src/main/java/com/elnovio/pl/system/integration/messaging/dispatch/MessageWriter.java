/*
 * Runs one daemon worker thread per message destination that repeatedly queries pending message
 * ids, hands each to an executor as a MessageSenderRunnable and waits for all of them before the
 * next poll. Cross-primary messages go through a single-thread executor in query order and are
 * finished before primary messages go to a fixed-size pool. Shutdown, suspend and the retry
 * counter live under one lock whose notifyAll cuts short every wait: the suspended wait, the poll
 * wait and the sender retry wait. Each send runs as two separate operations, beforeSend and then
 * transport send plus afterSend, each re-locking the message and re-checking that it is still
 * pending send. start must be called before any sending happens.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.messaging.InstrumentedMessage;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.util.GWRunnable;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MessageWriter {

  /**
   * Null until start and set back to null by shutdown, even if the join timed out.
   */
  private Worker _worker = null;

  /**
   * Guards the shutdown flag, the suspended flag and the retry counter; every wait in this class
   * is on this object.
   */
  private final Object controlLock = new Object();
  private boolean _shutdown;
  private boolean _suspended;
  /**
   * Number of sender runnables currently inside a retry sequence; read by isAwaitingRetry and
   * isNominal.
   */
  private int _awaitingRetryCount;
  /**
   * Written by the worker thread as its last step and read without the lock.
   */
  private boolean _shutdownComplete = false;

  private final MessageDestination destination;
  private final MessageDestinationProfiler _profiler;
  MessageTransport _transport;
  MessageRequest _request;

  // -----------------------------------------------------------------
  // Message Writer Control
  // -----------------------------------------------------------------

  protected MessageWriter(MessageDestination destination) {
    _shutdown = false;
    // Begins suspended, so nothing is sent until start or resume clears the flag.
    _suspended = true;
    this.destination = destination;
    _profiler = new MessageDestinationProfiler(this);
    _transport = destination.getTransport();
    _request = destination.getRequest();
    
  }


  // Package-private methods

  void start(boolean suspended) {
    // Resets the retry counter, so counts from an earlier worker do not carry over.
    _suspended = suspended;
    _awaitingRetryCount = 0;

    _worker = new Worker();
    // A daemon worker does not keep the JVM alive on its own.
    _worker.setDaemon(true);
    _worker.setPriority(Thread.MIN_PRIORITY + 1);
    _worker.start();
  }

  /**
   * Wakes the worker, sleeps 200 ms and queries for pending messages, repeating until none remain,
   * the writer is suspended, or the timeout runs out; a timeout of 0 means no limit. timeSoFar
   * counts only the sleeps, so with a timeout of 1000 it gives up after five rounds whatever the
   * query time.
   */
  void waitUntilEmpty(long timeOut) {
    long timeSoFar = 0;
    while (! isSuspended()) {
      wakeup();
      try {
        LoggerCategory.MESSAGING.debug("Flushing writer, timeSoFar = " + timeSoFar + ", timeout=" + timeOut);
        timeSoFar += 200;//wait for a bit
        Thread.sleep(200);
      } catch (InterruptedException e) {
        // continue
      }

      ProfilerFrame profilerFrame = null;
      boolean hasPending;
      try {
        profilerFrame = Profiler.push(gw.api.profiler.ProfilerTag.MESSAGING_WAITUNTILEMPTY);
        hasPending = PLDependencies.getMessageFinder().hasPendingMessages(destination.getDestID());
      } finally {
        if (profilerFrame != null ) Profiler.pop(profilerFrame);
      } 
      if (!hasPending || (timeSoFar >= timeOut && timeOut != 0) ) {
        break;
      }
    }
  }
  
  void suspend() {
    LoggerCategory.MESSAGING.info("Mesage writer for " + destination.getDestID() + ": Suspending message writer");
    synchronized (controlLock) {
      _suspended = true;
      // Wakes any waiting worker or sender so they see the new flag without waiting out their
      // timeouts.
      controlLock.notifyAll();
    }
    LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + " suspend: Suspending message writer");
  }

  boolean resume() {
    LoggerCategory.MESSAGING.info("Mesage writer for " + destination.getDestID() + ": Resuming message writer");
    synchronized (controlLock) {
      _suspended = false;
      // Releases the worker from waitIfSuspended.
      controlLock.notifyAll();
    }
    LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + " resume: Resumed message writer");
    return true;
  }

  void shutdown() {
    LoggerCategory.MESSAGING.info("Message writer for " + destination.getDestID() + ": Shutting down message writer: begin");
    // Does nothing if start was never called or shutdown already ran.
    if (_worker != null) {

      synchronized (controlLock) {
        LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + " shutdown: Shutting down message writer: begin");
        _shutdown = true;
        controlLock.notifyAll();
      }
      LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + " shutdown: Shutting down message writer: worker notified, joining for " + getDestinationConfig().getShutdownTimeout() + " ms.");
      try {
        // Waits at most the configured shutdown timeout; isShutdownComplete then shows whether the
        // worker actually finished.
        _worker.join(getDestinationConfig().getShutdownTimeout());
      } catch (InterruptedException e) {
        // continue
      }
      _worker = null;
      LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + " shutdown: Shutting down message writer: worker joined (shutdownCompleted=" + isShutdownComplete() + ")");
    }
  }

  int getDestinationID() {
    return destination.getDestID();
  }

  void suspendDestination() {
    // Suspends the whole destination in both directions, not just this writer; senders call it
    // once their retries are used up.
    destination.suspend(MessageProcessingDirection.both);
  }

  DestinationConfig getDestinationConfig() {
    return destination.getConfig();
  }

  boolean isSuspended() {
    synchronized (controlLock) {
      return _suspended;
    }
  }

  boolean isAwaitingRetry() {
    synchronized (controlLock) {
      return _awaitingRetryCount > 0;
    }
  }

  void startRetry() {
    synchronized (controlLock) {
      _awaitingRetryCount++;
    }
  }

  void finishRetry() {
    synchronized (controlLock) {
      _awaitingRetryCount--;
    }
  }

  void waitForRetry(long timeToWait) {
    synchronized (controlLock) {
      // Does not wait if already shut down or suspended; otherwise any notifyAll on the lock ends
      // the wait early.
      if (! _shutdown && ! _suspended) {
        try {
          controlLock.wait(timeToWait);
        } catch (InterruptedException e) {
          // continue
        }
      }
    }
  }

  boolean isShutdown() {
    synchronized (controlLock) {
      return _shutdown;
    }
  }

  boolean isNominal() {
    synchronized (controlLock) {
      // True only when running, not suspended and no sender is retrying.
      return !_shutdown && _awaitingRetryCount <= 0 && ! _suspended;
    }
  }

  boolean isShutdownComplete() {
    return _shutdownComplete;
  }

  void wakeup() {
    synchronized (controlLock) {
      controlLock.notifyAll();
    }
  }

  /**
   * Any exception from either step reaches MessageSenderRunnable, which counts it as a failed
   * attempt and retries.
   */
  protected void sendNextMessage(final int messageId) throws Exception {

        LoggerCategory.MESSAGING.debug("MW-" + destination.getDestID() + " Start sendNextMessage for " + messageId + " in transaction.");

        BeforeSendResults results = executeBeforeSendInTxn(messageId);

        // The status stays null when the message was not pending send, so the send step is
        // skipped.
        if ((results.status != null) && (MessageStatus.isPendingSend(results.status))) {

          executeSendAndAfterSendInTxn(messageId, results.transformedPayload);
        }
    
    LoggerCategory.MESSAGING.debug("MW-" + destination.getDestID() + " End sendNextMessage.");
  }

  boolean isWorkerNull() {
    return _worker == null; 
  }
  
  // -----------------------------------------------------------------
  // Implementation
  // -----------------------------------------------------------------

  protected BeforeSendResults executeBeforeSendInTxn(final int messageId) throws TransactionException {

      // Filled in from inside the anonymous runnable, because the runnable cannot assign local
      // variables of this method.
      final BeforeSendResults results = new BeforeSendResults();

        AckHelper.executeMessageOperation(new GWRunnable() {
          public void run() throws Exception {
            ProfilerFrame profilerFrame = com.elnovio.commons.profiler.Profiler.push(ProfilerTag.MESSAGING_BEFORE_SEND);
            try {

              // The lock time is taken before locking and the locked time after, so their
              // difference is the time spent waiting for the lock.
              Date beforeSendLockTime = PLDependencies.getSystemClock().getDateTime();
              MessageBase message = AckHelper.lockAndLoadMessage(messageId);

              if (isPendingSend(message)) {
                Date beforeSendLockedTime = PLDependencies.getSystemClock().getDateTime();
                results.transformedPayload =_request.beforeSend(message);
                results.status = message.getStatus();
                message.setBeforeSendLockTime(beforeSendLockTime);
                message.setBeforeSendLockedTime(beforeSendLockedTime);
                message.setBeforeSendTime(PLDependencies.getSystemClock().getDateTime());
              } else {
                LoggerCategory.MESSAGING.error("MW-" + destination.getDestID() + " Expected message to be in pending send state" + " id=" + messageId + ", ignoring." );
              }
            } finally {
              com.elnovio.commons.profiler.Profiler.pop(profilerFrame);                                
            }                            
          }
        });
    
    return results;
  }

  protected void executeSendAndAfterSendInTxn(final int messageId, final String transformedPayload) throws TransactionException {

    AckHelper.executeMessageOperation(new GWRunnable() {
      public void run() throws Exception {
        ProfilerFrame profilerFrame = com.elnovio.commons.profiler.Profiler.push(ProfilerTag.MESSAGING_SEND_AND_AFTER_SEND);
        try {
          Date sendLockTime = PLDependencies.getSystemClock().getDateTime();

          // Locks again because the status may have changed since the beforeSend step finished.
          MessageBase message = AckHelper.lockAndLoadMessage(messageId);
          
          // Lost it already
          if (! isPendingSend(message)) {
            return;
          }
          
          Date sendLockedTime = PLDependencies.getSystemClock().getDateTime();
          _transport.send(message, transformedPayload);

          // If someone else (a plugin?) hasn't already changed the status, then we can assume that its ready for acking.
          if (MessageStatus.isPendingSend(message.getStatus())) {
            message.setStatus(StaticInt.get(2));
          }
          message.setSendLockTime(sendLockTime);
          message.setSendLockedTime(sendLockedTime);
          message.setSendTime(PLDependencies.getSystemClock().getDateTime());

          _request.afterSend(message);
          message.setAfterSendTime(PLDependencies.getSystemClock().getDateTime());
        } finally {
          com.elnovio.commons.profiler.Profiler.pop(profilerFrame);                                
        }
      }
    });
  }

  /**
   * A message that fails to load counts as not pending.
   */
  private boolean isPendingSend(MessageBase msg) {
    return msg != null  &&  MessageStatus.isPendingSend(msg.getStatus());
  }

  // -----------------------------------------------------------------
  // Writer Thread
  // -----------------------------------------------------------------

  private class Worker extends Thread {

    /**
     * Pool of one or more threads for primary messages, sent in no fixed order.
     */
    private ExecutorService _pooledExecutor;
    /**
     * Single thread, so cross-primary messages are sent one at a time in list order.
     */
    private ExecutorService _orderedExecutor;

    public Worker() {
      super("MW-Worker-" + destination.getDestID());
    }

    public void run() {
      LoggerCategory.MESSAGING.trace("MW.Worker.run: Started writer thread");
      startThreadPools();

      final InstrumentedMessage instrumentation = createInstrumentedMessage();

      // Each pass waits while suspended, reads both id lists, sends and waits for all sends,
      // records profiling, then sleeps out the rest of the poll interval.
      while (!isShutdown() && PLDependencies.getSystemClock() != null) {

        try {
          long lastReadTime = -1;

          try {
            _profiler.maybeEnterProfiling();

            waitIfSuspended();

            if (isShutdown() ) {
              LoggerCategory.MESSAGING.trace("MW-" + destination.getDestID() + "  Worker.run: Writer is shutting down...exiting loop.");
              break;
            }

            lastReadTime = PLDependencies.getSystemClock().currentTimeMillis();
            final List<Integer> primaryIds = getPrimaryMessageIds();
            final List<Integer> crossPrimaryIds = getCrossPrimaryMessageIds();

            // Cross-primary messages are sent to completion before any primary message is
            // submitted.
            sendCrossPrimaryMessages(crossPrimaryIds);
            sendPrimaryMessages(primaryIds);
          } finally {
            
          // Runs on every pass, including a break or an exception, so the profiling data is always
          // committed in its own bundle.
          final EntityBundle bundle = new EntityBundleImpl();
            _profiler.maybeExitProfiling(bundle, instrumentation); 
            
          bundle.commit();
          }
          // Skipped when an exception is thrown, so after a failure the next pass starts at once
          // and waits only if the suspension took effect.
          waitUntilNextRead(lastReadTime);
          
        } catch (Throwable t) {
          LoggerCategory.MESSAGING.error("MW.Worker.run: Hit unhandled exception, suspending destination: " + destination.getName(), t);
          // The loop carries on; the next pass blocks in waitIfSuspended only if the suspended
          // flag is set.
          destination.suspend(MessageProcessingDirection.both);
        }

      }

      LoggerCategory.MESSAGING.trace("MW.Worker.run: Exiting writer thread");

      // Executor shutdown lets already submitted tasks finish but accepts no new ones.
      _pooledExecutor.shutdown();
      _orderedExecutor.shutdown();

      updateInstrumentedMessage(instrumentation);
      _shutdownComplete = true;
    }

    private void startThreadPools() {
      // Primary thread pool.  Can have multiple threads. Only valid if ordering is not important.
      int poolSize = getDestinationConfig().getNumSenderThreads();
      if (poolSize < 1) {
        // For example a configured value of 0 or -2 becomes a single sender thread.
        LoggerCategory.MESSAGING.warn("Number of sender threads for destination with id "  + destination.getDestID() + " is less than 1 (" + poolSize + "), defaulting to 1.");
        poolSize = 1;
      }
      _pooledExecutor = Executors.newFixedThreadPool(poolSize);

      // Cross-primary executor.  Needs to send in order.  Only one thread will be used.
      _orderedExecutor = Executors.newSingleThreadExecutor();
    }

    private void updateInstrumentedMessage(InstrumentedMessage instrumentation) {
      EntityBundle bundle = new EntityBundleImpl();
      // Attaches the start-time instance to a fresh bundle so its end time can be written and
      // committed.
      instrumentation = bundle.add(instrumentation);

      instrumentation.setEndTime(DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());

      bundle.commit();
    }

    private InstrumentedMessage createInstrumentedMessage() {
      EntityBundle bundle = new EntityBundleImpl();

      InstrumentedMessage instrumentation = InstrumentedMessage.TYPE.newInstance(bundle);
      instrumentation.setDestinationID(destination.getDestID());
      // Times come from the database clock, not the system clock.
      instrumentation.setStartTime(DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());

      bundle.commit();
      return instrumentation;
    }

    private void sendPrimaryMessages(List<Integer> primaryIds)  {
      sendMessagesAndWaitUntilDone(_pooledExecutor, primaryIds);
    }

    private void sendCrossPrimaryMessages(List<Integer> messageIds) {
      int numMessages = messageIds.size();
      if (numMessages > 0) {
        if (LoggerCategory.MESSAGING.isDebugEnabled()) {
          LoggerCategory.MESSAGING.debug("MW-" + destination.getDestID() + " Destination " + getDestinationConfig().getDestID() + " sending " + numMessages + " messages.");
        }

        sendMessagesAndWaitUntilDone(_orderedExecutor, messageIds);
      }
    }

    private void sendMessagesAndWaitUntilDone(ExecutorService executor, List<Integer> messageIds) {

      // Ids seen while shut down or suspended are not submitted; they stay pending and are picked
      // up by a later poll.
      if (!messageIds.isEmpty()) { // nothing to submit or wait for when empty
        List<Future<?>> futures = new ArrayList<Future<?>>(messageIds.size());
        Runnable messageSender;
        for (Integer messageId : messageIds) {
          messageSender = createMessageSender(messageId);
          if (! isShutdown() && ! isSuspended()) {
            futures.add(executor.submit(messageSender));
          }
        }

        // wait for all submitted sends to finish
        for (Future<?> future : futures) {
          try {
            future.get();
          } catch (InterruptedException e) {
          } catch (ExecutionException e) {
          }
        }
      }
    }

    private Runnable createMessageSender(Integer messageId) {
      // The sender is wrapped for profiling and then for exception logging, so an executor task
      // only ever sees a plain Runnable.
      return new CatchesExceptionRunnable(
        Profiler.createPotentiallyProfiledRunnable(
            ProfilerTag.MESSAGE_WRITER, "DestinationID = " + destination.getDestID(),
                                new MessageSenderRunnable(MessageWriter.this, messageId)));
    }

    private List<Integer> getCrossPrimaryMessageIds() {
      ProfilerFrame profilerFrame = null;
      try {
        profilerFrame = Profiler.push( ProfilerTag.MESSAGING_GET_CROSSPRIMARY);
        IQueryBeanResult crossPrimaryQP = PLDependencies.getMessageFinder().findPendingCrossPrimaryMessages(destination.getDestID());
        // Bypasses the global cache so that recent status changes are seen.
        crossPrimaryQP.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
        crossPrimaryQP.setChunkingProcessor(new ResultSetChunkingProcessor(getDestinationConfig().getChunkSize()));
        return convertQPToList(crossPrimaryQP);
      } finally {
        if (profilerFrame != null) Profiler.pop(profilerFrame);                                
      }
    }

    private List<Integer> getPrimaryMessageIds() {
      ProfilerFrame profilerFrame = null;
      try {
        profilerFrame = Profiler.push( ProfilerTag.MESSAGING_GET_PRIMARY);
        IQueryBeanResult primaryQP = PLDependencies.getMessageFinder().findPendingPrimaryMessages(destination.getDestID());
        primaryQP.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
        primaryQP.setChunkingProcessor(new ResultSetChunkingProcessor(getDestinationConfig().getChunkSize()));
        return convertQPToList(primaryQP);
      } finally {
        if (profilerFrame != null) Profiler.pop(profilerFrame);
      }
    }

    /**
     * Keeps the order in which the query yields the keys, which sets the send order for the
     * ordered executor.
     */
    private List<Integer> convertQPToList(IQueryBeanResult primaryQP) {
      List<Integer> messageIds = new ArrayList<Integer>();
      for (Iterator qpIter = primaryQP.keyIterator(); qpIter.hasNext(); ) {
        Key messageKey = (Key) qpIter.next();
        messageIds.add(Integer.valueOf(messageKey.getValue()));
      }
      return messageIds;
    }

    private void waitUntilNextRead(long lastReadTime) {
      long elapsed = PLDependencies.getSystemClock().currentTimeMillis() - lastReadTime;
      long pollInterval = getDestinationConfig().getPollInterval();
      // Example: a poll interval of 5000 ms with 1200 ms spent reading and sending waits 3800 ms;
      // if sending took longer than the interval, the next poll starts at once.
      if (elapsed < pollInterval) {
        synchronized (controlLock) {
          // Skips the wait when suspended or shut down, so waitIfSuspended or the loop condition
          // takes over.
          if( ! _suspended && ! _shutdown) {
            try {
              LoggerCategory.MESSAGING.trace("MW.Worker.run: Entering wait for next read: " + (pollInterval - elapsed) + " millis.");
              controlLock.wait(pollInterval - elapsed);
            } catch (InterruptedException e) {
              LoggerCategory.MESSAGING.trace("MW.Worker.run: Interrupted while waiting for next read.");
              // continue
            }
          }
        }
        LoggerCategory.MESSAGING.trace("MW.Worker.run: Done waiting for next read.");
      }
    }

    private void waitIfSuspended() {
      synchronized (controlLock) {
        // Waits only once, with no timeout: any notifyAll, including wakeup, lets the pass go on,
        // and while still suspended it finds ids but submits none.
        if (!_shutdown && _suspended) {
          try {
            LoggerCategory.MESSAGING.debug("MW.Worker.run: Entering wait while suspended.");
            controlLock.wait();
          } catch (InterruptedException e) {
            // continue
          }
        }
      }
    }

  }

  // -----------------------------------------------------------------
  // Types and helpers
  // -----------------------------------------------------------------

  private static class CatchesExceptionRunnable implements Runnable { // only for helping Worker above
    private final GWRunnable _runnable;

    public CatchesExceptionRunnable(GWRunnable runnable) {
      _runnable = runnable;
    }

    public void run() {
      try {
        _runnable.run();
      } catch (Exception e) {
        LoggerCategory.MESSAGING.error("MW.MessageSenderRunnable.run: error: " + e.getMessage(), e);
      }
    }
  }

  // Results of the beforeSend step, passed on to the send step
  static class BeforeSendResults {
    /**
     * Payload returned by the request's beforeSend, passed on to the transport's send.
     */
    String transformedPayload = null;
    /**
     * Message status after beforeSend; null means beforeSend did not run.
     */
    Integer status = null;
  }
}
