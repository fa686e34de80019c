/*
 * Runs a Guava service whose lifecycle and lease work are both driven by one queue of LeaseEvent
 * items, consumed by a single daemon executor thread. doStart clears the queue, starts the loop
 * and queues STARTING. STARTING runs doStarting and queues STARTED, which calls notifyStarted.
 * doStop queues STOPPING, which leads through SHUTDOWN to TERMINATE, where the lease manager is
 * shut down and notifyStopped ends the loop. Subclasses supply the lease manager, the environment,
 * the service name and the lease-specific handlers, while a daemon Timer re-queues delayed events.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEvent.LeaseChangeType;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.pl.logging.LoggerCategory;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;

public abstract class LeaseEventProcessor
  extends AbstractService {

  private static final Logger log = LoggerCategory.MESSAGING_LEASE_EVENT;

  /**
   * Shared by every producer (callers, the timer thread, the handlers themselves) and the single
   * loop thread. It has no capacity bound, so putUninterruptibly does not block in practice.
   */
  protected final BlockingQueue<LeaseEvent> _eventQ = new LinkedBlockingQueue<>();

  /**
   * Creates the executor lazily on the first exec() call, so the subclass-provided serviceName()
   * and serverId() are not called from this class's constructor.
   */
  private final LocklessLazyVar<ExecutorService> _exec = new LocklessLazyVar<ExecutorService>() {

    @Override
    protected ExecutorService init() {
      return createExec();
    }

  };

  protected final Supplier<PlannedShutdownState> _shutdownState;

  /**
   * Together with _defaultWaitUnit, tryWaitTermination waits up to 180 seconds.
   */
  private final long _defaultWait = 180;

  private final TimeUnit _defaultWaitUnit = TimeUnit.SECONDS;

  private final long _waitTime;

  private final TimeUnit _waitUnit;

  /**
   * The poll timeout is in milliseconds: 10,000 ms, so the loop rechecks the service state at
   * least every 10 seconds even when no events arrive.
   */
  private final long _poll = 10 * 1000;

  /**
   * Daemon timer named after the concrete subclass; doStop cancels it, after which
   * scheduleFutureEvent's schedule call fails.
   */
  private final Timer _timer = new Timer(getClass().getSimpleName(), true);

  protected LeaseEventProcessor(final Supplier<PlannedShutdownState> shutdownStateSupplier) {
    super();

    _shutdownState = shutdownStateSupplier;
    _waitTime = _defaultWait;
    _waitUnit = _defaultWaitUnit;
  }

  @VisibleForTesting
  protected abstract LeaseMgr leasemgr();


  @VisibleForTesting
  protected abstract GWEnvironment env();


  @VisibleForTesting
  protected String serverId() {
    return env().getServerId();
  }

  protected abstract String serviceName();


  private ExecutorService exec() {
    return _exec.get();
  }

  /**
   * One thread means events are handled strictly one at a time in queue order; threads are named
   * as "serviceName[serverId]".
   */
  private ExecutorService createExec() {
    return Executors.newSingleThreadExecutor(
      (new ThreadFactoryBuilder()).setThreadFactory(Executors.defaultThreadFactory())
        .setNameFormat(serviceName() + "[" + serverId() + "]")
        .setDaemon(true)
        .build());
  }


  @Override
  protected void doStart() {
    // Skips starting when the executor was already shut down, because execute would then reject
    // the loop task.
    if (state().compareTo(State.STARTING) >= 0 && !exec().isShutdown()) {
      clearQ();
      exec().execute(LeaseEventProcessor.this::loop);
      // Calls queueEventInternal directly, bypassing the state filter in queueEvent.
      queueEventInternal(LeaseEvent
        .createChangeEvent()
        .withOwner(serverId())
        .withType(LeaseChangeType.STARTING)
        .build());
    }
  }

  @Override
  protected void doStop() {
    // Discards pending events so that STOPPING is handled next; shutdown() below only refuses new
    // tasks and leaves the running loop alive until TERMINATED.
    clearQ();
    queueEventInternal(LeaseEvent
      .createChangeEvent()
      .withOwner(serverId())
      .withType(LeaseChangeType.STOPPING)
      .build());
    exec().shutdown();
    // Cancelling the timer drops any future events still scheduled.
    _timer.cancel();
  }


  /**
   * Waits for the executor first; only if the service is TERMINATED yet the executor is still
   * neither shut down nor terminated does it interrupt it with shutdownNow.
   */
  public void checkTerminated() {
    tryWaitTermination();
    if (state() == State.TERMINATED && !exec().isShutdown() && !exec().isTerminated()) {
      forcefullyShutdownNow();
    }
  }

  protected void forcefullyShutdownNow() {
    log.warn("Forcefully shutting destinations on server: [{}]", serverId());
    List<Runnable> tasks = exec().shutdownNow();
    log.warn("{} forcefully shutdown", tasks);
  }

  protected void tryWaitTermination() {
    if (!exec().isTerminated()) {
      try {
        final boolean isTerminated = exec().awaitTermination(_waitTime, _waitUnit);
        if (!isTerminated) {
          log.error("Executor not terminated: {}", exec());
        }
      } catch (InterruptedException ie) {
        //restore the interrupt flag
        Thread.currentThread().interrupt();
      }
    }
  }

  protected abstract void doStarting();

  protected abstract void doStopping();

  protected void doShutdown() {
    exec().shutdown();
  }

  protected abstract boolean isPlannedShutdownComplete();

  protected abstract void processScheduledShutdown();

  protected void processRecovery() {
  }

  protected abstract void processAvailable(final LeaseEvent event);

  protected void processAvailableForSelection(final LeaseEvent event) {
    log.debug("processAvailableForSelection: {}", event);
    // NEW, STARTING and RUNNING pass, since they are ordered before STOPPING. Each selected lease
    // is re-queued as an AVAILABLE event owned by that lease's owner.
    if (state().compareTo(State.RUNNING) <= 0) {
      final List<LeaseInfo> selected = leasemgr().getLoadBalancingManager().selectLeasesToAcquireNow(event.leaseList());
      for (LeaseInfo lease : selected) {
        queueEvent(LeaseEvent.
          createChangeEvent().
          withOwner(lease.getOwner()).
          withType(LeaseChangeType.AVAILABLE).
          withLeaseInfo(lease).
          build());
      }
    } else {
      log.info("Server stopping, not processing: {}", event);
    }
  }

  protected abstract void processExpire(final LeaseEvent event);

  protected abstract void processTransfer(final LeaseEvent event);

  protected void processStarting(final LeaseEvent event) {
    // Acts only while STARTING, so a repeated STARTING event after startup does nothing.
    if (state().compareTo(State.STARTING) == 0) {
      doStarting();
      queueEvent(LeaseEvent.
        createChangeEvent().
        withOwner(event.owner()).
        withType(LeaseChangeType.STARTED).
        build());
    }
  }

  protected void processStarted(final LeaseEvent event) {
    // Moves the service from STARTING to RUNNING.
    notifyStarted();
  }

  protected void processStopping(final LeaseEvent event) {
    if (state().compareTo(State.STOPPING) == 0) {
      doStopping();
      queueEvent(LeaseEvent.
        createChangeEvent().
        withOwner(event.owner()).
        withType(LeaseChangeType.SHUTDOWN).
        build());
    }
  }

  protected void processShutdown(final LeaseEvent event) {
    log.info("processShutdown: {}", event);
    if (state().compareTo(State.STOPPING) == 0) {
      doShutdown();
      queueEvent(LeaseEvent.
        createChangeEvent().
        withOwner(event.owner()).
        withType(LeaseChangeType.TERMINATE).
        build());
    }
  }

  protected void processTerminate(final LeaseEvent event) {
    // notifyStopped makes the state TERMINATED, which the loop sees on its next iteration before
    // it exits.
    leasemgr().shutdown();
    notifyStopped();
    log.info("Shutdown complete for lease event processor on server [{}]", serverId());
  }

  protected void processPrepareForPlannedShutdown(final LeaseEvent event) {
    log.debug("processPrepareForPlannedShutdown: {}", event);
    processScheduledShutdown();
    // Readiness is signalled only when the subclass reports the planned shutdown complete;
    // otherwise only a warning is logged.
    if (isPlannedShutdownComplete()) {
      _shutdownState.get().notifyReadyForShutdown();
    } else {
      log.warn("Unable to complete planned shutdown");
    }
  }

  protected void processBarrier(final LeaseEvent event) {
    log.debug("processBarrier: {}", event);
    // Because events are handled in order, the release happens only after every event queued
    // before this barrier has been processed.
    event.release();
  }

  protected void processRecover(final LeaseEvent event) {
    log.debug("processRecover: {}", event);
    processRecovery();
  }

  protected Date nMinutesInTheFuture(final long n) {
    // For example, n = 5 gives now plus 300,000 ms.
    return new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(n, TimeUnit.MINUTES));

  }

  protected void scheduleFutureEvent(final Date time, final LeaseEvent event) {
    try {
      // The task runs on the timer thread and goes through queueEvent, so the state filter is
      // applied when it fires, not when it is scheduled.
      _timer.schedule(new TimerTask() {

        @Override
        public void run() {
          queueEvent(event);
        }

      }, time);
    } catch (IllegalStateException ise) {
      // Raised when the timer was already cancelled by doStop; the event is then dropped.
      log.debug(ise.getMessage(), ise);
    }
  }

  protected void processEvent(final LeaseEvent event) {
    switch (event.type()) {
      case AVAILABLE:
        processAvailable(event);
        break;
      case AVAILABLE_FOR_SELECTION:
        processAvailableForSelection(event);
        break;
      case TRANSFER:
        processTransfer(event);
        break;
      case EXPIRE:
        processExpire(event);
        break;
      case STARTING:
        processStarting(event);
        break;
      case STARTED:
        processStarted(event);
        break;
      case STOPPING:
        processStopping(event);
        break;
      case SHUTDOWN:
        processShutdown(event);
        break;
      case TERMINATE:
        processTerminate(event);
        break;
      case BARRIER:
        processBarrier(event);
        break;
      case PREPARE_FOR_PLANNED_SHUTDOWN:
        processPrepareForPlannedShutdown(event);
        break;
      case RECOVER:
        processRecover(event);
        break;
      default:
        log.warn("Received unknown: {}", event);
        break;
    }
  }

  private void loop() {
    log.info("Starting event loop");
    try {
      for (; ; ) {
        // Reads the state once per iteration, so the filters below use one consistent value.
        final State state = state();
        if (state == State.TERMINATED) {
          break;
        }

        final LeaseEvent event = pop();
        // A null event means the poll timed out or was interrupted; looping back rechecks for
        // TERMINATED.
        if (event == null) {
          continue;
        }

        try {
          // The planned-shutdown filter is applied first and takes precedence over the stopping
          // filter.
          if (_shutdownState.get().isPlannedShutdownScheduled() && !event.type().isAllowedIfPlannedShutdownScheduled()) {
            log.info("Planned shutdown scheduled, ignoring: {}", event);
          } else {
            // Once STOPPING or later, only LeaseChangeType values declared at or after STOPPING
            // are dispatched; earlier lease work is dropped.
            if (state.compareTo(State.STOPPING) >= 0) {
              final LeaseChangeType eventType = event.type();
              if (eventType.compareTo(LeaseChangeType.STOPPING) >= 0) {
                processEvent(event);
              } else {
                log.info("Server stopping, ignoring: {}", event);
              }
            } else {
              processEvent(event);
            }
          }
        } catch (final Exception e) {
          // A failing handler costs only its own event; the loop continues with the next one.
          log.error("Error processing:" + event, e);
        }
      }
    } finally {
      log.info("Event loop stopped");
    }
  }

  protected LeaseEvent pop() {
    try {
      // An interrupt is turned into a null result, so it never ends the loop by itself.
      return _eventQ.poll(_poll, TimeUnit.MILLISECONDS);
    } catch (final InterruptedException e) {
      return null;
    }
  }

  public void queueEvent(final LeaseEvent event) {
    log.trace("queueEvent: {}@{}@Q{}", new Object[]{event, event.uuid(), _eventQ.hashCode()});
    if (log.isTraceEnabled()) {
      log.trace("callStack", new Exception());
    }
    final State state = state();
    // Accepts events only in STARTING, RUNNING or STOPPING; in NEW, TERMINATED or FAILED they are
    // logged and dropped.
    if ((state == State.STARTING || state == State.RUNNING || state == State.STOPPING)) {
      queueEventInternal(event);
    } else {
      log.debug("Rejected event: {}@Q{}", event, _eventQ.hashCode());
    }
  }

  protected void queueEventInternal(final LeaseEvent destEvent) {
    Uninterruptibles.putUninterruptibly(_eventQ, destEvent);
  }

  protected void clearQ() {
    final List<LeaseEvent> unprocessed = new LinkedList<>();
    // drainTo empties the queue at once, and the removed events are only logged at debug level.
    _eventQ.drainTo(unprocessed);
    if (log.isDebugEnabled()) {
      if (unprocessed.size() > 0) {
        log.debug("Shutdown request received, not processing events:");
      }
      for (LeaseEvent event : unprocessed) {
        log.debug("\t {}@{}", event, _eventQ.hashCode());
      }
    }
  }

}
