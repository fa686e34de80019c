/*
 * Polls one message destination for pending message ids and hands each id to sender threads for
 * delivery. A single-thread executor runs a Worker whose loop does several things in each pass: it
 * parks while suspended, queries up to chunk-size cross-primary and primary ids, submits each id
 * to an ordered or pooled executor and waits for every future, then sleeps out the rest of the
 * poll interval. Each message is handled in two transactions: executeBeforeSendInTxn locks it,
 * transforms the payload and marks it bound, then executeSendAndAfterSendInTxn sends it, updates
 * status and timestamps and calls after-send. The control flags are guarded by _controlLock, and
 * its notifyAll is how suspend, resume, shutdown and flush wake the worker.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.logging.TraceabilityIDPluginWrapper;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.MessagingUnavailableException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.FrozenSetMember;
import entity.InstrumentedMessage;
import entity.Message;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.logging.MDCContextUpdater;
import gw.logging.TraceabilityIDCreationPoint;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.logging.LoggerCategory;
import gw.pl.messaging.MessageStatus;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * The message writer is the publishing aspect of the messaging system.
 * <p/>
 * A single worker thread polls the destination for pending cross primary and primary messages and hands them
 * to sender thread pools, waiting for each batch to complete.  The _suspended and _shutdown flags, guarded by
 * _controlLock, park the worker or make it leave its loop; the loop is also left once the lease is no longer valid.
 */
public class MessageWriter {
  /**
   * Shared logger for lifecycle, loop and error messages; per-message and KPI output goes to other
   * LoggerCategory loggers.
   */
  private static final Logger log = LoggerCategory.MESSAGING;

  // These are the actual threads that we service messages through
  private Worker _worker = null;
  /**
   * Runs only the Worker; validateExecutor swaps in a fresh executor once this one has been shut
   * down and fully terminated.
   */
  private ExecutorService _exec;

  // centralize all control variables in one lock
  private final Object _controlLock = new Object();
  /**
   * Set by shutdown; start clears it again only after the previous worker has reported completion.
   */
  private boolean _shutdown;
  /**
   * True from construction until resume or a non-suspended start; while set, the worker parks in
   * waitIfSuspended and submits no new messages.
   */
  private boolean _suspended;
  /**
   * When true, cross-primary work comes from findFirstCrossPrimaryMessage, and primary messages
   * are sent only in passes that returned no cross-primary ids.
   */
  private boolean _singleThreadNonSOO;
  /**
   * When true, cross-primary messages go to the pooled executor instead of the single ordered
   * thread.
   */
  private boolean _multiThreadNonSOO;
  /**
   * Can only be true for a distributed destination; forces beforeSend to run even for messages
   * already bound.
   */
  private boolean _alwaysCallBeforeSendAtDestination;
  /**
   * Copied once from the destination; it is not refreshed if the destination changes later.
   */
  private boolean _isDistributedMessageProcessingEnabled;
  /**
   * Raised by startRetry and lowered by finishRetry; any positive value makes isNominal false.
   */
  private int _awaitingRetryCount;
  /**
   * Number of messages submitted in the current batch and not yet waited on; volatile so
   * getBatchSize can read it from other threads.
   */
  private volatile int _currentBatchSize;
  /**
   * Set only in the worker's finally block and read together with executor termination by
   * isShutdownComplete.
   */
  private boolean _shutdownComplete = false;

  // Current configuration
  private final MessageDestination _destination;

  // time of the last pending-message query, stamped onto sent messages
  private Date _beforeQueryTime = null;

  /**
   * Profiling is entered at the start of each loop pass and its data persisted in
   * tryPersistProfiling, even when the pass fails.
   */
  private final MessageDestinationProfiler _profiler;

  // This is an internal latch to control the startup of the worker thread.  This is used during the start method to
  // make sure the worker thread does its initial work before setting affecting the queue status changes
  private CountDownLatch _startupLatch;

  /**
   * This latch is setup to signal we have completely shutdown.  It should be setup to signal any messages we are
   * currently working on are completed, terminated, and we can report that the message writer has completed shutdwn
   */
  volatile private CountDownLatch _shutdownLatch;

  /**
   * Builds the writer in suspended state, copies the threading options from the destination
   * config, and clears the destination's in-flight id set.
   */
  protected MessageWriter(MessageDestination destination) {
    _shutdown = false;
    // We start in stopped state
    _suspended = true;
    _destination = destination;
    _singleThreadNonSOO = destination.getConfig().isSingleThreadOnNonSafeOrderedMessages();
    _multiThreadNonSOO = destination.getConfig().isMultiThreadNonSafeOrderedMessages();
    _isDistributedMessageProcessingEnabled = destination.isDistributed();
    // Outside distributed processing the flag is forced to false, so bound messages reuse their
    // stored payload unless retried.
    _alwaysCallBeforeSendAtDestination =
        _isDistributedMessageProcessingEnabled ?
            destination.getConfig().getDistributedMessageProcessingConfig().isAlwaysCallBeforeSendAtDestination() :
            false;

    _profiler = new MessageDestinationProfiler(destination.getName());
    // Daemon single-thread executor for the Worker; the sender pools are created separately when
    // the worker starts running.
    _exec = createExecutor(destination.getDestID());  // Using just one thread right now.
    _destination._inflightMsgs.clear();
  }

  /**
   * Names the thread MW-Worker-<destID> and gives it priority 2; the daemon flag keeps it from
   * holding the JVM open.
   */
  private ExecutorService createExecutor(final int destID) {
    return Executors.newSingleThreadExecutor(
        new ThreadFactoryBuilder().setThreadFactory(Executors.defaultThreadFactory())
            .setPriority(2)
            .setNameFormat("MW-Worker-" + destID)
            .setDaemon(true)
            .build());
  }

  /**
   * Lets start reuse or replace _exec: a running executor is kept, a terminated one is rebuilt,
   * and one still draining after shutdown causes a MessagingUnavailableException so two workers
   * never run at once.
   */
  private void validateExecutor() {
    // Just protect the multithreaded case
    synchronized (_controlLock) {
      if (_exec.isShutdown()) {
        if (!_exec.isTerminated()) {
          throw new MessagingUnavailableException("Message Destination " + _destination.getDestID() + " stopping");
        }
        _exec = createExecutor(_destination.getDestID());
      }
    }
  }

  /**
   * Resets the retry count, builds a new Worker (which creates and commits its instrumentation
   * record on this thread), then runs it on _exec.
   */
  void start(boolean suspended) {
    synchronized (_controlLock) {
      //allow start to clear shutdown complete to allow new management to proceed.
      if (_shutdownComplete && _shutdown) {
        _shutdown = false;
      }
      _suspended = suspended;
    }
    _awaitingRetryCount = 0;
    _worker = new Worker();
    if (!suspended) {
      // With a count of one, start blocks until the worker's first messageloop pass counts the
      // latch down, so the writer is polling before start returns.
      _startupLatch = new CountDownLatch(1);
    } else {
      // We start in stopped state, but still check to see if we have messages
      log.info("Message Destination: {} suspended", _destination.getDestID());
      // A zero-count latch lets a suspended start return at once, while the worker parks in
      // waitIfSuspended.
      _startupLatch = new CountDownLatch(0);
    }

    // Must do after shutdown complete is cleared
    validateExecutor();
    if (_isDistributedMessageProcessingEnabled && _alwaysCallBeforeSendAtDestination) {
      log.info("Message Destination: {} has been configured to always call beforeSend() at the destination",
          _destination.getDestID());
    }

    _exec.execute(_worker);
    // Ignores interrupts; if the worker thread never reaches messageloop, for example because the
    // lease is already invalid, this wait does not end.
    Uninterruptibles.awaitUninterruptibly(_startupLatch);
  }

  /**
   * Flush helper that repolls every 100 ms until no pending messages remain, the timeout passes,
   * or the writer is suspended. For example, a 1000 ms timeout allows about ten checks, and each
   * check first wakes the worker so it queries at once instead of sleeping out its poll interval.
   */
  void waitUntilEmpty(long timeOutMillis) {
    long pollInterval = 100;
    Stopwatch timer = Stopwatch.createStarted();
    while (timer.elapsed(TimeUnit.MILLISECONDS) < timeOutMillis) {
      if (isSuspended()) {
        log.warn("Attempting to flush() suspended destination: {}", _destination.getDestID());
        break;
      }
      wakeup();//terminate sleeps to cause queue to be repolled for work.
      try (ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MESSAGING_WAITUNTILEMPTY)) {
        boolean hasPending = PLDependencies.getMessageFinder().hasPendingMessages(_destination.getDestID());
        if (!hasPending) {
          break;
        }
      }
      Uninterruptibles.sleepUninterruptibly(pollInterval, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * The notifyAll ends a poll-interval wait early; the batch loop stops submitting at its next
   * isSuspended check, and tasks already submitted still run.
   */
  void suspend() {
    log.info("Message writer for " + _destination.getDestID() + ": Suspending message writer");
    synchronized (_controlLock) {
      _suspended = true;
      _controlLock.notifyAll();
    }
    log.trace("MW-" + _destination.getDestID() + " suspend: Suspending message writer");

  }

  /**
   * The notifyAll releases the worker from waitIfSuspended; this method always returns true.
   */
  boolean resume() {
    log.info("Message writer for " + _destination.getDestID() + ": Resuming message writer");
    synchronized (_controlLock) {
      _suspended = false;
      _controlLock.notifyAll();
    }
    log.trace("MW-" + _destination.getDestID() + " resume: Resumed message writer");
    return true;
  }

  /**
   * wait default ShutdownTimeout millis for completion
   */
  void shutdown() {
    // A non-positive configured timeout falls back to the destination's own shutdown timeout
    // inside waitUntilTerminated.
    shutdown(_destination._destConfig.getShutdownTimeout(), TimeUnit.MILLISECONDS);
  }

  /**
   * shutdown with a ttl
   */
  boolean shutdown(long ttl, TimeUnit units) {
    log.info("Message writer for " + _destination.getDestID() + ": Shutting down message writer: begin");
    if (_worker != null) {
      synchronized (_controlLock) {
        log.info("MW-" + _destination.getDestID() + " shutdown: Shutting down message writer: begin");
        _shutdown = true;
        _controlLock.notifyAll();
      }
      _exec.shutdown();
      _worker.shutdown();
    }
    waitUntilTerminated(ttl, units);
    return isShutdownComplete();
  }

  /**
   * True only once shutdown is flagged or the database has stopped, and the worker has entered
   * messageloop at least once to create _shutdownLatch.
   */
  private boolean oktoshutdown() {
    return (isShutdown() && _shutdownLatch != null);
  }
  /**
   * wait for destination to terminate.
   */
  private void waitUntilTerminated(long ttl, TimeUnit units) {
    long millis = TimeUnit.MILLISECONDS.convert(ttl, units);
    long millisToWait = millis > 0 ? millis : _destination.getShutdownTimeout();
    Stopwatch timer = Stopwatch.createStarted();

    //Note: shutdown is unsyncrhonized.  If it flips to true while we are in the middle of this loop
    // its timeout issues are no worse than what we will get out of just the elapsed time test
    // and if we could not set the _shutdownLatch, we don't even race because we never call await against it.
    if (oktoshutdown()) {
      if (_shutdownLatch != null) {
        Uninterruptibles.awaitUninterruptibly(_shutdownLatch, ttl, TimeUnit.MILLISECONDS);
      }

      // Polling in one-second steps means the return can lag completion by up to a second.
      while (timer.elapsed(TimeUnit.MILLISECONDS) < millisToWait &&
          !isShutdownComplete()) {
        Uninterruptibles.sleepUninterruptibly(1, TimeUnit.SECONDS);
      }
    }
  }

  int getDestinationID() {
    return _destination.getDestID();
  }

  void suspendDestination() {
    _destination.suspend(MessageProcessingDirection.both);
  }

  DestinationConfig getDestinationConfig() {
    return _destination.getConfig();
  }

  /**
   * Before the first loop pass there is no latch, so only the shutdown flag decides; afterwards
   * the writer counts as started only while the latch is still uncounted.
   */
  boolean isFullyStarted() {
    CountDownLatch testLatch = _shutdownLatch;  //copy to local vars for concurrent access
    if (testLatch != null) {
      return !_shutdown && testLatch.getCount() > 0;
    }
    return !_shutdown;
  }

  boolean isSuspended() {
    synchronized (_controlLock) {
      return _suspended;
    }
  }

  /**
   * is destination retrying at least 1 message.
   */
  boolean isAwaitingRetry() {
    synchronized (_controlLock) {
      return _awaitingRetryCount > 0;
    }
  }

  /**
   * Must be paired with one finishRetry per retried message, or isNominal stays false.
   */
  void startRetry() {
    synchronized (_controlLock) {
      _awaitingRetryCount++;
    }
  }

  void finishRetry() {
    synchronized (_controlLock) {
      _awaitingRetryCount--;
    }
  }

  /**
   * Plain read of the counter without taking _controlLock.
   */
  int getAwaitingRetryCount() {
    return _awaitingRetryCount;
  }

  /**
   * A snapshot of the in-progress batch count, which changes while sendMessagesAndWaitUntilDone
   * runs.
   */
  int getBatchSize() {
    return _currentBatchSize;
  }

  /**
   * Blocks the caller for up to timeToWait ms; any notifyAll on _controlLock ends it early. It
   * returns immediately when shut down, suspended or off lease, and an interrupt only restores the
   * thread's interrupt flag.
   */
  void waitForRetry(long timeToWait) {
    synchronized (_controlLock) {
      if (!_shutdown &&
          !_suspended && isLeaseValid()) {
        try {
          _controlLock.wait(timeToWait);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  boolean isLeaseValid() {
    return _destination.isLeaseValid();
  }

  /**
   * Serves as the worker loop condition and as the check before each submission, so stopping the
   * database ends both.
   */
  boolean isShutdown() {
    // a stopped database counts as shutdown
    if (!DatabaseDependencies.getDatabase().isStarted()) {
      return true;
    }
    synchronized (_controlLock) {
      return _shutdown;
    }
  }

  /**
   * Nominal means not shut down, not suspended and with no message awaiting retry.
   */
  boolean isNominal() {
    synchronized (_controlLock) {
      return !_shutdown &&
          _awaitingRetryCount <= 0 && !_suspended;
    }
  }

  /**
   * Reports true if the executor or worker was never created; otherwise the worker must have
   * finished its run and both the worker executor and the sender pools must be terminated.
   */
  boolean isShutdownComplete() {
    boolean isComplete;
    synchronized (_controlLock) {
      isComplete = _shutdownComplete;
    }
    if (_exec == null || _worker == null) {
      return true;
    }
    return isComplete && _exec.isTerminated() && _worker.isTerminated();
  }

  /**
   * Used by waitUntilEmpty to cut the worker's poll-interval wait short so pending messages are
   * picked up at once.
   */
  void wakeup() {
    synchronized (_controlLock) {
      _controlLock.notifyAll();
    }
  }

  /**
   * Send a particular message to the Plugin for delivery.
   */
  protected void sendNextMessage(final long messageId, final boolean retry) throws Exception {
    // We now have an actual message to send.
    LoggerCategory.MESSAGING_MESSAGE.debug("MW-" + _destination.getDestID() + " Start sendNextMessage for " + messageId + " in transaction.");
    // Runs two separate message transactions; the second one starts only after the first has
    // finished. A stopped database is logged and rethrown as MessagingUnavailableException before
    // any work.
    if (!DatabaseDependencies.getDatabase().isStarted()) {
      MessagingUnavailableException unavailable = new MessagingUnavailableException("Database unavailable");
      LoggerCategory.MESSAGING_MESSAGE.error("Database unavailable",unavailable);
      throw unavailable;
    }
    final BeforeSendResults results = executeBeforeSendInTxn(messageId, retry);
    // Only execute if BeforeSend transitioned this message to Pending Send
    if (results.status != null && MessageStatus.isPendingSend(results.status)) {
      executeSendAndAfterSendInTxn(messageId, results.transformedPayload);
    }
    LoggerCategory.MESSAGING_MESSAGE.debug("MW-" + _destination.getDestID() + " End sendNextMessage.");
  }

  boolean isWorkerNull() {
    return _worker == null;
  }

  /**
   * A message counts as retried if it has a positive retry count or the caller says so. For
   * example, retry=false with getRetryCount() 1 still returns true.
   */
  boolean isRetry(Message msg, boolean retry) {
    return msg.getRetryCount() > 0 || retry;
  }

  /**
   * Fills a BeforeSendResults from inside the AckHelper operation; the caller reads the results
   * after the transaction has finished.
   */
  protected BeforeSendResults executeBeforeSendInTxn(final long messageId, final boolean retry) throws TransactionException {
    final BeforeSendResults results = new BeforeSendResults();
    AckHelper.executeMessageOperation(new GWRunnable() {
      public void run() throws Exception {
        try (ProfilerFrame profilerFrame = com.elnovio.commons.profiler.Profiler.push(ProfilerTag.MESSAGING_BEFORE_SEND)) {

          // record when we started locking the message
          final Date beforeSendLockTime = PLDependencies.getSystemClock().getDateTime();
          // Locks the message row. The time taken by this call is the gap between
          // beforeSendLockTime and beforeSendLockedTime.
          final Message message =
              AckHelper.lockAndLoadMessageWithCurrentBundleOptions(messageId, "BeforeSend executed");
          // A null, non-pending or frozen message leaves both results null and ends the operation
          // quietly.
          if (!isPendingSend(message)) {
            logMessageNotPendingSend(messageId);
            return;
          }
          try (MDCContextUpdater contextUpdater = PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(TraceabilityIDPluginWrapper.INSTANCE
              .withTraceabilityID(TraceabilityIDCreationPoint.OUTBOUND_MESSAGE_BEFORE_SEND, Optional.ofNullable(message).map(Message::getTraceabilityID), Optional.ofNullable(message)))) {
            final Date beforeSendLockedTime = PLDependencies.getSystemClock().getDateTime();
            // The lease is checked after the lock is held, since the lock wait may have outlasted
            // it.
            checkLease();

            final boolean isRetrying = isRetry(message, retry);

            // A bound message skips beforeSend and sends its stored payload, unless beforeSend is
            // configured always to run or the message is being retried. For example, bound with
            // retry count 0 reuses the payload, while the same message with retry count 1 runs
            // beforeSend again.
            if (isBound(message) &&!_alwaysCallBeforeSendAtDestination && !isRetrying) {
              // We've already called BeforeSend so simply send this message
              results.transformedPayload = message.getPayload();
            } else {
              if (isRetrying) {
                log.warn("Retrying processing logic for message request transformation on bound message id: "
                    + message.getID());
              }
              //time this sucker
              Stopwatch beforeSendStopwatch = Stopwatch.createStarted();
              results.transformedPayload = _destination.getBeforeSend().beforeSend(message);
              LoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_BEFORE_SEND,
                  "Message payload transformed before sending {}", //$NON-NLS-1$
                  LogMessageParams.create()
                      .put("messageId", message.getID().toString())
                      .put(ElapsedTime.ms(beforeSendStopwatch.elapsed(TimeUnit.MILLISECONDS))));

              // Checked again because the plugin call may have been slow; throwing here leaves the
              // message unmarked as bound in this operation.
              checkLease();

              // distributed, persisted destinations keep the transformed payload on a not yet bound message
              if (_destination.isDistributed() && _destination.isPersisted() && !isBound(message)) {
                // Only for a not-yet-bound message is the transformed payload written back, so a
                // retried bound message keeps its first stored payload.
                message.setPayload(results.transformedPayload);
              }
              // mark the message as bound and stamp the before send timings
              message.setBound(Boolean.TRUE);
              InternalMethods.asMessageInternal(message).setBeforeSendLockTime(beforeSendLockTime);
              InternalMethods.asMessageInternal(message).setBeforeSendLockedTime(beforeSendLockedTime);
              InternalMethods.asMessageInternal(message).setBeforeSendTime(PLDependencies.getSystemClock().getDateTime());
            }
            // Read after the plugin ran, since beforeSend may have changed the status;
            // sendNextMessage only sends while it is still pending send.
            results.status = message.getStatus();
          }
        }
      }
    });
    return results;
  }

  /**
   * A null bound flag counts as unbound.
   */
  private boolean isBound(Message message) {
    return Boolean.TRUE.equals(message.isBound());
  }

  /**
   * Delivers the payload produced by before-send and runs after-send in a second transaction.
   * Lease checks between steps throw MessagingUnavailableException to stop processing part-way.
   */
  protected void executeSendAndAfterSendInTxn(final long messageId, final String transformedPayload) throws TransactionException {
    AckHelper.executeMessageOperation(new GWRunnable() {
      public void run() throws Exception {
        try (ProfilerFrame profilerFrame = com.elnovio.commons.profiler.Profiler.push(ProfilerTag.MESSAGING_SEND_AND_AFTER_SEND)) {
          // The id stays in the destination's in-flight set for the whole operation, and the
          // finally block removes it on return or exception alike.
          _destination._inflightMsgs.add(messageId);

          final Date sendLockTime = PLDependencies.getSystemClock().getDateTime();
          final Message message = AckHelper.lockAndLoadMessageWithCurrentBundleOptions(messageId,
              "Send executed");
          // The state is checked again because it can change between the two transactions; a
          // skipped message is still removed from the in-flight set.
          if (!isPendingSend(message)) {
            logMessageNotPendingSend(messageId);
            return;
          }

          try (MDCContextUpdater contextUpdater = PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(TraceabilityIDPluginWrapper.INSTANCE
              .withTraceabilityID(TraceabilityIDCreationPoint.OUTBOUND_MESSAGE_SEND_AND_AFTERSEND, Optional.ofNullable(message).map(Message::getTraceabilityID),Optional.ofNullable(message)))) {
            final Date sendLockedTime = PLDependencies.getSystemClock().getDateTime();
            checkLease();

            Stopwatch sendStopWatch = Stopwatch.createStarted();
            // Sends the payload handed over from before-send rather than re-reading it from the
            // message.
            _destination.getTransport().send(message, transformedPayload);
            LoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_SEND,
                "Message sent {}", //$NON-NLS-1$
                LogMessageParams.create()
                    .put("messageId", message.getID().toString())
                    .put(ElapsedTime.ms(sendStopWatch.elapsed(TimeUnit.MILLISECONDS)))
                    .put("currentTime", System.currentTimeMillis()));

            checkLease();
            // We must check the status, rather than setting it, because aknowledge could have been called
            if (MessageStatus.isPendingSend(message.getStatus())) {
              // Overwrites the status with the fixed value from StaticInt.get(2) only while it is
              // still pending send.
              InternalMethods.asMessageInternal(message).setStatus(StaticInt.get(2));
            }

            // Stamps the time of the worker's most recent pending-message query, a field written
            // by the worker thread.
            InternalMethods.asMessageInternal(message).setQueryTime(_beforeQueryTime);
            InternalMethods.asMessageInternal(message).setSendLockTime(sendLockTime);
            InternalMethods.asMessageInternal(message).setSendLockedTime(sendLockedTime);
            InternalMethods.asMessageInternal(message).setSendTime(PLDependencies.getSystemClock().getDateTime());

            // Done with sending message. Call after send method
            checkLease();
            Stopwatch afterSendStopwatch = Stopwatch.createStarted();
            // After-send runs only after the status and send timestamps are set on the message.
            _destination.getAfterSend().afterSend(message);
            LoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_AFTER_SEND, "Message after send completed {}",
                //$NON-NLS-1$
                LogMessageParams.create()
                    .put("messageId", message.getID().toString())
                    .put(ElapsedTime.ms(afterSendStopwatch.elapsed(TimeUnit.MILLISECONDS))));

            // A lease lost during after-send throws before the after-send time is recorded.
            checkLease();
            InternalMethods.asMessageInternal(message).setAfterSendTime(PLDependencies.getSystemClock().getDateTime());
          }
        } finally {
          _destination._inflightMsgs.remove(messageId);
        }
      }
    });
  }

  /**
   * If the lease has expired, we don't allow the message to be processed.
   */
  private void checkLease() {
    // Logs and throws MessagingUnavailableException; callers depend on the throw to stop a message
    // mid-operation.
    if (!isLeaseValid()) {
      MessagingUnavailableException unavailable = new MessagingUnavailableException("Lease Expired for destination: " + _destination.getDestID());
      LoggerCategory.MESSAGING_MESSAGE.error("Lease Expired for destination: " + _destination.getDestID(),unavailable);
      throw unavailable;
    }
  }

  private void logMessageNotPendingSend(long messageId) {
    log.debug("MW-" + _destination.getDestID() + " Expected message to be in pending send state id=" + messageId + ", ignoring.");
  }

  /**
   * If the message is a suspect 'FrozenSetMember', then it's not processable.
   */
  private boolean isPendingSend(Message msg) {
    // A null message counts as not pending, so callers can pass lookup results straight in.
    if (msg != null && MessageStatus.isPendingSend(msg.getStatus()) && !isMessageFrozen(msg)) {
      return true;
    }
    return false;
  }

  /**
   * If the message is a suspect 'FrozenSetMember', then it's is frozen
   */
  private boolean isMessageFrozen(Message message) {
    // Only FrozenSetMember messages can be frozen; every other message type returns false.
    return (message instanceof FrozenSetMember &&
        ((FrozenSetMember) message).isFrozen());
  }

  /**
   * The worker thread is responsible for sending messages to the transport layer.
   */
  private class Worker implements Runnable {

    /**
     * Fixed pool with the configured number of sender threads; it carries primary messages, and
     * cross-primary messages when _multiThreadNonSOO is set.
     */
    private ExecutorService _pooledExecutor;
    /**
     * Single thread, so cross-primary ids sent here run one at a time in the order the query
     * returned them.
     */
    private ExecutorService _orderedExecutor;

    /**
     * Created and committed when the Worker is constructed, which happens on the thread calling
     * start; its end time is set when run exits.
     */
    private InstrumentedMessage instrumentation = createInstrumentedMessage();

    Worker() {
    }

    /**
     * Creates the sender pools, then repeats messageloop until shutdown, a stopped database, a
     * missing clock or an invalid lease. The finally block marks completion and counts down the
     * shutdown latch even on an exception, which waitUntilTerminated relies on.
     */
    public void run() {
      log.info("MW.Worker.run: Started writer thread for destination: {}", _destination.getDestID());
      startThreadPools();
      try {
        while (!isShutdown()) {
          if (PLDependencies.getSystemClock() == null) {
            break;
          }
          if (!isLeaseValid()) {
            break;
          }

          boolean shutdownCalled = messageloop();
          if (shutdownCalled) {
            break;
          }
        }
        log.trace("MW.Worker.run: Exiting writer thread");

        // only persist statistics while the database is still up
        if (DatabaseDependencies.getDatabase().isStarted()) {
          updateInstrumentedMessage(instrumentation);
        }
        // Destination plugins are shut down only after the loop has finished submitting and
        // waiting on its last batch.
        _destination.shutdownPlugins();
      } finally {
        // Both updates happen under the lock so isShutdownComplete and oktoshutdown see them
        // together.
        synchronized (_controlLock) {
          _shutdownComplete = true;
          if (_shutdownLatch != null) {
            _shutdownLatch.countDown();
          }
        }
        log.info("MW-" + _destination.getDestID() +
            " shutdown: Shutting down message writer: end");
      }
    }

    /**
     * One polling pass. It returns true only when shutdown is seen after the suspend wait, while
     * errors return false so run decides whether to loop again.
     */
    private boolean messageloop() {

      /**
       * returns true if we should stop - i.e. exit sthe loop. false if we should continue
       */
      try {
        long lastReadTime;
        long crossPrimaryCompleteTime = 0;
        try {
          // Only the first pass releases start; later countDown calls on the spent latch do
          // nothing.
          _startupLatch.countDown();
          // A new latch is made every pass, and run's finally counts down whichever one is current
          // when the worker exits.
          _shutdownLatch = new CountDownLatch(1);

          _profiler.maybeEnterProfiling();

          // Shutdown is checked again after the suspend wait because shutdown's notifyAll also
          // ends that wait.
          waitIfSuspended();
          if (isShutdown()) {
            log.trace("MW-" + _destination.getDestID() + "  Worker.run: Writer is shutting down...exiting loop.");
            return true;
          }

          // Start of the pass; waitUntilNextRead measures the pass duration from this value.
          lastReadTime = systemTimeMillis();

          // Captured before the queries; each message sent in this pass gets it as its query time.
          _beforeQueryTime = PLDependencies.getSystemClock().getDateTime();
          // Primary ids are queried first but sent only after the cross-primary batch is done.
          final List<Long> primaryMessageIds = getPrimaryMessageIds();

          // may be null when a message blocks processing
          final List<Long> crossPrimaryMessageIds = _singleThreadNonSOO ?
              PLDependencies.getMessageFinder().findFirstCrossPrimaryMessage(_destination.getDestID()) :
              getCrossPrimaryMessageIds();

          // A null list sends nothing in this pass, and the worker still waits out the poll
          // interval.
          if (crossPrimaryMessageIds == null) {
            log.trace("MW.Worker.run: blocking message");
          } else {
            if (crossPrimaryMessageIds.size() > 0) {
              sendCrossPrimaryMessages(crossPrimaryMessageIds);
            }

            crossPrimaryCompleteTime = systemTimeMillis();

            // Primary messages go out when there were no cross-primary ids, or outside
            // single-thread mode when the cross-primary query returned fewer ids than the chunk
            // size. With a chunk size of 100, 40 cross-primary ids let the primaries through,
            // while 100 hold them for a later pass.
            if (crossPrimaryMessageIds.size() == 0 ||
                (!_singleThreadNonSOO && crossPrimaryMessageIds.size() < getDestinationConfig().getChunkSize())) {
              sendPrimaryMessages(primaryMessageIds);
            }
          }
          if (log.isDebugEnabled() && crossPrimaryMessageIds != null
              && (crossPrimaryMessageIds.size() > 0 || primaryMessageIds.size() > 0)) {
            // For execution profiling
            long primaryCompleteTime = systemTimeMillis();
            LoggerCategory.MESSAGING_PERF.debug("MW.Worker.run: Destination=" + _destination.getDestID() + " at " +
                lastReadTime + " " +
                crossPrimaryMessageIds.size() + " cross primary in " + (crossPrimaryCompleteTime - lastReadTime) + "ms " +
                primaryMessageIds.size() + " primary in " + (primaryCompleteTime - crossPrimaryCompleteTime) + "ms");
          }
        } finally {
          // Profiling is persisted even when the pass throws.
          tryPersistProfiling();
        }
        // Reached only when the pass completed normally; an exception skips the poll wait and the
        // loop polls again at once.
        waitUntilNextRead(lastReadTime);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and false is returned, so run checks its exit conditions
        // again.
        Thread.currentThread().interrupt();
      } catch (Throwable t) {
        // Any other failure suspends the destination in both directions and is logged; the pass
        // still returns false.
        log.error("MW.Worker.run: Hit unhandled exception, suspending _destination: " + _destination.getName(), t);
        _destination.suspend(MessageProcessingDirection.both);
      }
      return false;
    }

    /**
     * Uses its own bundle; a failure is logged and swallowed so profiling problems never stop
     * message processing.
     */
    private void tryPersistProfiling() {
      try {
        Bundle bundle = new EntityBundleImpl();
        _profiler.maybeExitProfiling(bundle, instrumentation);
        bundle.commit();
      } catch (Throwable t) {
        LoggerCategory.MESSAGING_PERF.error("MW.Worker.run: Destination=" + _destination.getDestID() + " failed to commit profiling data", t);
      }
    }

    /**
     * Reads the sender thread count once per run; a value below 1 is logged and raised to 1, so 0
     * or -3 both give one pooled thread.
     */
    private void startThreadPools() {
      int poolSize = getDestinationConfig().getNumSenderThreads();
      if (poolSize < 1) {
        log.warn("Number of sender threads for _destination with id " + _destination.getDestID() +
            " is less than 1 (" + poolSize + "), defaulting to 1.");
        poolSize = 1;
      } else {
        log.info("MW-startThreadPool-" + _destination.getDestID() +
            " poolSize=" + poolSize +
            (_multiThreadNonSOO ? " multithreading non safe ordered messages" : ""));
      }

      _pooledExecutor = Executors.newFixedThreadPool(
          poolSize,
          new ThreadFactoryBuilder().setThreadFactory(Executors.defaultThreadFactory())
              .setNameFormat("MW-Writer[" + _destination.getDestID() + "]-%d").setDaemon(true).build());
      _orderedExecutor = Executors.newSingleThreadExecutor(
          new ThreadFactoryBuilder().setThreadFactory(Executors.defaultThreadFactory())
              .setNameFormat("MW-Writer-[" + _destination.getDestID() + "]-Ox").setDaemon(true).build()
      );
    }

    /**
     * Adds the Worker's instrumentation record to a new bundle before setting its end time; a
     * failure is only logged, so shutdown continues.
     */
    private void updateInstrumentedMessage(InstrumentedMessage instrumentation) {
      try {

        // update the profiling results
        Bundle bundle = new EntityBundleImpl();
        instrumentation = bundle.add(instrumentation);
        InternalMethods.asInstrumentedMessageInternal(instrumentation).setEndTime(PLDependencies.getSystemClock().getDateTime());
        bundle.commit();
      } catch (Throwable t) {
        log.error("MW-Writer-" + _destination.getDestID() + " Error persisting statistics", t);
      }
    }

    /**
     * Builds and commits a statistics record holding the server id, destination id and start time.
     */
    private InstrumentedMessage createInstrumentedMessage() {
      // create the empty instrument
      Bundle bundle = new EntityBundleImpl();
      InstrumentedMessage instrumentation = new InstrumentedMessage(bundle);
      instrumentation.setServerId(PLDependencies.getEnvironment().getServerId());
      InternalMethods.asInstrumentedMessageInternal(instrumentation).setDestinationID(_destination.getDestID());
      InternalMethods.asInstrumentedMessageInternal(instrumentation).setStartTime(PLDependencies.getSystemClock().getDateTime());
      bundle.commit();
      return instrumentation;
    }


    private void sendPrimaryMessages(List<Long> primaryMessageIds) {
      // Primary messages always use the pooled executor, so several may be in flight at once.
      sendMessagesAndWaitUntilDone(_pooledExecutor, primaryMessageIds);
    }

    private void sendCrossPrimaryMessages(List<Long> crossPrimaryMessageIds) {
      int numMessages = crossPrimaryMessageIds.size();
      if (numMessages > 0) {
        // Routing depends only on _multiThreadNonSOO: the pool when it is set, otherwise the
        // single ordered thread.
        sendMessagesAndWaitUntilDone(_multiThreadNonSOO ? _pooledExecutor : _orderedExecutor, crossPrimaryMessageIds);
      }
    }

    /**
     * Submits ids in order and then waits for each future in the same order. Submission stops at
     * the first shutdown, suspend or lease loss, leaving the rest for a later poll. Futures stay
     * index-aligned with messageIds because submission breaks rather than skipping.
     */
    private void sendMessagesAndWaitUntilDone(final ExecutorService executor, final List<Long> messageIds) {
      if (messageIds.isEmpty()) {
        return;
      }

      // one future per submitted message id, in the same order as messageIds
      final List<Future<?>> futures = new ArrayList<Future<?>>(messageIds.size());
      if (log.isDebugEnabled()) {
        log.debug("MW-" + _destination.getDestID() + " doing " + messageIds.size() + " messages " +
            (executor == _pooledExecutor ? "multithreaded" : "singlethreaded"));
      }
      for (Long messageId : messageIds) {
        // stop submitting once the writer is shutting down, suspended or has lost its lease
        if (isShutdown() || isSuspended() || !isLeaseValid()) {
          break;
        }
        // One task per message id, built by MessageSenderRunnable.factory with this writer.
        futures.add(executor.submit(MessageSenderRunnable.factory(MessageWriter.this, messageId)));
        // Incremented per submission and decremented per waited future, so the count returns to
        // its earlier value when the batch ends.
        _currentBatchSize++;
      }
      // wait for the threads to complete
      for (int i = 0; i < futures.size(); i++) {
        Future<?> future = futures.get(i);

        // either terminate or go ahead stop.
        if (isShutdown() || !isLeaseValid()) {
          log.trace("MW-" + _destination.getDestID() + "  Cancelling message id: " + messageIds.get(i));
          future.cancel(true);
        }

        // Cancelled futures are skipped because reading them would throw CancellationException
        // instead of ExecutionException.
        if (!future.isCancelled()) {
          // Attempt to read the value to see if we got an exception
          try {
            // Waits regardless of interrupts; a task's exception is logged and not rethrown, so
            // one failed message does not stop the rest of the batch.
            Uninterruptibles.getUninterruptibly(future);
          } catch (ExecutionException e) {
            log.error("MW.MessageSenderRunnable.run: error: " + e.getMessage(), e);
          }
        }
        _currentBatchSize--;
      }
    }


    /**
     * Bypasses the global bean cache so each pass sees current statuses; the chunk size sets both
     * the fetch size and the maximum number of ids returned.
     */
    private List<Long> getCrossPrimaryMessageIds() {
      try (ProfilerFrame ignored = Profiler.push(ProfilerTag.MESSAGING_GET_CROSSPRIMARY)) {
        IQueryBeanResult crossPrimaryQP =
            PLDependencies.getMessageFinder().findPendingCrossPrimaryMessages(_destination.getDestID());
        crossPrimaryQP.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
        // reset the chunk size to what the user wants
        InternalMethods.asIQueryResultInternal(crossPrimaryQP).setChunkingProcessor(new ResultSetChunkingProcessor(getDestinationConfig().getChunkSize()));
        return convertQPToList(crossPrimaryQP, getDestinationConfig().getChunkSize());
      }
    }

    /**
     * Same fetch pattern as the cross-primary query, applied to pending primary messages.
     */
    private List<Long> getPrimaryMessageIds() {
      try (ProfilerFrame ignored = Profiler.push(ProfilerTag.MESSAGING_GET_PRIMARY)) {
        IQueryBeanResult primaryQP =
            PLDependencies.getMessageFinder().findPendingPrimaryMessages(_destination.getDestID());
        primaryQP.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
        // reset the chunk size to what the user wants
        InternalMethods.asIQueryResultInternal(primaryQP).setChunkingProcessor(new ResultSetChunkingProcessor(getDestinationConfig().getChunkSize()));
        return convertQPToList(primaryQP, getDestinationConfig().getChunkSize());
      }
    }

    /**
     * Takes at most max keys from the query. The pre-decrement admits exactly max ids: with max 3
     * and five rows, max goes 2, 1, 0 and three ids are taken. A max of 0 or less returns an empty
     * list.
     */
    private List<Long> convertQPToList(IQueryBeanResult primaryQP, int max) {
      ImmutableList.Builder<Long> messageIds = new ImmutableList.Builder();

      // take at most max message ids
      Iterator qpIter = primaryQP.keyIterator();
      while (--max >= 0 && qpIter.hasNext()) {
        Key messageKey = (Key) qpIter.next();
        messageIds.add(messageKey.getValue());
      }
      return messageIds.build();
    }


    /**
     * Sleeps only for the rest of the poll interval. With a 1000 ms interval, a 300 ms pass waits
     * up to 700 ms and a 1200 ms pass does not wait. Any notifyAll ends the wait early.
     */
    private void waitUntilNextRead(long lastReadTime) throws InterruptedException {
      final long elapsed = systemTimeMillis() - lastReadTime;
      final long pollInterval = getDestinationConfig().getPollInterval();
      if (elapsed < pollInterval) {
        synchronized (_controlLock) {
          // The flags are checked under the same lock that suspend, resume and shutdown use, so a
          // change made before the wait is not missed.
          if (!_suspended && !_shutdown) {  // protect against entering the wait with a state change that would free the worker
            try {
              log.trace("MW.Worker.run: Entering wait for next read: " + (pollInterval - elapsed) + " millis.");
              _controlLock.wait(pollInterval - elapsed);
            } catch (InterruptedException e) {
              log.trace("MW.Worker.run: Interrupted while waiting for next read.");
              // Rethrown so messageloop restores the interrupt flag and returns.
              throw e;
            }
          }
        }
        log.trace("MW.Worker.run: Done waiting for next read.");
      }
    }

    private long systemTimeMillis() {
      // Goes through the internal system clock view for both pass timing and poll pacing.
      return InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    }

    /**
     * Waits once rather than in a loop: any notifyAll ends it, and the pass then goes on to query,
     * while the batch loop still declines to submit while suspended.
     */
    private void waitIfSuspended() {
      synchronized (_controlLock) {
        // Wait until resumed
        if (!_shutdown &&
            _suspended) {
          try {
            log.debug("MW.Worker.run: Entering wait while suspended.");
            log.info("MW.Worker.run: Destination suspended: {}", _destination);
            _controlLock.wait();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
    }

    /**
     * Pools are null until run has started, hence the checks; tasks already running continue.
     */
    void shutdown() {
      if (_orderedExecutor != null) {
        _orderedExecutor.shutdown();
      }
      if (_pooledExecutor != null) {
        _pooledExecutor.shutdown();
      }
    }

    /**
     * Reports true when either pool was never created, so a worker that never ran counts as
     * terminated.
     */
    boolean isTerminated() {
      if (_orderedExecutor == null || _pooledExecutor == null) {
        return true;
      }
      return _orderedExecutor.isTerminated() && _pooledExecutor.isTerminated();
    }

    @Override
    public String toString() {
      // Includes the destination's current in-flight message ids.
      final StringBuilder sb = new StringBuilder();
      sb.append("MessageWriter.Worker{");
      sb.append("destinationID=").append(_destination.getDestID());
      sb.append(" destinationName=").append(_destination.getName());
      sb.append(" inflightMsgs").append(_destination._inflightMsgs).append(" ");
      sb.append('}');
      return sb.toString();
    }
  }


  /**
   * Hands before-send output to the send phase; both fields stay null when before-send skipped the
   * message.
   */
  static class BeforeSendResults {
    String transformedPayload = null;
    Integer status = null;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("MessageWriter{");
    sb.append("destinationID=").append(_destination.getDestID());
    sb.append(" destinationName=").append(_destination.getName());
    sb.append('}');
    return sb.toString();
  }

  /**
   * Read-only view of the single-thread setting fixed at construction.
   */
  public boolean is_singleThreadNonSOO() {
    return _singleThreadNonSOO;
  }

}
