/*
 * Records the internal errors of a manager and publishes them as management attributes: a buffer
 * of the latest errors shown as JSON strings, a running total, and a writable capacity for the
 * buffer. The buffer, counter and capacity attribute are created through the StatefulMBeanBase
 * helpers in the constructor. internalError feeds both the buffer and the counter.
 */
package com.elnovio.pl.system.management;

import com.google.common.base.Function;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.management.InvalidAttributeValueException;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.helpers.FormattingTuple;

public class DistributedComponentManagerMBean extends StatefulMBeanBase
{
  public static final int                             DEFAULT_ERROR_QUEUE_SIZE   = 100;               // default size for the internal error buffer
  protected final CircularBuffer<EventRecord>         _internalErrors;
  protected final AtomicLong                          _internalErrorCount;

  public DistributedComponentManagerMBean(String beanName, String description)
  {
    super(beanName, description);

    // The function turns each stored EventRecord into the JSON string that the attribute exposes,
    // with its timestamp, message and throwable.
    _internalErrors = createCircularBuffer("lastInternalErrors",
                                         "Latest internal errors encountered by this manager",
                                         DEFAULT_ERROR_QUEUE_SIZE,
                                          String.class, new Function<EventRecord, String>() {
                                            @Override
                                            public String apply(EventRecord record)
                                            {
                                              return ManagementUtils.eventAsJson(record.getTimestamp(), record.getMessage(), record.getTrace());
                                            }
                                          });
    _internalErrorCount = createLongCounter("internalErrorCount", "Total number of internal errors encountered by this " +
                                                                    "manager");

    publishAttribute("lastInternalErrorsCapacity", "Capacity of lastInternalErrors buffer",
                     Integer.class,
                     new WritableAttribute<Integer>() {
                       @Override
                       public void set(Integer value) throws InvalidAttributeValueException
                       {
                         // Changes the capacity of the live buffer; reset below leaves the
                         // capacity as it is.
                         _internalErrors.setCapacity(value);
                       }

                       @Override
                       public Integer value()
                       {
                         return _internalErrors.getCapacity();
                       }

                       @Override
                       public void reset()
                       {
                       }
                     });
  }

  public void internalError(FormattingTuple msgTuple)
  {
    internalError(msgTuple.getMessage(), msgTuple.getThrowable());
  }

  public void internalError(String message, Throwable t)
  {
    // The counter counts every call regardless of the buffer's capacity, so after 150 errors it
    // reads 150 whatever the buffer holds.
    _internalErrors.add(new EventRecord(currentTimeMillis(), message, t));
    _internalErrorCount.incrementAndGet();
  }

  public long getInternalErrorCount()
  {
    return _internalErrorCount.get();
  }

  public List<EventRecord> getInternalErrors()
  {
    // Returns a copy, so later errors do not change a list that a caller already holds.
    return _internalErrors.immutableCopy();
  }

  /**
   * Time comes from the system clock dependency, and subclasses may override this to supply
   * timestamps.
   */
  protected long currentTimeMillis() {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }
}
