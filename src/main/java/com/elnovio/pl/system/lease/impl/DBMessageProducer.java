/*
 * Polls the lease manager on a background executor and passes available leases, expiration
 * requests and transfer requests to registered listeners, and reacts to cluster messages of a
 * configured type. Cluster registration and polling begin when the first listener registers and
 * end when the last one unregisters, with both transitions made under the lock on the listener
 * list. Targeted and broadcast messages only queue work on the same executor that runs polling.
 * Outgoing messages are built reflectively from an action, and failures in background work are
 * reported to listeners instead of being thrown.
 */
package com.elnovio.pl.system.lease.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgrConfig;
import com.elnovio.pl.system.lease.LeaseMgrInternal;
import com.elnovio.pl.system.lease.LeaseMgrListener;
import com.elnovio.pl.system.lease.LeaseMgrMessage;
import com.elnovio.pl.system.lease.LeaseUtil;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Background task that polls the lease manager and notifies the listeners of leases available
 * for assignment and of expiration and transfer requests.  Also receives messages from other servers
 * and forwards them to its own listeners.
 *
 */
public class DBMessageProducer<M extends LeaseMgrMessage> implements ClusterMessageHandler, ClusterMessageListener {

  private final LeaseMgrInternal _leaseMgr;
  /**
   * Copy-on-write lets getListeners copy without locking, and iteration here sees a snapshot, so
   * removing entries mid-loop is allowed; the list also serves as the monitor for registration and
   * notification. Duplicates are kept, so a listener added twice is notified twice and must be
   * removed twice.
   */
  private final CopyOnWriteArrayList<LeaseMgrListener> _listeners = new CopyOnWriteArrayList<>();
  private final ScheduledThreadPoolExecutor _executor;
  private final Class<M> _clusterMessageType;
  private final Logger _logger;
  private final ClusterChannel _clusterChannel;
  /**
   * Only read and written inside blocks synchronized on _listeners, and null whenever no polling
   * task is scheduled.
   */
  private ScheduledFuture<?> _pollingTask;

  DBMessageProducer(LeaseMgrInternal leaseMgr, String leaseTypeName, Class<M> clusterMessageType, ClusterChannel clusterChannel) {
    _leaseMgr = leaseMgr;
    // Thread names come from the lease type name; for example "Lock" gives the pattern
    // "LockMgr-%d".
    _executor = LeaseUtil.newScheduledThreadPool(1,leaseTypeName+"Mgr-%d");
    _clusterMessageType = clusterMessageType;
    _logger = _leaseMgr.getLogger();
    _clusterChannel = clusterChannel;
  }

  /**
   * Exposes the thread pool executor so tests can tune it if necessary.
   */
  @VisibleForTesting
  public ScheduledThreadPoolExecutor getExecutor() {
    return _executor;
  }

  void shutdown() {
    // The monitor is reentrant, so unregisterListener can lock it again; removing the last
    // listener detaches from the cluster and cancels polling before the executor is stopped.
    synchronized (_listeners) {
      for (LeaseMgrListener listener : _listeners) {
        unregisterListener(listener);
      }
    }
    LeaseUtil.stopExecutor(_executor,"Lease manager background thread pool",_logger,_leaseMgr.getLmConfig());
  }

  void registerListener(LeaseMgrListener listener) {
    synchronized (_listeners) {
      // Only the change from zero to one listener attaches to the cluster and schedules polling;
      // later listeners share that setup.
      boolean firstListener = _listeners.isEmpty();
      _listeners.add(listener);
      if (firstListener) {
        attachClusterListeners();
        schedulePolling();
      }
    }
  }

  void unregisterListener(LeaseMgrListener listener) {
    synchronized (_listeners) {
      _listeners.remove(listener);
      if (_listeners.isEmpty()) {
        detachClusterListeners();
        cancelPolling();
      }
    }
  }

  List<LeaseMgrListener> getListeners() {
    return ImmutableList.copyOf(_listeners);
  }

  private void attachClusterListeners() {
    _clusterChannel.registerMessageListener(_clusterMessageType, this);
    _clusterChannel.registerMessageHandler(_clusterMessageType, this);
  }

  private void detachClusterListeners() {
    _clusterChannel.unregisterMessageHandler(this);
    _clusterChannel.unregisterMessageListener(this);
  }

  private void schedulePolling() {
    // Cancels any leftover task so at most one polling task exists.
    if (_pollingTask != null) {
      _pollingTask.cancel(true);  // Make sure old one goes.
      _pollingTask = null;
    }
    LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
    // With polling disabled, work starts only from cluster messages or scheduleLeaseAvailability.
    // The initial delay equals the period, so with a 30-second period the first poll runs 30
    // seconds after registration and each later poll 30 seconds after the previous one ends.
    if (lmConfig.isLeasePollingEnabled()) {
      _pollingTask = _executor.scheduleWithFixedDelay(new PollingTask(), lmConfig.getAutorenewPeriod(),
              lmConfig.getAutorenewPeriod(), lmConfig.getRenewalUnits());
    }
  }

  private void cancelPolling() {
    if (_pollingTask != null) {
      // cancel(true) interrupts a poll in progress, and returns false if the task already finished
      // or was cancelled.
      boolean cancelled = _pollingTask.cancel(true);
      if (cancelled) {
        _logger.trace("Lease DB monitoring cancelled");
      } else {
        _logger.warn("Unable to cancel lease DB monitoring when detaching last listener, possible memory leak.");
      }
      _pollingTask = null;
    }
  }

  @Override
  public void receive(Object object, ClusterMember source) {
    // Unchecked cast; this object is registered only for _clusterMessageType.
    M msg = (M)object;
    if (_logger.isTraceEnabled()) {
      _logger.trace("{} received broadcast message {} from {}", getClass().getSimpleName(), msg.getAction(), source);
    }
    switch (msg.getAction()) {
      // A zero delay queues the query on the executor at once, so the cluster messaging thread
      // never runs the database query.
      case LeasesAvailable: scheduleLeaseAvailability(0,TimeUnit.NANOSECONDS); break;
      default:
        break;
    }
  }

  @Override
  public Object handle(Object object, ClusterMember source) {
    M msg = (M)object;
    if (_logger.isTraceEnabled()) {
      _logger.trace("{} received targeted message {} from {}", getClass().getSimpleName(), msg.getAction(), source);
    }
    switch (msg.getAction()) {
      case RequestExpire:
        _executor.execute(new Runnable() {
          @Override public void run() {
            handleExpirationRequests();
          }
        });
        break;
      case RequestTransfer:
        _executor.execute(new Runnable() {
          @Override public void run() {
            handleTransferRequests();
          }
        });
        break;
      default:
        break;
    }
    // The caller gets null at once; the queued work reports any failure through notifyException.
    return null;  // Messages are being processed asynchronously.
  }

  /**
   * Query the database for any leases available.  If any are found
   * notify the listeners about them.
   */
  public void handleLeaseAvailable() {
    try {
      // Holding the lock during delivery keeps the listener set fixed for the whole round;
      // registration calls wait until delivery ends.
      List<LeaseInfo> availableLeases = _leaseMgr.getAvailableLeases();
      if (!availableLeases.isEmpty()) {
        synchronized (_listeners) {
          for (LeaseMgrListener listener : _listeners) {
            listener.leasesAvailable(availableLeases);
          }
        }
      }
    } catch (Throwable t) {
      // Catching Throwable matters because a scheduled fixed-delay task that throws is never run
      // again, which would end all polling.
      notifyException("Unhandled exception in lease available request handler", t);
    }
  }

  public void handleExpirationRequests() {
    try {
      List<LeaseInfo> expirationRequests = _leaseMgr.getExpirationRequests();
      if (!expirationRequests.isEmpty()) {
        synchronized (_listeners) {
          // Each request goes to every listener, lease by lease; two requests and three listeners
          // make six calls.
          for (LeaseInfo leaseInfo : expirationRequests) {
            for (LeaseMgrListener listener : _listeners) {
              listener.requestExpiration(leaseInfo);
            }
          }
        }
      }
    } catch (Throwable t) {
      notifyException("Unhandled exception in lease expiration request handler", t);
    }
  }

  public void handleTransferRequests() {
    try {
      List<LeaseInfo> transferRequests = _leaseMgr.getTransferRequests();
      if (!transferRequests.isEmpty()) {
        synchronized (_listeners) {
          for (LeaseInfo leaseInfo : transferRequests) {
            for (LeaseMgrListener listener : _listeners) {
              listener.requestTransfer(leaseInfo);
            }
          }
        }
      }
    } catch (Throwable t) {
      notifyException("Unhandled exception in lease transfer request handler", t);
    }
  }

  public void notifyException(String message, Throwable t) {
    try {
      synchronized(_listeners) {
        for (LeaseMgrListener listener : _listeners) {
          listener.exceptionInBackgroundTask(message, t);
        }
      }
    } catch (Throwable t1) {
      // The original exception is attached as suppressed unless it is the same one, so both appear in the log.
      if (t1 != t) {
        t1.addSuppressed(t);
      }
      // Errors thrown by listeners are only logged here, so this method never throws to the
      // background task.
      _logger.error("Exception while calling LeaseMgrListener.exceptionInBackgroundTask", t1);
    }
  }

  /**
   * Polls the database for lease changes if the producer is configured to do so.
   */
  private class PollingTask implements Runnable {

    @Override
    public void run() {
      _logger.trace("Polling for available leases and expiration and transfer requests");
      // Each handler catches its own errors, so a failed availability query still lets expiration
      // and transfer requests be handled.
      handleLeaseAvailable();
      handleExpirationRequests();
      handleTransferRequests();
    }
  }

  /**
   * Use the cluster's messaging layer to broadcast the message.
   * @param action the item of the message
   */
  public void broadcast(LeaseMgrMessage.Action action) {
    try {
      // A message that cannot be built raises IllegalStateException, which is caught below and
      // sent to listeners; in asyncSend the same error reaches the caller.
      LeaseMgrMessage message = createMessage(action);
      LeaseUtil.broadcast(_clusterChannel, message, _logger);
    } catch (Exception ex) {
      notifyException("Failed to broadcast LeaseAvailable message", ex);
    }
  }

  /**
   * Use the cluster's messaging layer to asynchronously send to a singular target.
   * @param targetServerName the target server name
   * @param action the item of the message
   * @return the result
   */
  public Future<Object> asyncSend(String targetServerName, LeaseMgrMessage.Action action) {
    LeaseMgrMessage message = createMessage(action);
    return LeaseUtil.asyncSend(_clusterChannel, targetServerName, message, _logger);
  }

  private M createMessage(LeaseMgrMessage.Action action) {
    try {
      // getConstructor finds only public constructors, so the message type needs a public
      // constructor that takes a single Action.
      Constructor<M> constructor = _clusterMessageType.getConstructor(LeaseMgrMessage.Action.class);
      return constructor.newInstance(action);
    } catch (Exception ex) {
      throw new IllegalStateException("Fatal: unable to construct message of type "+_clusterMessageType.getName()+" with action "+action, ex);
    }
  }

  /**
   * Cause some background work to look for new leases
   * @param delay see ScheduledExecutor
   * @param unit see ScheduledExecutor
   */
  public void scheduleLeaseAvailability(long delay, TimeUnit unit) {
    // The returned future is dropped; handleLeaseAvailable handles its own errors.
    _executor.schedule(new Runnable() {
      @Override public void run() {
        handleLeaseAvailable();
      }
    }, delay, unit);
  }
}
