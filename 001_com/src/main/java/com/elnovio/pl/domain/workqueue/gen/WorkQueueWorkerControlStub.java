/*
 * Maps the last execution time and queue name of a worker-control entity onto typed getters and
 * setters. Unlike WorkItemStub, this class is itself the keyable bean proxy, and each accessor
 * uses a cache already bound to its type, so get() takes no argument.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class WorkQueueWorkerControlStub extends AbstractKeyableBeanProxy implements WorkQueueWorkerControlStubI {
    @Override
    public Date getLastExecutionTime() {
        return (Date) getFieldValueForCodegen(LASTEXECUTIONTIME_PROP.get());
    }

    @Override
    public void setLastExecutionTime(Date value) {
        setFieldValueForCodegen(LASTEXECUTIONTIME_PROP.get(), value);
    }

    @Override
    public String getWorkQueueName() {
        return (String) getFieldValueForCodegen(WORKQUEUENAME_PROP.get());
    }

    @Override
    public void setWorkQueueName(String value) {
        setFieldValueForCodegen(WORKQUEUENAME_PROP.get(), value);
    }
}
