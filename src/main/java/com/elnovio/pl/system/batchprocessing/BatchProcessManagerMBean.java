/*
 * Management bean that counts batch process manager events and keeps the most recent batch process
 * exceptions. The manager calls the event methods as things happen, and each one bumps an
 * AtomicLong counter registered through the base class with a name and description; the getters
 * read those counters back. Exceptions go into a circular buffer of timestamp and throwable pairs,
 * turned into JSON strings by a function, and the buffer's capacity is published as a writable
 * attribute. Instances come only from create(), which runs init() after construction.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Function;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.DistributedComponentManagerMBean;
import com.elnovio.pl.system.management.ManagementUtils;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import gw.plugin.management.InvalidAttributeValueException;
import gw.util.Pair;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public class BatchProcessManagerMBean extends DistributedComponentManagerMBean {
  public static final String BEAN_NAME = "com.elnovio.pl.system.batchprocessmanager:type=distributed";

  private static final Logger LOG = PLLoggerCategory.SERVER_BATCHPROCESS;

  /**
   * AtomicLong lets concurrent callers bump a counter without a lock or lost updates.
   */
  private final AtomicLong _batchProcessStartRequests = createLongCounter(
      "batchProcessStartRequests",
      "Number of batch process start requests submitted by this manager");

  private final AtomicLong _batchProcessStartupFailures = createLongCounter(
      "batchProcessStartupFailures",
      "Number of start requests which could not be started by this manager due to some error");

  private final AtomicLong _batchProcessesStarted = createLongCounter(
      "batchProcessesStarted",
      "Number of batch processes started by this manager");

  private final AtomicLong _batchProcessesCompleted = createLongCounter(
      "batchProcessesCompleted",
      "Number of batch processes completed by this manager");

  private final AtomicLong _terminationRequests = createLongCounter(
      "terminationRequests",
      "Number of termination requests sent from this manager");

  private final AtomicLong _batchProcessesTerminated = createLongCounter(
      "batchProcessesTerminated",
      "Number of batch processes terminated in this manager");

  private final AtomicLong _oldStartRequestsDeleted = createLongCounter(
      "oldStartRequestsDeleted",
      "Number of expired start requests deleted by this manager");

  private final AtomicLong _batchProcessExceptions = createLongCounter(
      "batchProcessExceptions",
      "Number of batch process exceptions");

  private final AtomicLong _failoversCompleted = createLongCounter(
      "failoversCompleted",
      "Failovers completed (i.e., expired leases deleted) by this manager");

  private final AtomicLong _leftoverLeasesDeleted = createLongCounter(
      "leftoverLeasesDeleted",
      "Leases deleted by this manager during startup cleanup or nodeFailed() call");

  private final AtomicLong _leasesFailed = createLongCounter(
      "leasesFailed",
      "Number of leases switched to the Failed failover state by this manager");

  private final AtomicLong _leasesStolen = createLongCounter(
      "leasesStolen",
      "Number of leases stolen just before this manager tried to acquire them");

  private final AtomicLong _leasesAcquired = createLongCounter(
      "leasesAcquired",
      "Number of leases acquired by this manager");

  private final AtomicLong _orphanHistoryRecordsCompleted = createLongCounter(
      "orphanHistoryRecordsCompleted",
      "Number of orphan history records completed by this manager");

  private final AtomicLong _startupCyclesCompleted = createLongCounter(
      "startupCyclesCompleted",
      "Number of background startup cycles completed");


  /**
   * The starting capacity is 50, which the capacity attribute can change. Each entry pairs the
   * time in milliseconds from currentTime with the throwable.
   */
  private final StatefulMBeanBase.CircularBuffer<Pair<Long, Throwable>> _lastBatchProcessExceptions = createCircularBuffer(
      "lastBatchProcessExceptions",
      "List of last batch process exceptions", 50, String.class,
      new Function<Pair<Long, Throwable>, String>() {

        @Override
        public String apply(Pair<Long, Throwable> pair) {
          return ManagementUtils.eventAsJson(pair.getFirst(), null, pair.getSecond());
        }
      });

  /**
   * The constructor is private, so this is the only way to get an instance, and init() always runs
   * before the bean is returned.
   */
  public static BatchProcessManagerMBean create() {
    BatchProcessManagerMBean bean = new BatchProcessManagerMBean();
    bean.init();
    return bean;
  }

  private BatchProcessManagerMBean() {
    super(BEAN_NAME, "Batch Process Manager Monitoring");

    // The attribute's reset does nothing, so resetting the statistics leaves the buffer capacity
    // as it was set.
    publishAttribute(
        "lastBatchProcessExceptionsCapacity",
        "Capacity of lastBatchProcessExceptions buffer",
        Integer.class,
        new StatefulMBeanBase.WritableAttribute<Integer>() {
          @Override
          public void set(Integer value) throws InvalidAttributeValueException {
            _lastBatchProcessExceptions.setCapacity(value);
          }

          @Override
          public Integer value() {
            return _lastBatchProcessExceptions.getCapacity();
          }

          @Override
          public void reset() {
            // no-op
          }
        });

    // The handler ignores its arguments and calls the inherited reset().
    publishOperation(
        "reset",
        "Resets the statistics",
        true,
        null,
        Void.class,
        new Function<Object[], Void>() {
          @Override
          public Void apply(Object[] input) {
            reset();
            return null;
          }
        });
  }

  public void startRequestCreated() {
    _batchProcessStartRequests.incrementAndGet();
  }

  public void leaseStolen() {
    _leasesStolen.incrementAndGet();
  }

  public void leaseAcquired() {
    _leasesAcquired.incrementAndGet();
  }

  public void batchProcessStartupFailed() {
    _batchProcessStartupFailures.incrementAndGet();
  }

  public void batchProcessStarted() {
    _batchProcessesStarted.incrementAndGet();
  }

  public void batchProcessCompleted() {
    _batchProcessesCompleted.incrementAndGet();
  }

  /**
   * Logs with the type code, then stamps the throwable with currentTime into the buffer and bumps
   * the exception count. The count keeps the total while the buffer holds only as many entries as
   * its capacity.
   */
  public void batchProcessFailure(String typeCode, Throwable t) {
    LOG.error("Exception thrown by batch process: " + typeCode, t);
    _lastBatchProcessExceptions.add(Pair.make(currentTime(), t));
    _batchProcessExceptions.incrementAndGet();
  }

  public void terminationRequest() {
    _terminationRequests.incrementAndGet();
  }

  public void batchProcessTerminated() {
    _batchProcessesTerminated.incrementAndGet();
  }

  public void oldStartRequestDeleted() {
    _oldStartRequestsDeleted.incrementAndGet();
  }

  /**
   * Logs to the batch process category before the base class handles the error.
   */
  @Override
  public void internalError(String message, Throwable e) {
    LOG.error(message, e);
    super.internalError(message, e);
  }

  public void leftoverLeaseDeleted() {
    _leftoverLeasesDeleted.incrementAndGet();
  }

  public void leaseFailed() {
    _leasesFailed.incrementAndGet();
  }

  public void failoverCompleted() {
    _failoversCompleted.incrementAndGet();
  }

  /**
   * Adds the given count rather than one, since one call can report several records.
   */
  public void orphanHistoryRecordsCompleted(int cnt) {
    _orphanHistoryRecordsCompleted.addAndGet(cnt);
  }


  public long getBatchProcessStartRequests() {
    return _batchProcessStartRequests.get();
  }

  public long getLeasesStolen() {
    return _leasesStolen.get();
  }


  public long getLeasesAcquired() {
    return _leasesAcquired.get();
  }

  public long getBatchProcessStartupFailures() {
    return _batchProcessStartupFailures.get();
  }

  public long getBatchProcessesStarted() {
    return _batchProcessesStarted.get();
  }

  public long getBatchProcessesCompleted() {
    return _batchProcessesCompleted.get();
  }

  public long getTerminationRequests() {
    return _terminationRequests.get();
  }

  public long getBatchProcessesTerminated() {
    return _batchProcessesTerminated.get();
  }

  public long getBatchProcessExceptionsCnt() {
    return _batchProcessExceptions.get();
  }

  /**
   * Entries are (milliseconds, throwable) pairs as added by batchProcessFailure.
   */
  public List<Pair<Long, Throwable>> getBatchProcessExceptions() {
    return _lastBatchProcessExceptions.immutableCopy();
  }

  public long getLeftoverLeasesDeleted() {
    return _leftoverLeasesDeleted.get();
  }

  public long getLeasesFailed() {
    return _leasesFailed.get();
  }

  public long getFailoversCompleted() {
    return _failoversCompleted.get();
  }

  public long getOrphanHistoryRecordsCompleted() {
    return _orphanHistoryRecordsCompleted.get();
  }

  public long getOldStartRequestsDeleted() {
    return _oldStartRequestsDeleted.get();
  }


  /**
   * Milliseconds from the system clock that PLDependencies provides; used to stamp each recorded
   * exception.
   */
  private long currentTime() {
    return InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
  }

  public void startupCycleCompleted() {
    _startupCyclesCompleted.incrementAndGet();
  }

  public long getStartupCyclesCompleted() {
    return _startupCyclesCompleted.get();
  }
}
