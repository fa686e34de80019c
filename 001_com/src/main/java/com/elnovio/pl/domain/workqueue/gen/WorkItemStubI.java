/*
 * Declares the WorkItem field contract and the shared descriptors that WorkItemStub resolves per
 * entity type. Each descriptor is an interface constant holding only a column or link name, and an
 * implementation binds it to a concrete type at call time through get(type). Getter and setter
 * pairs follow the descriptors one to one, except the process-history link, which has both a key
 * pair and an entity pair.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.WorkItem")
public interface WorkItemStubI extends Bean {
    /**
     * Type reference for the base WorkItem entity, returned by
     * WorkItemStub.getEntityIntrinsicType.
     */
    EntityIntrinsicTypeReference<WorkItem> TYPE = new EntityIntrinsicTypeReference<>("entity.WorkItem");
    ColumnDynPropertyInfo CHECKEDOUTBY_DYNPROP = new ColumnDynPropertyInfo("CheckedOutBy");
    ColumnDynPropertyInfo CREATIONTIME_DYNPROP = new ColumnDynPropertyInfo("CreationTime");
    ColumnDynPropertyInfo EXCEPTION_DYNPROP = new ColumnDynPropertyInfo("Exception");
    ColumnDynPropertyInfo LASTUPDATETIME_DYNPROP = new ColumnDynPropertyInfo("LastUpdateTime");
    ColumnDynPropertyInfo NUMRETRIES_DYNPROP = new ColumnDynPropertyInfo("NumRetries");
    ColumnDynPropertyInfo PRIORITY_DYNPROP = new ColumnDynPropertyInfo("Priority");
    /**
     * This single link descriptor, named after the ID column, backs both getProcessHistoryID and
     * getProcessHistory.
     */
    LinkDynPropertyInfo PROCESSHISTORY_DYNPROP = new LinkDynPropertyInfo("ProcessHistoryID");
    /**
     * A typekey descriptor, so its value is read and written as a WorkItemStatusType.
     */
    TypekeyDynPropertyInfo STATUS_DYNPROP = new TypekeyDynPropertyInfo("status");

    String getCheckedOutBy();

    void setCheckedOutBy(String value);

    Date getCreationTime();

    void setCreationTime(Date value);

    String getException();

    void setException(String value);

    Date getLastUpdateTime();

    void setLastUpdateTime(Date value);

    Integer getNumRetries();

    void setNumRetries(Integer value);

    Integer getPriority();

    void setPriority(Integer value);

    Key getProcessHistoryID();

    void setProcessHistoryID(Key value);

    ProcessHistory getProcessHistory();

    void setProcessHistory(ProcessHistory value);

    WorkItemStatusType getStatus();

    void setStatus(WorkItemStatusType value);
}
