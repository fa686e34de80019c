package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestinationStateController;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.lease.LeaseId;

import gw.api.messaging.MessageProcessingDirection;
import gw.pl.logging.LoggerCategory;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Message processing node.  Polls for the messages of a destination and
 * processes those that are sharded to this node.
 */
public class PreprocessorNode extends AbstractService {

  private final static Logger log = LoggerCategory.MESSAGING_PREPROCESSOR_NODE;

  /**
   * Capacity of both the message queue and the task queue. It must be at least 1, or
   * ArrayBlockingQueue throws IllegalArgumentException.
   */
  private final int _qmax;

  /**
   * Upper bound for each awaitTermination attempt during shutdown.
   */
  private final long _defaultWait = 180;
  private final TimeUnit _defaultWaitUnit = TimeUnit.SECONDS;
  private final long _waitTime;
  private final TimeUnit _waitUnit;

  private final PreprocessorContext _ctx;
  private final IMessageProcessor _processor;
  /**
   * Random per instance, so two nodes built for the same lease are never equal.
   */
  private final UUID _uuid = UUID.randomUUID();

  private final int _poll;
  private final int _nodeId;
  private final int _nodes;
  private final int _threads;
  private final int _destId;
  private final LeaseId _leaseId;
  private final PreprocessorLeaseSpec _leasespec;

  private final PreprocessorMBean _statistics;
  /**
   * Per-node tallies fed by the shared MBean's notifications. They are zeroed on every start.
   */
  private final AtomicLong _cacheHits = new AtomicLong(0);
  private final AtomicLong _cacheMisses = new AtomicLong(0);

  private final PreprocessorMBean.CacheListener _cacheListener = new PreprocessorMBean.CacheListener() {
    @Override
    public void cacheHit() {
      _cacheHits.incrementAndGet();
    }

    @Override
    public void cacheMiss() {
      _cacheMisses.incrementAndGet();
    }
    
    @Override
    public void reset() {
      _cacheHits.set(0L);
      _cacheMisses.set(0L);
    }
  };

  private ListeningExecutorService _scheduler;
  private ListeningExecutorService _exec;
  private final BlockingQueue<Long> _msgQ;
  private final BlockingQueue<ListenableFuture> _tasks;
  private final Sharder _sharder;


  public static PreprocessorNode createPreprocessor(PreprocessorContext ctx,IMessageProcessor processor ) {
    return new PreprocessorNode(ctx, processor);
  }

  PreprocessorNode(PreprocessorContext ctx, IMessageProcessor processor) {
    _waitTime = _defaultWait;
    _waitUnit = _defaultWaitUnit;

    _ctx = ctx;
    _processor = processor;
    // The sharding strategy is fixed here, once per node.
    _sharder = new Sharder(_ctx.nodes());
    _qmax = _ctx.messagequerylimit();
    // Fair ordering. The capacity caps how many ids one query can queue.
    _msgQ = new ArrayBlockingQueue<Long>(_qmax, true);
    // addTask blocks while this queue is full.
    _tasks = new ArrayBlockingQueue<ListenableFuture>(_qmax);

    _poll = _ctx.poll();
    _nodeId = _ctx.nodeid();
    _nodes = _ctx.nodes();
    _threads = _ctx.threads();
    _destId = _ctx.destid();
    _leaseId = _ctx.leaseid();
    _leasespec = _ctx.leasespec();

    _statistics = _ctx.statistics();
  }

  public PreprocessorLeaseSpec leasespec() {
    return _leasespec;
  }
  
  public LeaseId leaseid() { return _leaseId; }
  protected String serviceName() {
    return "PreprocessorNode[" + _destId + "]-" + _destId;
  }

  public boolean isSuspended() {
    return isSuspended(leasespec());
  }

  static boolean isSuspended(PreprocessorLeaseSpec leaseSpec) {
    return isSuspended(leaseSpec.getDestId());
  }
  
  /**
   * A destination counts as suspended only when a persisted state exists and its expected suspend
   * direction is outbound or both. No state means not suspended.
   */
  public static boolean isSuspended(int destId) {
    MessageDestinationStateController.DestinationState persistentState = MessageDestinationStateController.getInstance().getState(destId);
    if (persistentState != null) {
      if (appliesToOutbound(persistentState.getExpectedSuspendDirection())) {
        return true;
      }
    }
    return false;
  }

  private static boolean appliesToOutbound(MessageProcessingDirection direction) {
    return direction == MessageProcessingDirection.outbound || direction == MessageProcessingDirection.both;
  }

  @Override
  protected void doStart() {

    // A suspended destination makes doStart throw, so the service fails instead of running.
    if (!isSuspended()) {
      log.info( "Starting preprocessor node[{}] for destination [{}]", _nodeId, _destId);

      _scheduler = createSingleThread("PreprocessorNode[" + _destId + "][" + _nodeId + "]");
      _exec = createThreadPool(_threads, "Preprocessor[" + _destId + "][" + _nodeId + "]-%d");

      // Counters are zeroed after registering, so each start begins from zero.
      _statistics.addCacheListener(_cacheListener);
      _cacheListener.reset();
      // Runs on stopping, terminated and failed, and doStop calls cleanup as well. It must
      // therefore tolerate repeated calls.
      addLifecycleListener(() -> cleanup());
      // notifyStarted happens inside loop, so the service reaches RUNNING only once the scheduler
      // thread begins.
      _scheduler.submit(() -> loop());
      return;
    }

    log.warn("Message Destination {} is suspended, not starting node {}", leasespec().getDestId(), leasespec().getDisplayName());
    throw new PreprocessorUnavailableException("Unable to start messaging processing node for suspended destination: " + leasespec().getDestId());
  }

  @Override
  protected void doStop() {
    // This does not call notifyStopped. The loop thread sees isRunning() turn false, waits for the
    // pool, and completes the transition itself.
    cleanup();
    _statistics.removeCacheListener(_cacheListener);
    log.info("Stopping preprocessor node [{}] for destination [{}]", _nodeId, _destId);
  }

  private void cleanup() {
    if (_scheduler != null) { _scheduler.shutdown(); }
    if (_exec != null) { _exec.shutdown(); }
    cancelIncompleteTasks();
  }

  private ListeningExecutorService createSingleThread(String name) {
    // Daemon threads, so a node never keeps the JVM alive.
    return MoreExecutors
      .listeningDecorator(Executors.newSingleThreadExecutor(
          new ThreadFactoryBuilder()
            .setThreadFactory(Executors.defaultThreadFactory())
            .setNameFormat(name)
            .setDaemon(true)
            .build()));
  }

  private ListeningExecutorService createThreadPool(int size, String name) {
    return MoreExecutors
      .listeningDecorator(Executors.newFixedThreadPool(size,
          new ThreadFactoryBuilder()
            .setThreadFactory(Executors.defaultThreadFactory())
            .setNameFormat(name)
            .setDaemon(true)
            .build()));
  }

  private void addLifecycleListener(Runnable listener) {
    // The direct executor runs cleanup on the thread that makes the state change.
    addListener(new Service.Listener() {
      public void stopping(final Service.State from) { listener.run(); }
      public void terminated(final Service.State from) { listener.run(); }
      public void failed(final Service.State from, final Throwable failure) { listener.run(); }
    }, MoreExecutors.directExecutor());
  }

  /**
   * This is the main loop for processing messages
   */
  private void loop() {

    notifyStarted();
    log.info( "{} started", this );

    try {

      // A destination not running on this node gets its message request resumed here and suspended
      // again on exit.
      if(!isDestinationOnThisNode()) {
        _ctx.messagerequest().resume();
      }

      // Each cycle drains the queue into tasks, waits, then queries again. It sleeps for the poll
      // interval only when the query queued nothing.
      while ( isRunning() ) {
        scheduleMessages();
        waitForTasksToComplete();
        if (!addMessagesToQueue()) {
          throttle();
        }
      }

      checkTerminated();
      // Suspend the Message Destination if it is not running on this node.
      if(!isDestinationOnThisNode()) {
        _ctx.messagerequest().suspend();
      }
      // Check if state is failed, propagate failure without setting state to stopped.
      if ( state().equals( Service.State.FAILED ) ) {
        return;
      }

      notifyStopped();

    } catch ( Throwable t ) {
      // no stack trace for an unavailable preprocessor
      if (!(t instanceof PreprocessorUnavailableException)) {
        log.error("FATAL: ", t);
      }

      notifyFailed( t );
      return;

    } finally {
      log.info( "Stopped preprocessor node [{}] for destination [{}]", _nodeId, _destId);
    }
  }

  private boolean isDestinationOnThisNode() {
    return InternalMethods.asDestinationManagerInternal(PLDependencies.getDestinationManager()).getRunningDestinationIds().contains(_ctx.destid());
  }

  private void throttle() {
    // Every sleep counts as a polling cycle, including the sleeps spent waiting for tasks.
    _ctx.statistics().pollingCycle(); // count polling cycles
    Uninterruptibles.sleepUninterruptibly(_poll, TimeUnit.MILLISECONDS);
  }

  /**
   * Invoked each loop cycle to schedule messages.  If there are no messages then waits for the next cycle.
   */
  private void scheduleMessages() {
    // A null from pop (timeout, interrupt or not running) is skipped.
    while ( !_msgQ.isEmpty() && isRunning() ) {
      Long msgId = pop();
      if ( msgId != null ) {
        addTask(scheduleTask(msgId));
      }
    }
  }

  /**
   * Schedules message processing task on a different thread - Returns null if processing has been shutdown
   *
   * @param msgId Message id of the message to be processed
   * @return listenable future encapsulating message processing task
   */
  private ListenableFuture scheduleTask(final Long msgId) {
    // Returns null once the pool is shut down. addTask ignores null, so the id is not processed
    // this cycle.
    if ( !_exec.isShutdown() && !_exec.isTerminated() ) {
      try {
        return _exec.submit(() -> {
          // Rechecked because a queued task may start after the node has stopped.
          if (isRunning()) {
            if (!processMessage(msgId)) {
              processError(msgId);
            }
          }
        });
      } catch (RejectedExecutionException e) {
        // executor is shutting down, nothing is scheduled
      }

    }
    return null;
  }

  /**
   * Waits for the current set of tasks to complete.  Will poll duration of
   * sleep if still waiting after check to avoid busy waiting.
   */
  private void waitForTasksToComplete() {
    // Waits until no task is outstanding. While any remain, it sleeps for the poll
    // interval repeatedly until none remains.
    while ( _tasks.size() > 0) {
      throttle();
    }
  }

  /**
   * Processes a message and returns true for success and false on error
   *
   * @param msgId Message id for the message to process
   * @return true if processing succeeded otherwise false is returned
   */
  private boolean processMessage(long msgId) {
    boolean success = false;
    if ( isRunning() ) {
      try {
        // The processed counter rises whenever process returns, even with false. An Error fails
        // the service and is rethrown. Any other throwable counts as a failure and leads to
        // processError.
        success = _processor.process(msgId);
        _ctx.statistics().processMessage();
      } catch (Error e) {
        log.error("FATAL:", e);
        notifyFailed(e);
        throw e;
      } catch (Throwable t) {
        log.error("process", t);
        success = false;
      }
    }
    return success;
  }


  /**
   * Processes a message that failed during processing
   *
   * @param msgId Message id of the message with error to process
   */
  private void processError(long msgId) {
    try {
      // A failing error handler is only logged. The error counter rises either way.
      _processor.error(msgId);
    } catch (Throwable t) {
      log.error("error", t);
    } finally {
      _statistics.processMessageError();
    }
  }

  /**
   * Retrieves list of message ids to process, or an empty list if an error occurs.
   *
   * @param destId message destination id
   * @return list of message ids for message requests to process
   */
  private List<Long> retrieveMessages(int destId) {
    if ( isRunning() ) {
      try {
        // Counted only on success. A failed query counts an error and returns an empty list, so
        // the loop throttles. An Error is rethrown.
        List<Long> msgs = _processor.messages(destId);
        _statistics.queryMessage();
        return msgs;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        _statistics.queryMessageError();
        log.error("messages", t);
      }
    }
    return Collections.emptyList();
  }

  /**
   * Add messages to the queue if this node should process the message.
   *
   * @return true if one or more messages were added otherwise false is returned
   */
  private boolean addMessagesToQueue() {
    boolean addedMsgs = false;
    // A new query runs only when the queue is empty. Ids sharded to other nodes are skipped. Once
    // the queue is full, the remaining ids are dropped for this cycle.
    if ( _msgQ.isEmpty() ) {
      List<Long> msgs = retrieveMessages(_destId);
      if ( !msgs.isEmpty() ) {
        for ( Long msgId : msgs ) {
          if ( shard(msgId, _nodeId, _nodes) ) {
            if ( !_msgQ.offer(msgId) ) {
              break;
            }
            addedMsgs = true;
          }
        }
      }
    }
    return addedMsgs;
  }

  /**
   * Determines if a message should be processed by this node based on message id and number of message nodes
   *
   * @param msgId  The message id of the message to shard
   * @param nodeId Id of this node
   * @param nodes  Number of nodes of this destination
   * @return True if the message should be processed otherwise false is returned.
   */
  private boolean shard(long msgId, int nodeId, int nodes) {
    boolean accepted = _sharder.shard(msgId, nodeId, nodes);
    if (accepted)
      log.debug("shard( msgId: [{}] ) => nodeid: [{}]", msgId, nodeId);
    return accepted;
  }


  /**
   * Retrieves a message for processing as long as the service is running.
   *
   * @return type long for the message id to process
   */
  private Long pop() {
    if ( isRunning() ) {
      try {
        // Waits up to the poll interval. An interrupt yields null, the same as a timeout.
        return _msgQ.poll(_poll, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Adds a future to the tasks queue and associates a listener to remove it when the task is complete.
   *
   * @param task Listenablefuture for the task to be added
   */
  private void addTask(ListenableFuture task) {
    if ( task != null ) {
      // Blocks until space is free. The listener removes the future on completion, cancellation or
      // failure, and runs at once if the future is already done.
      Uninterruptibles.putUninterruptibly(_tasks, task);
      task.addListener(() -> _tasks.remove(task), MoreExecutors.directExecutor());
    }
  }

  /**
   * Cancels incomplete tasks.
   */
  private void cancelIncompleteTasks() {
    // The ArrayBlockingQueue iterator is weakly consistent, so removing during the loop is
    // allowed. cancel(true) interrupts running tasks. A task that already finished returns false
    // and is removed by its own listener.
    for ( ListenableFuture task : _tasks ) {
      boolean cancelled = task.cancel(true);
      if ( cancelled ) {
        _tasks.remove(task);
      }
    }
  }

  /**
   * Try to complete shutdown by terminating services.
   */
  protected void checkTerminated() {
    // Repeats until the pool terminates. Each failed wait lasts up to 180 seconds and is logged.
    while ( !tryWaitTermination() ) {
      log.error("Unable to shutdown: {}", toString());
    }
  }

  /**
   * Tries to cleanly shutdown the message processing service.
   *
   * @return true if the shutdown was successful otherwise false is returned
   */
  protected boolean tryWaitTermination() {
    if ( _exec != null ) {
      if ( !_exec.isTerminated() ) {
        try {
          return _exec.awaitTermination(_waitTime, _waitUnit);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      return _exec.isTerminated();
    }
    // A node that never started has no pool and counts as terminated.
    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses the lease id and the per-instance uuid.
    if ( this == o ) { return true; }
    if ( !(o instanceof PreprocessorNode) ) { return false; }
    PreprocessorNode that = ((PreprocessorNode) o);
    return Objects.equal(_leaseId, that._leaseId)
        && Objects.equal(_uuid, that._uuid);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_leaseId, _uuid);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .omitNullValues()
      .add("destId", _destId)
      .add("nodeId", _nodeId)
      .add("lease", _leaseId.getId())
      .add("uuid", _uuid)
      .toString();
  }

}
