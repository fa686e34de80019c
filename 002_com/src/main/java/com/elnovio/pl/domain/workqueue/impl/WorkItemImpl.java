/*
 * Runs the life cycle of a queued work item on the generated stub's fields. initialize stamps the
 * creation time and checks the item in. After that, checkOut, checkIn and fail move the status
 * between checked out, available and failed, and each also sets the last-update time. The
 * availability time is stored as a BigDecimal of epoch milliseconds, and a null value stays null
 * through every conversion. The process history is held as a bare ID.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.gen.WorkItemStub;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import entity.ProcessHistory;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.WorkItem;
import typekey.WorkItemStatusType;

import java.math.BigDecimal;
import java.util.Date;

public class WorkItemImpl extends WorkItemStub implements WorkItemInternal
{
  public WorkItemImpl( WorkItem owner )
  {
    super(owner);
  }

  public String getProfilingDescription()
  {
    // Reads the raw ID field for the owner's actual type, casts it to a Key and returns its
    // numeric value as a string.
    return String.valueOf(((Key)getRawFieldValue(KeyableBean.ID_DYNPROP.get(getOwner().getIntrinsicType()))).getValue());
  }

  public void initialize( Date asOfDate )
  {
    setCreationTime( asOfDate );
    if(getPriority() != 0 )
    {
      // a non-zero priority shifts the availability time back by the configured seconds per priority unit
      final Date retrialTime = DateUtil.addSeconds( asOfDate, -PLConfigParameters.WorkItemPriorityMultiplierSecs.getValue()*getPriority() );
      checkIn( retrialTime, asOfDate );
    }
    else
    {
      checkIn( asOfDate, asOfDate );
    }
  }

  public static String getCheckedOutByName( long checkoutInstance )
  {
    // Server ID s1 and instance 3 give the name s1:3.
    return PLDependencies.getEnvironment().getServerId() + ":" + checkoutInstance;
  }

  public boolean isCheckedOut()
  {
    return WorkItemStatusType.TC_CHECKEDOUT.get().equals(getStatus());
  }

  public boolean isAvailable()
  {
    return WorkItemStatusType.TC_AVAILABLE.get().equals(getStatus());
  }

  public boolean isFailed()
  {
    return WorkItemStatusType.TC_FAILED.get().equals(getStatus());
  }

  public void checkOut( Date checkoutTime, int checkoutInstance, long checkoutTimeoutMillis )
  {
    setStatus( WorkItemStatusType.TC_CHECKEDOUT.get() );
    setLastUpdateTime( checkoutTime );
    // While checked out, the availability time is pushed to twice the timeout past checkout; a
    // 30000 ms timeout puts it 60 seconds after checkoutTime.
    setAvailableSinceAsLong(checkoutTime.getTime() + (2 * checkoutTimeoutMillis) );
    setCheckedOutBy(  getCheckedOutByName( checkoutInstance ) );
  }

  public void checkIn( Date availableSinceDate, Date lastUpdateTime )
  {
    setStatus( WorkItemStatusType.TC_AVAILABLE.get() );
    setAvailableSinceAsLong( availableSinceDate.getTime() );
    setCheckedOutBy( null );
    setLastUpdateTime( lastUpdateTime );
  }

  public void fail( Date failDate, String exception )
  {
    setStatus( WorkItemStatusType.TC_FAILED.get() );
    setLastUpdateTime( failDate );
    setAvailableSince( null );
    // A null exception keeps any earlier exception text rather than clearing it.
    if( exception != null )
    {
      setException( exception );
    }
  }

  public ProcessHistory getProcessHistory()
  {
    Long procHistId = getProcessHistoryID();
    // The bean is loaded through this item's bundle by key on every call.
    return procHistId == null ? null : (ProcessHistory)getBundle().loadBean( new Key(ProcessHistory.TYPE.get(), procHistId) );
  }

  public void setProcessHistory( ProcessHistory processHistory )
  {
    if( processHistory == null )
    {
      setProcessHistoryID( null );
    }
    else
    {
      // Only a non-temporary bean's ID is stored; a temporary one is rejected.
      if( InternalMethods.asProcessHistoryInternal( processHistory ).isTemporary() )
      {
        throw new IllegalArgumentException( "Cannot set ProcessHistory while it's a temporary bean" );
      }
      setProcessHistoryID( processHistory.getID().getValue() );
    }
  }

  public Integer getNumRetries()
  {
    // Attempts include the first try, so 1 attempt gives 0 retries and 3 give 2.
    return getAttempts()-1;
  }

  public Long getAvailableSinceAsLong()
  {
    BigDecimal availsince = InternalMethods.asWorkItemInternal( this ).getAvailableSince();
    // longValue drops any fractional part of the stored BigDecimal.
    return availsince == null ? null : availsince.longValue();
  }

  public Date getAvailableSinceAsDate()
  {
    BigDecimal availsince = InternalMethods.asWorkItemInternal( this ).getAvailableSince();
    return availsince == null ? null : new Date( availsince.longValue() );
  }

  public void setAvailableSinceAsLong(Long val)
  {
    if( val == null )
    {
      InternalMethods.asWorkItemInternal( this ).setAvailableSince( null );
    }
    else
    {
      InternalMethods.asWorkItemInternal( this ).setAvailableSince( BigDecimal.valueOf( val ) );
    }
  }
}
