/*
 * Abstract base for the contact auto-sync work item bean. It forwards work-queue calls to one
 * helper object and event calls to a second helper, and creates each helper on first use. It reads
 * and writes its own three columns through the bean's field storage, using the property handles
 * declared in ContactAutoSyncWorkItemStubI. Every WorkItem method goes through getWorkItemDelegate
 * and every EventAwareBean method goes through getEventAwareBeanDelegate. So on one instance, all
 * forwarded calls of a kind reach the same helper once it exists.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;
import java.util.List;

/**
 * Provides implementation for the WorkItem and EventAwareBean interfaces.
 */
public abstract class ContactAutoSyncWorkItemStub extends AbstractKeyableBeanProxy implements ContactAutoSyncWorkItemStubI
{
  /**
   * Work-queue helper for this bean; null until getWorkItemDelegate first runs.
   */
  private WorkItem _workItem;

  /**
   * Returns the work-queue helper and builds it on the first call. The forwarding methods call
   * this instead of reading the field, so none of them meets a null helper, and later calls reuse
   * the same object.
   */
  public WorkItem getWorkItemDelegate()
  {
    if (_workItem == null)
    {
      // The helper is built around this bean, so it is bound to this instance.
      _workItem = new WorkItemImpl(this);
    }
    return _workItem;
  }

  @Override
  public void checkIn( Date checkedOutTime )
  {
    getWorkItemDelegate().checkIn(checkedOutTime);
  }

  @Override
  public void checkOut( Date checkedOutTime, int numberOfThreads )
  {
    // Both arguments pass through unchanged; the helper decides how the checked-out time and
    // thread count are used.
    getWorkItemDelegate().checkOut(checkedOutTime, numberOfThreads);
  }

  @Override
  public String getProfilingDescription()
  {
    return getWorkItemDelegate().getProfilingDescription();
  }

  @Override
  public boolean isCheckedOut()
  {
    return getWorkItemDelegate().isCheckedOut();
  }

  @Override
  public String getCheckedOutBy()
  {
    return getWorkItemDelegate().getCheckedOutBy();
  }

  @Override
  public Date getCreationTime()
  {
    return getWorkItemDelegate().getCreationTime();
  }

  @Override
  public String getException()
  {
    return getWorkItemDelegate().getException();
  }

  @Override
  public Date getLastUpdateTime()
  {
    return getWorkItemDelegate().getLastUpdateTime();
  }

  @Override
  public Integer getNumRetries()
  {
    return getWorkItemDelegate().getNumRetries();
  }

  @Override
  public Integer getPriority()
  {
    return getWorkItemDelegate().getPriority();
  }

  @Override
  public ProcessHistory getProcessHistory()
  {
    return getWorkItemDelegate().getProcessHistory();
  }

  @Override
  public Key getProcessHistoryID()
  {
    return getWorkItemDelegate().getProcessHistoryID();
  }

  @Override
  public WorkItemStatusType getStatus()
  {
    return getWorkItemDelegate().getStatus();
  }

  @Override
  public void setCheckedOutBy( String checkedOutBy )
  {
    getWorkItemDelegate().setCheckedOutBy(checkedOutBy);
  }

  @Override
  public void setCreationTime( Date creationTime )
  {
    getWorkItemDelegate().setCreationTime(creationTime);
  }

  @Override
  public void setException( String exception )
  {
    getWorkItemDelegate().setException(exception);
  }

  @Override
  public void setLastUpdateTime( Date lastUpdateTime )
  {
    getWorkItemDelegate().setLastUpdateTime(lastUpdateTime);
  }

  @Override
  public void setNumRetries( Integer numRetries )
  {
    getWorkItemDelegate().setNumRetries(numRetries);
  }

  @Override
  public void setPriority( Integer priority )
  {
    getWorkItemDelegate().setPriority(priority);
  }

  @Override
  public void setProcessHistory( ProcessHistory processHistory )
  {
    getWorkItemDelegate().setProcessHistory(processHistory);
  }

  @Override
  public void setProcessHistoryID( Key processHistoryID )
  {
    getWorkItemDelegate().setProcessHistoryID(processHistoryID);
  }

  @Override
  public void setStatus( WorkItemStatusType status )
  {
    getWorkItemDelegate().setStatus(status);
  }

  /**
   * Event helper for this bean; null until getEventAwareBeanDelegate first runs.
   */
  private EventAwareBean _eventAwareBean;

  /**
   * Same create-on-first-use pattern as getWorkItemDelegate, but separate: the event helper and
   * the work-queue helper are distinct objects with their own fields.
   */
  public EventAwareBean getEventAwareBeanDelegate()
  {
    if (_eventAwareBean == null)
    {
      _eventAwareBean = new EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  @Override
  public void addEvent( BeanEvent event )
  {
    getEventAwareBeanDelegate().addEvent(event);
  }

  @Override
  public void addEvent( String event )
  {
    getEventAwareBeanDelegate().addEvent(event);
  }

  /**
   * The raw List comes back exactly as the helper produced it; the insert, remove and update
   * variants below work the same way.
   */
  @Override
  public List generateInsertEvents()
  {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }

  @Override
  public List generateRemoveEvents()
  {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }

  @Override
  public List generateUpdateEvents()
  {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }

  @Override
  public BeanEvent[] getEvents()
  {
    return getEventAwareBeanDelegate().getEvents();
  }

  /**
   * Unlike the work-item properties, this value lives in the bean's own field storage. It is
   * looked up through the ADDRESSBOOKUID_PROP handle, and get() is called on each access. A null
   * value passes through the cast; a stored value of another type would raise ClassCastException.
   */
  @Override
  public String getAddressBookUID()
  {
    return (String)getFieldValueForCodegen(ADDRESSBOOKUID_PROP.get());
  }

  @Override
  public void setAddressBookUID( String value )
  {
    setFieldValueForCodegen(ADDRESSBOOKUID_PROP.get(), value);
  }

  /**
   * Returns null when no maximum has been stored; the cast to Integer fails on any other stored
   * type.
   */
  @Override
  public Integer getMaxContact()
  {
    return (Integer)getFieldValueForCodegen(MAXCONTACT_PROP.get());
  }

  @Override
  public void setMaxContact( Integer value )
  {
    // Stores the value as given. Nothing here compares it with MinContact.
    setFieldValueForCodegen(MAXCONTACT_PROP.get(), value);
  }

  @Override
  public Integer getMinContact()
  {
    // Read the same way as MaxContact, through its own property handle; the result may be null.
    return (Integer)getFieldValueForCodegen(MINCONTACT_PROP.get());
  }

  @Override
  public void setMinContact( Integer value )
  {
    setFieldValueForCodegen(MINCONTACT_PROP.get(), value);
  }
}
