/*
 * Lists the chunks recorded for one load encryption table, selecting chunks that link to this
 * table's bean and ordering them by start time ascending so the earliest chunk comes first.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.LoadEncryptChunk;
import entity.LoadEncryptTable;

import gw.api.database.IQueryBeanResult;

public class LoadEncryptTableImpl extends AbstractKeyableBeanProxy implements LoadEncryptTablePublicMethods
{
    public LoadEncryptTableImpl(LoadEncryptTable owner)
    {
        super(owner);
    }

    protected LoadEncryptTable getOwner()
    {
        return (LoadEncryptTable) super.getOwner();
    }

    /**
     * Builds a fresh query on each call; the restriction compares the chunk's table link against
     * the owner bean itself, not its ID.
     */
    public IQueryBeanResult<LoadEncryptChunk> findLoadEncryptChunksInTimeOrder()
    {
        Query q = new QueryImpl<LoadEncryptChunk>(LoadEncryptChunk.TYPE.get());
        q.getPrimaryTableObject()
            .getRestriction()
            .compareEquals(LoadEncryptChunk.LOADENCRYPTTABLE_PROP.get(), getOwner(), true);

        IQueryBeanResult processor = q.getProcessor();
        processor.orderBy(LoadEncryptChunk.STARTTIME_PROP.get());
        return processor;
    }
}
