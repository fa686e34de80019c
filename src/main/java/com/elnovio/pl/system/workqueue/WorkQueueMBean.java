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

/**
 * JMX view of one queue type: counters since the last reset, elapsed times of in-flight work
 * items, and the processing times of up to HISTORY_SIZE most recent items.
 */
public class WorkQueueMBean extends AbstractMBean {
  /**
   * Attribute name for the number of written work items
   */
  public static final String WORK_ITEMS_WRITTEN = "WorkItemsWritten";

  /**
   * Attribute name for the number of processed work items
   */
  public static final String WORK_ITEMS_PROCESSED = "WorkItemsProcessed";
  public static final String WORK_ITEMS_FAILED = "WorkItemsFailed";

  /**
   * Attribute name for the number of exceptions
   */
  public static final String EXCEPTIONS = "Exceptions";

  /**
   * Attribute name for the number of adopted orphans
   */
  public static final String ORPHANS_ADOPTED = "OrphansAdopted";

  /**
   * Attribute name for the number of database errors
   */
  public static final String DATABASE_ERRORS = "DatabaseErrors";

  /**
   * Attribute name for the elapsed milliseconds of current work items
   */
  public static final String CURRENT_WORK_ITEMS_ELAPSED_MS = "CurrentWorkItemsElapsedMs";

  /**
   * Attribute name for the processing milliseconds of the last work items
   */
  public static final String LAST_WORK_ITEMS_PROCESSED_MS = "LastWorkItemsProcessedMs";

  /**
   * Number of nanoseconds in a millisecond
   */
  public static final long NANOS_TO_MILLIS_RATIO = 1000000;

  /**
   * Number of last processing times kept
   */
  public static final int HISTORY_SIZE = 100;

  /**
   * This is Queue Type
   */
  private final BatchProcessType _queueType;

  /**
   * This is the name of Work queue
   */
  private final String _name;

  /**
   * Count of written work items
   */
  private final AtomicLong _wiWritten = new AtomicLong(0);

  /**
   * Count of processed work items
   */
  private final AtomicLong _wiProcessed = new AtomicLong(0);

  /**
   * Count of failed work items
   */
  private final AtomicLong _wiFailed = new AtomicLong(0);

  /**
   * This field counts exceptions
   */
  private final AtomicLong _exceptions = new AtomicLong(0);

  /**
   * This variable count adopted orphans
   */
  private final AtomicLong _orphansAdopted = new AtomicLong(0);

  /**
   * This is the count of errors in Database
   */
  private final AtomicLong _dbErrors = new AtomicLong(0);

  /**
   * Sequence of the last started work item
   */
  private final AtomicLong _seq = new AtomicLong(0);

  /**
   * Start times in nanoseconds of work items in progress, by sequence
   */
  private final ConcurrentHashMap<Long, Long> _currentWiStartTime = new ConcurrentHashMap<>();

  /**
   * Processing times in milliseconds of the last work items
   */
  private final ArrayBlockingQueue<Long> _lastWiProcessingTimes = new ArrayBlockingQueue<>(HISTORY_SIZE);

  /**
   * Constructor for a WorkQueue MBean instance object
   *
   * @param queueType is the queue type for this MBean instance
   * @throws MalformedObjectNameException if an ObjectName could not be formed
   */
  public WorkQueueMBean(BatchProcessType queueType) throws MalformedObjectNameException {
    _queueType = queueType;
    // Domain is this package name, with key type set to the queue type code.
    _name = ObjectName.getInstance(WorkQueueMBean.class.getPackage().getName(), "type", _queueType.getCode()).getCanonicalName();
    init();
  }

  /**
   * MBean attributes exposed for Work Queue
   *
   * @return MBean info with the attributes
   */
  @Override
  protected GWMBeanInfo constructMBeanInfo() {
    ImmutableList.Builder<AttributeInfo> attributes = ImmutableList.<AttributeInfo>builder()
            .addAll(STD_ATTRIBS.get()) // standard attributes
            .add(new AttributeInfo(WORK_ITEMS_WRITTEN, "Number of written work items", Long.class, true, false))
            .add(new AttributeInfo(WORK_ITEMS_PROCESSED, "Number of processed work items", Long.class, true, false))
            .add(new AttributeInfo(WORK_ITEMS_FAILED, "Number of failed work items", Long.class, true, false))
            .add(new AttributeInfo(EXCEPTIONS, "Number of exceptions during processing", Long.class, true, false))
            .add(new AttributeInfo(ORPHANS_ADOPTED, "Number of adopted orphans", Long.class, true, false))
            .add(new AttributeInfo(DATABASE_ERRORS, "Number of Work Queue infrastructure database errors", Long.class,
                    true, false))
            .add(new AttributeInfo(CURRENT_WORK_ITEMS_ELAPSED_MS, "Number of milliseconds processing current work item(s)",
                    Long[].class, true, false))
            .add(new AttributeInfo(LAST_WORK_ITEMS_PROCESSED_MS, "Number of milliseconds it took to process last " + HISTORY_SIZE +
                    "  work items", Long[].class, true, false));

    return new GWMBeanInfo(getBeanName(), "WorkQueue " + _queueType.getCode() + "",
            attributes.build());
  }

  @Override
  public String getBeanName() {
    return _name;
  }

  @Override
  public void reset() {
    _wiProcessed.set(0);
    _wiWritten.set(0);
    _wiFailed.set(0);
    _exceptions.set(0);
    _orphansAdopted.set(0);
    _dbErrors.set(0);
    _lastWiProcessingTimes.clear();
    super.reset();
  }

  /**
   * Currently, no attributes can be set for this MBeans
   */
  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the value of the named attribute
   *
   * @param name of the attribute
   * @return attribute value
   * @throws AttributeNotFoundException
   */
  @Override
  public Object getAttribute(String name) throws AttributeNotFoundException {
    switch (name) {
      case WORK_ITEMS_WRITTEN:
        return _wiWritten.get();
      case WORK_ITEMS_PROCESSED:
        return _wiProcessed.get();
      case WORK_ITEMS_FAILED:
        return _wiFailed.get();
      case EXCEPTIONS:
        return _exceptions.get();
      case ORPHANS_ADOPTED:
        return _orphansAdopted.get();
      case DATABASE_ERRORS:
        return _dbErrors.get();
      case CURRENT_WORK_ITEMS_ELAPSED_MS:
        return calculateCurrentWorkItemsElapsedTimes();
      case LAST_WORK_ITEMS_PROCESSED_MS:
        return getLastWorkItemsProcessingTimes();
      default:
        return super.getAttribute(name);
    }
  }

  /**
   * This function returns Last Work Items Processing Times
   */
  public Long[] getLastWorkItemsProcessingTimes() {
    // Oldest first, at most HISTORY_SIZE entries.
    return _lastWiProcessingTimes.toArray(new Long[_lastWiProcessingTimes.size()]);
  }

  /**
   * Sequence numbers start at 1. The caller must pass the returned value to complete or exception
   * exactly once.
   */
  public long startProcessing() {
    long seq = _seq.incrementAndGet();
    _currentWiStartTime.put(seq, System.nanoTime());
    return seq;
  }

  public void complete(long wiSeq) {
    // If the sequence is unknown, this throws before _wiProcessed is incremented.
    completeWorkItem(wiSeq);
    _wiProcessed.incrementAndGet();
  }

  /**
   * Completes a work item that ended with an exception and counts the exception
   *
   * @param wiSeq is the work item sequence
   * @param t     is the exception
   */
  public void exception(long wiSeq, Throwable t) {
    // The throwable itself is not recorded; only the count grows.
    completeWorkItem(wiSeq);
    _exceptions.incrementAndGet();
  }

  /**
   * Method to increase orphans
   *
   * @param orphans to increase a number of orphans
   */
  public void incrementOrphans(int orphans) {
    _orphansAdopted.addAndGet(orphans);
  }

  /**
   * Method to increase number of Failed records
   *
   * @param failed - int number of failed records
   */
  public void incrementFailed(int failed) {
    _wiFailed.addAndGet(failed);
  }

  /**
   * Method to increase number of Written records
   *
   * @param written - long number of written records
   */
  public long incrementAndGetWritten(long written) {
    return _wiWritten.addAndGet(written);
  }

  /**
   * The throwable is ignored; only the count grows.
   */
  public void dbError(Throwable e) {
    _dbErrors.incrementAndGet();
  }

  private Long[] calculateCurrentWorkItemsElapsedTimes() {
    // One reading of the clock is used for all entries. The order of the result follows the hash
    // map, not the start order.
    long currentTime = System.nanoTime();
    List<Long> result = new ArrayList<>();
    for (Long startTime : _currentWiStartTime.values()) {
      result.add(nanosToMillis(currentTime - startTime));
    }
    return result.toArray(new Long[result.size()]);
  }

  private void completeWorkItem(long wiSeq) {
    long currentTime = System.nanoTime();
    Long startTime = _currentWiStartTime.remove(wiSeq);
    if (startTime == null) {
      // Completing the same sequence twice, or one never started, ends here and records no time.
      throw new RuntimeException("Unknown work item " + wiSeq);
    }
    long time = nanosToMillis(currentTime - startTime);
    // A full queue refuses the offer, so the oldest entry is dropped. The loop retries because
    // other threads may refill the freed slot first.
    while (!_lastWiProcessingTimes.offer(time)) {
      _lastWiProcessingTimes.poll();
    }
  }

  private long nanosToMillis(long nanos) {
    // Truncates, so 2,999,999 ns gives 2 ms.
    return nanos / NANOS_TO_MILLIS_RATIO;
  }
}
