/*
 * Gives a WorkItem owner typed access to its work-queue fields by wrapping it as an aspect over
 * the owner's bean proxy. Each getter and setter takes a property descriptor from WorkItemStubI
 * and resolves it against the owner's own entity type. It then reads or writes through the
 * AspectBase field methods and casts the result. The process-history link is reached two ways: as
 * its raw Key through getFieldValue, or as a ProcessHistory when the extra true argument is
 * passed. The class is abstract, so a subclass supplies the remaining WorkItem behaviour.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.entity.IEntityType;

import java.util.Date;

public abstract class WorkItemStub extends AspectBase implements WorkItemStubI {
    /**
     * The owner must be a BeanProxy at runtime; any other WorkItem implementation fails here with
     * ClassCastException before the aspect is built.
     */
    protected WorkItemStub(WorkItem owner) {
        super((BeanProxy) owner);
    }

    @Override
    public IEntityType getEntityIntrinsicType() {
        // Reports the base WorkItem type from TYPE, whereas the accessors below resolve their
        // properties against the owner's type, which may be a subtype.
        return TYPE.get();
    }

    @Override
    public WorkItem getOwner() {
        return (WorkItem) super.getOwner();
    }

    @Override
    public String getCheckedOutBy() {
        // The descriptor is looked up by the owner's entity type on each call, so one shared
        // constant resolves against whatever concrete type the owner has; every accessor in this
        // class follows the same pattern.
        return (String) getFieldValueForCodegen(CHECKEDOUTBY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setCheckedOutBy(String value) {
        setFieldValueForCodegen(CHECKEDOUTBY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public Date getCreationTime() {
        return (Date) getFieldValueForCodegen(CREATIONTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setCreationTime(Date value) {
        setFieldValueForCodegen(CREATIONTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public String getException() {
        return (String) getFieldValueForCodegen(EXCEPTION_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setException(String value) {
        setFieldValueForCodegen(EXCEPTION_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public Date getLastUpdateTime() {
        return (Date) getFieldValueForCodegen(LASTUPDATETIME_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setLastUpdateTime(Date value) {
        setFieldValueForCodegen(LASTUPDATETIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public Integer getNumRetries() {
        return (Integer) getFieldValueForCodegen(NUMRETRIES_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setNumRetries(Integer value) {
        setFieldValueForCodegen(NUMRETRIES_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public Integer getPriority() {
        return (Integer) getFieldValueForCodegen(PRIORITY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setPriority(Integer value) {
        setFieldValueForCodegen(PRIORITY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public Key getProcessHistoryID() {
        // Reads the link through getFieldValue rather than getFieldValueForCodegen and casts to
        // Key; getProcessHistory below uses the same descriptor.
        return (Key) getFieldValue(PROCESSHISTORY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setProcessHistoryID(Key value) {
        setFieldValue(PROCESSHISTORY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }

    @Override
    public ProcessHistory getProcessHistory() {
        // With the trailing true argument the same link value is cast to ProcessHistory instead of
        // Key, and setProcessHistory passes true the same way.
        return (ProcessHistory) getFieldValue(PROCESSHISTORY_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
    }

    @Override
    public void setProcessHistory(ProcessHistory value) {
        setFieldValue(PROCESSHISTORY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
    }

    @Override
    public WorkItemStatusType getStatus() {
        return (WorkItemStatusType) getFieldValueForCodegen(STATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()));
    }

    @Override
    public void setStatus(WorkItemStatusType value) {
        setFieldValueForCodegen(STATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
    }
}
