/*
 * Internal entity interface that adds status checks, process history assignment, the
 * non-deprecated lifecycle methods and a profiling description to the public work item methods. It
 * also exposes one shared WorkItemFinder as the constant Finder.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.WorkItemFinder;
import com.elnovio.pl.domain.workqueue.WorkItemPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ProcessHistory;

import java.util.Date;

@EntityInterface( InterfaceVisibility.INTERNAL )
public interface WorkItemInternalMethods extends WorkItemPublicMethods
{
    WorkItemFinder Finder = new WorkItemFinder();

    public String getProfilingDescription();

    public boolean isCheckedOut();
    
    public boolean isAvailable();

    public boolean isFailed();

    public void setProcessHistory( ProcessHistory aProcessHistory );

    public void initialize( Date now );
    /**
     * Re-declared here without the deprecation that the public interface places on these lifecycle
     * methods.
     */
    public void checkOut( Date now, int instanceNumber, long checkoutIntervalInMillis );
    public void checkIn( Date retryDate, Date now );
    public void fail( Date now, String exception );
}
