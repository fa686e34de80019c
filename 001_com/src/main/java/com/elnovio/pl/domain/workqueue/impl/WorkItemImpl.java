package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.gen.WorkItemStub;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;

public class WorkItemImpl extends WorkItemStub implements WorkItem {
    public WorkItemImpl(WorkItem owner) {
        super(owner);
    }

    @Override
    public String getProfilingDescription() {
        // The entity ID identifies the work item in profiler reports
        return ((Key) getFieldValue(KeyableBean.ID_DYNPROP.get(getOwner().getIntrinsicType()))).getObjValue().toString();
    }

    /**
     * Get 'checked out by' value used for a WorkItem when worker thread with given number checks out it.
     *
     * @param instanceNumber number of the worker thread
     * @return 'checked out by' value used for the WorkItem
     */
    public static String getCheckedOutByName(int instanceNumber) {
        // For example, server id "node1" and thread 3 give "node1:3". checkOut stores this value
        // in CheckedOutBy.
        return InitTab.getInstance().getEnvironment().getServerId() + ":" + instanceNumber;
    }

    /**
     * Returns true if the WorkItemImpl is checked out
     */
    @Override
    public boolean isCheckedOut() {
        // Checked out only when status is exactly the CHECKEDOUT typekey. A null status counts as
        // not checked out.
        return WorkItemStatusType.TC_CHECKEDOUT.get().equals(getStatus());
    }

    /**
     * Check out the WorkItemImpl
     */
    @Override
    public void checkOut(Date checkoutTime, int instanceNumber) {
        setStatus(WorkItemStatusType.TC_CHECKEDOUT.get());
        // Clears any exception left from an earlier attempt, so the stored exception belongs to
        // the current checkout.
        setException(null);
        setLastUpdateTime(checkoutTime);
        setCheckedOutBy(getCheckedOutByName((instanceNumber)));
    }

    /**
     * Check in the WorkItemImpl
     */
    @Override
    public void checkIn(Date checkinTime) {
        // Leaves Exception and NumRetries untouched, so a failure recorded while checked out
        // survives check-in.
        setStatus(WorkItemStatusType.TC_AVAILABLE.get());
        setCheckedOutBy(null);
        setLastUpdateTime(checkinTime);
    }

}
