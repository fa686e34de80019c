/*
 * Implements the StandardWorkItem accessors by sending the WorkItem calls to a WorkItemImpl and
 * keeping only QueueType and Target in the proxy's own field storage. The delegate is built from
 * this bean on first use and then cached in a field. Every later check-in, check-out, status or
 * timing call therefore reaches the same WorkItemImpl instance. QueueType and Target use
 * getFieldValueForCodegen and setFieldValueForCodegen with handles from StandardWorkItemStubI.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;

abstract public class StandardWorkItemStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements com.elnovio.pl.domain.workqueue.gen.StandardWorkItemStubI
{

  /**
   * Starts as null and is assigned only inside getWorkItemDelegate, so code that reads the field
   * directly may see null before the first delegate call.
   */
  private WorkItem _workItem;

  /**
   * On the first call _workItem is null, so a WorkItemImpl built with this bean is stored; every
   * later call returns that stored object.
   */
  public WorkItem getWorkItemDelegate()
  {
    if (_workItem == null)
    {
      _workItem = new WorkItemImpl(this);
    }
    return _workItem;
  }

  public StandardWorkItemStub()
  {
    super();
  }

  public void checkIn(Date time)
  {
    getWorkItemDelegate().checkIn(time);
  }

  public void checkOut(Date time, int failureThreshold)
  {
    // failureThreshold is a primitive int and is passed to the delegate unchanged, together with
    // the time.
    getWorkItemDelegate().checkOut(time, failureThreshold);
  }

  public String getProfilingDescription()
  {
    return getWorkItemDelegate().getProfilingDescription();
  }

  public boolean isCheckedOut()
  {
    return getWorkItemDelegate().isCheckedOut();
  }

  public String getCheckedOutBy()
  {
    return getWorkItemDelegate().getCheckedOutBy();
  }

  public Date getCreationTime()
  {
    return getWorkItemDelegate().getCreationTime();
  }

  public String getException()
  {
    return getWorkItemDelegate().getException();
  }

  public Date getLastUpdateTime()
  {
    return getWorkItemDelegate().getLastUpdateTime();
  }

  public Integer getNumRetries()
  {
    return getWorkItemDelegate().getNumRetries();
  }

  public Integer getPriority()
  {
    return getWorkItemDelegate().getPriority();
  }

  public com.elnovio.pl.system.batchprocessing.ProcessHistory getProcessHistory()
  {
    return getWorkItemDelegate().getProcessHistory();
  }

  public Key getProcessHistoryID()
  {
    return getWorkItemDelegate().getProcessHistoryID();
  }

  public WorkItemStatusType getStatus()
  {
    return getWorkItemDelegate().getStatus();
  }

  public void setCheckedOutBy(String value)
  {
    getWorkItemDelegate().setCheckedOutBy(value);
  }

  public void setCreationTime(Date value)
  {
    getWorkItemDelegate().setCreationTime(value);
  }

  public void setException(String value)
  {
    getWorkItemDelegate().setException(value);
  }

  public void setLastUpdateTime(Date value)
  {
    getWorkItemDelegate().setLastUpdateTime(value);
  }

  public void setNumRetries(Integer value)
  {
    getWorkItemDelegate().setNumRetries(value);
  }

  public void setPriority(Integer value)
  {
    getWorkItemDelegate().setPriority(value);
  }

  public void setProcessHistory(com.elnovio.pl.system.batchprocessing.ProcessHistory value)
  {
    getWorkItemDelegate().setProcessHistory(value);
  }

  public void setProcessHistoryID(Key value)
  {
    getWorkItemDelegate().setProcessHistoryID(value);
  }

  public void setStatus(WorkItemStatusType value)
  {
    getWorkItemDelegate().setStatus(value);
  }


  public com.elnovio.pl.system.typelist.tl.BatchProcessType getQueueType()
  {
    // Unlike the WorkItem accessors above, QueueType bypasses the delegate and reads the typekey
    // through getFieldValueForCodegen with QUEUETYPE_PROP.
    return (com.elnovio.pl.system.typelist.tl.BatchProcessType) getFieldValueForCodegen(QUEUETYPE_PROP.get());
  }

  public void setQueueType(com.elnovio.pl.system.typelist.tl.BatchProcessType value)
  {
    setFieldValueForCodegen(QUEUETYPE_PROP.get(), value);
  }

  public Integer getTarget()
  {
    // Target also goes straight to field storage: a null stored value comes back as null, and a
    // non-Integer value makes the cast throw ClassCastException.
    return (Integer) getFieldValueForCodegen(TARGET_PROP.get());
  }

  public void setTarget(Integer value)
  {
    setFieldValueForCodegen(TARGET_PROP.get(), value);
  }

}
