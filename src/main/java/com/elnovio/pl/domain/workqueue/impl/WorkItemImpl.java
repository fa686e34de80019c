/*
 * Lifecycle behaviour for work item entities, which move between available, checked-out and
 * failed. Each transition sets the status, stamps the last update time and adjusts availableSince,
 * stored as a BigDecimal of epoch milliseconds, together with checkedOutBy. initialize sets the
 * creation time and checks the item in, shifting its availability earlier by priority. The process
 * history is linked by storing only its ID, which is loaded back through the owner's bundle.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.pl.persistence.core.Key;

import java.math.BigDecimal;
import java.util.Date;

import typekey.WorkItemStatusType;

public class WorkItemImpl extends AspectBase implements WorkItemInternalMethods {

    public WorkItemImpl(WorkItem owner) {
        super(owner);
    }

    @Override
    protected WorkItem getOwner() {
        return (WorkItem) super.getOwner();
    }

    /**
     * Reads the ID through the raw field value rather than the getter, and renders the key's
     * numeric value as a string.
     */
    @Override
    public String getProfilingDescription() {
        return String.valueOf(((Key) getRawFieldValue(KeyableBean.ID_DYNPROP.get(getOwner().getIntrinsicType()))).getValue());
    }

    /**
     * Takes the current time from the platform system clock before delegating.
     */
    public void initialize() {
        Date now = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();
        initialize( now );
    }

    public void initialize(Date now){
        // default creationTime to now
        setCreationTime(now);


        // Example: with a multiplier of 60 seconds and priority 2, availableSince becomes now
        // minus 120 seconds. A negative priority shifts it into the future.
        if( 0 != getPriority().intValue() ) {
            // shift the available date back by the priority, so higher priority items become available earlier
            Date availableSince = DateUtil.addSeconds( now, -1 * PLConfigParameters.WorkItemPriorityMultiplierSecs.getValue() * getPriority().intValue() );
            checkIn( availableSince, now );
        }
        else{
            checkIn( now, now );
        }
    }

    /**
     * Example: server ID "app1" and instance 3 give "app1:3". The prefix method yields the part
     * shared by all instances on a server.
     */
    public static String getCheckedOutByName(long instanceNumber ) {
        return getCheckedOutByPrefix(PLDependencies.getEnvironment().getServerId()) + instanceNumber;
    }

    public static String getCheckedOutByPrefix(String serverId){
        return ( serverId + ":" ) ;
    }

    public boolean isCheckedOut() {
        return WorkItemStatusType.TC_CHECKEDOUT.get().equals( getOwner().getStatus() );
    }
    public boolean isAvailable() {
        return WorkItemStatusType.TC_AVAILABLE.get().equals( getOwner().getStatus() );
    }
    public boolean isFailed() {
        return WorkItemStatusType.TC_FAILED.get().equals( getOwner().getStatus() );
    }

    /**
     * Example: a checkout at time T ms with a 5000 ms interval sets availableSince to T + 10000.
     */
    public void checkOut( Date checkoutTime, int instanceNumber, long checkoutIntervalInMillis ) {
        InternalMethods.asWorkItemInternal(getOwner()).setStatus(WorkItemStatusType.TC_CHECKEDOUT.get());
        getOwner().setLastUpdateTime( checkoutTime );

        // the item becomes available again only after two checkout intervals
        getOwner().setAvailableSinceAsLong(checkoutTime.getTime()+(2*checkoutIntervalInMillis));
        getOwner().setCheckedOutBy(getCheckedOutByName(instanceNumber));
    }

    /**
     * Clears checkedOutBy, so a checked-in item no longer records which server instance held it.
     */
    public void checkIn( Date retryDate, Date now ) {
        InternalMethods.asWorkItemInternal(getOwner()).setStatus(WorkItemStatusType.TC_AVAILABLE.get());
        getOwner().setAvailableSinceAsLong(retryDate.getTime());
        getOwner().setCheckedOutBy(null);
        getOwner().setLastUpdateTime(now);
    }

    /**
     * Clearing availableSince takes the item out of the time-based availability ordering. A null
     * exception leaves any previously stored exception text in place.
     */
    public void fail( Date now, String exception ) {
        InternalMethods.asWorkItemInternal(getOwner()).setStatus(WorkItemStatusType.TC_FAILED.get());
        getOwner().setLastUpdateTime(now);

        InternalMethods.asWorkItemInternal(getOwner()).setAvailableSince(null);

        if( exception != null ) {
            InternalMethods.asWorkItemInternal(getOwner()).setException(exception);
        }
    }

    /**
     * Returns null when no ID is stored; otherwise loads the bean by its ID through the owner's
     * bundle.
     */
    public ProcessHistory getProcessHistory() {
        Long processHistoryID = getOwner().getProcessHistoryID();
        if( processHistoryID == null ) {
            return null;
        }
        return (ProcessHistory) getOwner().getBundle().loadBean(new Key(ProcessHistory.TYPE.get(), processHistoryID));
    }

    /**
     * Only the ID value is stored. A temporary bean is therefore rejected with
     * IllegalArgumentException, and null clears the link.
     */
    public void setProcessHistory( ProcessHistory processHistory ) {
        if( processHistory == null ) {
            getOwner().setProcessHistoryID(null);
        }
        else if( InternalMethods.asProcessHistoryInternal(processHistory).isTemporary() ) {
            throw new IllegalArgumentException("Cannot set ProcessHistory while it's a temporary bean");
        }
        else {
            getOwner().setProcessHistoryID( processHistory.getID().getValue() );
        }
    }

    /**
     * Example: an item on its first attempt reports 0 retries.
     */
    public Integer getNumRetries() {
        return getOwner().getAttempts() - 1;
    }


    /**
     * longValue drops any fractional part of the stored BigDecimal; null stays null.
     */
    public Long getAvailableSinceAsLong() {
        BigDecimal val = InternalMethods.asWorkItemInternal(getOwner()).getAvailableSince();
        return val == null ? null : val.longValue();
    }

    public Date getAvailableSinceAsDate() {
        BigDecimal val = InternalMethods.asWorkItemInternal(getOwner()).getAvailableSince();
        return val == null ? null : new Date(val.longValue());
    }

    public void setAvailableSinceAsLong( Long v ) {
        if( v == null ) {
            InternalMethods.asWorkItemInternal(getOwner()).setAvailableSince(null);
        }
        else {
            InternalMethods.asWorkItemInternal(getOwner()).setAvailableSince(BigDecimal.valueOf(v));
        }
    }

    private Integer getPriority() {
        return getOwner().getPriority();
    }

    private void setCreationTime(Date value) {
        InternalMethods.asWorkItemInternal(getOwner()).setCreationTime(value);
    }

}
