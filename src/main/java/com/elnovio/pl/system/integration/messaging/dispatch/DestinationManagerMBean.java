/*
 * Publishes destination manager figures through a management bean. It exposes two read-only
 * counts, destinations assigned and destinations running, which are cached for up to one minute,
 * and a refresh operation that forces a recount. It also keeps three atomic counters for failed
 * leases, completed failovers and removed orphan leases, which the lease code holding the bean
 * increments. Instances come only from create, which calls init after construction.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.base.Function;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.DistributedComponentManagerMBean;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import gw.util.Pair;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DestinationManagerMBean extends DistributedComponentManagerMBean {
  public static final String BEAN_NAME = "com.elnovio.pl.system.integration.messaging.dispatch:type=distributed";
  public static final String DESCRIPTION = "Destination Manager";

  /**
   * 1000 × 60 = 60,000 ms.
   */
  private static final long CACHE_TIME_MS = 1000 * 60; // 1 minute

  private final DestinationManager _destinationManager;
  /**
   * Time of the last recount. It starts at 0, so the first attribute read recomputes, because the
   * system clock reading is far more than a minute past zero.
   */
  private final AtomicLong _destinationCountTimestamp = new AtomicLong();
  private final AtomicInteger _currentDestinationsOwned = new AtomicInteger();
  private final AtomicInteger _currentDestinationsRunning = new AtomicInteger();
  
  private final AtomicLong _leasesFailed = createLongCounter(
          "leasesFailed", 
          "Number of leases switched to the Failed failover state by this manager"
  );
  private final AtomicLong _failoversCompleted = createLongCounter(
          "failoversCompleted",
          "Failovers completed (i.e., expired leases deleted) by this manager"
  );
  private final AtomicLong _orphanLeasesRemoved = createLongCounter(
          "orphanLeasesRemoved",
          "Orphan leases detected and removed at start up by this manager"
  );
  
  /**
   * The constructor is private, so this is the only way to obtain the bean. init runs on the fully
   * constructed object, after every attribute and operation has been published.
   */
  public static DestinationManagerMBean create(DestinationManager destinationManager) {
    final DestinationManagerMBean mBean = new DestinationManagerMBean(destinationManager);
    mBean.init();
    return mBean;
  }
  
  private DestinationManagerMBean(DestinationManager destinationManager) {
    super(BEAN_NAME, DESCRIPTION);
    _destinationManager = destinationManager;
    
    publishAttribute(
            "destinationsAssigned",
            "Assigned destinations",
            Integer.class,
            new StatefulMBeanBase.ReadonlyAttribute<Integer>() {
              public Integer value() {
                // Not forced, so reads within a minute of the last recount reuse the cached value.
                maybeUpdateDestinationCounts(false);
                return _currentDestinationsOwned.get();
              }
            }
    );

    publishAttribute(
            "destinationsRunning",
            "Running destinations",
            Integer.class,
            new StatefulMBeanBase.ReadonlyAttribute<Integer>() {
              public Integer value() {
                maybeUpdateDestinationCounts(false);
                return _currentDestinationsRunning.get();
              }
            }
    );

    // The refresh operation takes no parameters and returns nothing. It recounts regardless of the
    // age of the cache.
    publishOperation("refresh",
            "Recomputes count and distribution of destinations",
            false,
            null,
            Void.class,
            new Function<Object[], Void>() {
              @Override
              public Void apply(Object[] input) {
                refreshDestinationCounts();
                return null;
              }
            }
    );
  }
  
  public void refreshDestinationCounts() {
    maybeUpdateDestinationCounts(true);
  }
  
  /**
   * If forced or the cache is stale, recompute the number of destinations
   * owned and running.
   */
  void maybeUpdateDestinationCounts(boolean force) {
    // Uses a strict greater-than test. With the last recount at 100,000 ms, a read at 160,000
    // reuses the cache because the difference is exactly 60,000, while a read at 160,001
    // recomputes and stores 160,001.
    long newTimestamp = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    long oldTimestamp = _destinationCountTimestamp.get();
    if (force || newTimestamp - oldTimestamp > CACHE_TIME_MS) {
      Pair<Integer, Integer> destinationData = _destinationManager.computeDestinationCounts();
      _currentDestinationsOwned.set(destinationData.getFirst());
      _currentDestinationsRunning.set(destinationData.getSecond());
      _destinationCountTimestamp.set(newTimestamp);
    }
  }

  /**
   * Logs to the destination manager messaging category before passing the error on to the base
   * handler.
   */
  public void internalError(String message, Throwable t) {
    PLLoggerCategory.MESSAGING_DESTMGR.error(message, t);
    super.internalError(message, t);
  }

  /**
   * The counters are atomic, so threads can increment and read them without locking.
   */
  public void leaseFailed()                   { _leasesFailed.incrementAndGet(); }
  public long getLeasesFailed()               { return _leasesFailed.get(); }
  public void failoverCompleted()             { _failoversCompleted.incrementAndGet(); }
  public long getFailoversCompleted()         { return _failoversCompleted.get(); }
  public void incrementOrphanLeasesRemoved()  { _orphanLeasesRemoved.incrementAndGet(); }
  public long getOrphanLeasesRemoved()        { return _orphanLeasesRemoved.get(); }
}
