/*
 * Entity interface published to Gosu that exposes a work item's lifecycle operations, retry count
 * and availability time. The availableSince value is handled as epoch milliseconds, either as a
 * Long or as a Date.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ProcessHistory;

import gw.lang.PublishInGosu;

import java.util.Date;

@EntityInterface( InterfaceVisibility.DOMAIN )
@PublishInGosu
public interface WorkItemPublicMethods
{
    public void initialize();
    @Deprecated
    public void initialize( Date now );
    @Deprecated 
    public void checkOut( Date now, int instanceNumber, long checkoutIntervalInMillis );
    @Deprecated 
    public void checkIn( Date retryDate, Date now );
    @Deprecated 
    public void fail( Date now, String exception );
    public ProcessHistory getProcessHistory();
    /**
     * Implemented as attempts minus one.
     */
    public Integer getNumRetries();

    public Long getAvailableSinceAsLong();
    public Date getAvailableSinceAsDate();
    /**
     * Passing null clears availableSince.
     */
    public void setAvailableSinceAsLong( Long v );

}
