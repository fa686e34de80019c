/*
 * Tracks live statistics for one work queue and exposes them as read-only management attributes.
 * Workers call startProcessing to get a sequence number and later pass it to complete or
 * exception; the start time is kept per sequence until then. Finished items feed a bounded history
 * of elapsed milliseconds. Failure, orphan and database-error counts are added by separate calls.
 * getAttribute reads all of this by attribute name, and reset zeroes the counters and the history.
 */
package com.elnovio.pl.system.workqueue;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.management.AbstractMBean;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import typekey.BatchProcessType;

public class WorkQueueMBean extends AbstractMBean {
  public static final String WORK_ITEMS_PROCESSED = "WorkItemsProcessed";
  public static final String WORK_ITEMS_FAILED = "WorkItemsFailed";
  public static final String EXCEPTIONS = "Exceptions";
  public static final String ORPHANS_ADOPTED = "OrphansAdopted";
  public static final String DATABASE_ERRORS = "DatabaseErrors";
  public static final String CURRENT_WORK_ITEMS_ELAPSED_MS = "CurrentWorkItemsElapsedMs";
  public static final String LAST_WORK_ITEMS_PROCESSED_MS = "LastWorkItemsProcessedMs";

  /**
   * Divisor for System.nanoTime differences; integer division truncates, so 1,999,999 ns is
   * reported as 1 ms.
   */
  public static final long NANOS_TO_MILLIS_RATIO = 1000000L;
  public static final int HISTORY_SIZE = 100;

  private final BatchProcessType _queueType;
  private final String _name;
  private final AtomicLong _wiProcessed = new AtomicLong(0);
  private final AtomicLong _wiFailed = new AtomicLong(0);
  private final AtomicLong _exceptions = new AtomicLong(0);
  private final AtomicLong _orphansAdopted = new AtomicLong(0);
  private final AtomicLong _dbErrors = new AtomicLong(0);
  /**
   * Source of work-item sequence numbers; the first startProcessing returns 1, and reset never
   * touches it, so sequence numbers stay unique for the bean's life.
   */
  private final AtomicLong _seq = new AtomicLong(0);
  /**
   * Maps each in-flight sequence number to its System.nanoTime start; an entry lives from
   * startProcessing until complete or exception removes it.
   */
  private final ConcurrentHashMap<Long, Long> _currentWiStartTime = new ConcurrentHashMap<>();
  /**
   * Bounded queue of the last HISTORY_SIZE elapsed times in milliseconds, with the oldest at the
   * head.
   */
  private final ArrayBlockingQueue<Long> _lastWiProcessingTimes = new ArrayBlockingQueue<>(HISTORY_SIZE);

  public WorkQueueMBean(BatchProcessType queueType) throws MalformedObjectNameException {
    _queueType = queueType;
    // The bean name is the canonical form of an ObjectName whose domain is this package's name and
    // whose only key is type=<queue code>; a code that cannot form a valid name raises
    // MalformedObjectNameException.
    _name = ObjectName.getInstance(
            WorkQueueMBean.class.getPackage().getName(), "type", _queueType.getCode()).getCanonicalName();

    init();
  }

  protected GWMBeanInfo constructMBeanInfo() {
    // The standard attributes come first, then the seven work-queue attributes that getAttribute
    // below serves; the two elapsed-time attributes are Long arrays rather than single values.
    ImmutableList.Builder<AttributeInfo> attributes = ImmutableList.<AttributeInfo>builder()
            .addAll(STD_ATTRIBS.get())
            .add(new AttributeInfo(WORK_ITEMS_PROCESSED, "Number of processed work items", Long.class, true, false))
            .add(new AttributeInfo(WORK_ITEMS_FAILED, "Number of failed work items", Long.class, true, false))
            .add(new AttributeInfo(EXCEPTIONS, "Number of exceptions during processing", Long.class, true, false))
            .add(new AttributeInfo(ORPHANS_ADOPTED, "Number of adopted orphans", Long.class, true, false))
            .add(new AttributeInfo(DATABASE_ERRORS, "Number of Work Queue infrastructure database errors", Long.class, true, false))
            .add(new AttributeInfo(CURRENT_WORK_ITEMS_ELAPSED_MS, "Number of milliseconds processing current work item(s)", Long[].class, true, false))
            .add(new AttributeInfo(LAST_WORK_ITEMS_PROCESSED_MS, "Number of milliseconds it took to process last " + HISTORY_SIZE + "  work items", Long[].class, true, false));

    return new GWMBeanInfo(getBeanName(), "WorkQueue " + _queueType.getCode() + "", attributes.build());
  }

  public String getBeanName() {
    return _name;
  }

  /**
   * Clears the counters and the history but leaves _currentWiStartTime and _seq alone, so items
   * started before a reset can still complete without hitting the unknown-item error.
   */
  public void reset() {
    _wiProcessed.set(0);
    _wiFailed.set(0);
    _exceptions.set(0);
    _orphansAdopted.set(0);
    _dbErrors.set(0);
    _lastWiProcessingTimes.clear();
    super.reset();
  }

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    // Every attribute of this bean is read-only, so any write is refused.
    throw new UnsupportedOperationException();
  }

  public Object getAttribute(String name) throws AttributeNotFoundException {
    switch (name) {
      case WORK_ITEMS_PROCESSED: return _wiProcessed.get();
      case WORK_ITEMS_FAILED: return _wiFailed.get();
      case EXCEPTIONS: return _exceptions.get();
      case ORPHANS_ADOPTED: return _orphansAdopted.get();
      case DATABASE_ERRORS: return _dbErrors.get();
      case CURRENT_WORK_ITEMS_ELAPSED_MS: return calculateCurrentWorkItemsElapsedTimes();
      case LAST_WORK_ITEMS_PROCESSED_MS: return getLastWorkItemsProcessingTimes();
      // Names not handled here, including the standard attributes, are passed to the base class.
      default: return super.getAttribute(name);
    }
  }

  public Long[] getLastWorkItemsProcessingTimes() {
    // Returns a snapshot copy; with an empty history the array has length zero.
    return _lastWiProcessingTimes.toArray(new Long[_lastWiProcessingTimes.size()]);
  }

  /**
   * The caller must keep the returned sequence and pass it to exactly one of complete or
   * exception, because until then its start time stays in the in-flight map.
   */
  public long startProcessing() {
    long seq = _seq.incrementAndGet();
    _currentWiStartTime.put(seq, System.nanoTime());
    return seq;
  }

  /**
   * The item leaves in-flight tracking before the counter moves, so an unknown or repeated
   * sequence throws and the processed count is not incremented.
   */
  public void complete(long wiSeq) {
    completeWorkItem(wiSeq);
    _wiProcessed.incrementAndGet();
  }

  public void exception(long wiSeq, Throwable t) {
    completeWorkItem(wiSeq);
    _exceptions.incrementAndGet();
  }

  public void incrementOrphans(int orphans) {
    _orphansAdopted.addAndGet(orphans);
  }

  public void incrementFailed(int failed) {
    _wiFailed.addAndGet(failed);
  }

  public void dbError(Throwable t) {
    _dbErrors.incrementAndGet();
  }

  /**
   * Times come out in the map's iteration order, not in start order. For example, an item started
   * at 2,000,000,000 ns and read at 2,250,000,000 ns shows 250 ms.
   */
  private Long[] calculateCurrentWorkItemsElapsedTimes() {
    long currentTime = System.nanoTime();
    List<Long> result = new ArrayList<Long>();
    for (Long startTime : _currentWiStartTime.values()) {
      result.add(nanosToMillis(currentTime - startTime));
    }
    return result.toArray(new Long[result.size()]);
  }

  private void completeWorkItem(long wiSeq) {
    long currentTime = System.nanoTime();
    Long startTime = _currentWiStartTime.remove(wiSeq);
    if (startTime == null)
      throw new RuntimeException("Unknown work item " + wiSeq);

    // Example: a start of 5,000,000,000 ns and an end of 5,037,500,000 ns give 37,500,000 ns,
    // which is stored as 37 ms.
    long time = nanosToMillis(currentTime - startTime);
    // keep only the most recent HISTORY_SIZE entries, dropping the oldest
    while (!_lastWiProcessingTimes.offer(time))
      _lastWiProcessingTimes.poll();
  }

  private long nanosToMillis(long nanos) {
    return nanos / NANOS_TO_MILLIS_RATIO;
  }
}
