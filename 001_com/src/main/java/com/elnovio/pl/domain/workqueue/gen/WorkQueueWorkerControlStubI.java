/*
 * Declares the worker-control contract and its property caches. Each cache is built from TYPE plus
 * a column name, so the property it yields is tied to this one entity type rather than resolved
 * per owner as in WorkItemStubI.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.workqueue.WorkQueueWorkerControl;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.WorkQueueWorkerControl")
public interface WorkQueueWorkerControlStubI extends KeyableBean {
    EntityIntrinsicTypeReference<WorkQueueWorkerControl> TYPE = new EntityIntrinsicTypeReference<>("entity.WorkQueueWorkerControl");
    ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    ColumnPropertyInfoCache LASTEXECUTIONTIME_PROP = new ColumnPropertyInfoCache(TYPE, "LastExecutionTime");
    /**
     * WorkQueueWorkerControlImpl restricts its lookup on this column to find the single control
     * row for a queue name.
     */
    ColumnPropertyInfoCache WORKQUEUENAME_PROP = new ColumnPropertyInfoCache(TYPE, "WorkQueueName");

    Date getLastExecutionTime();

    void setLastExecutionTime(Date value);

    String getWorkQueueName();

    void setWorkQueueName(String value);
}
