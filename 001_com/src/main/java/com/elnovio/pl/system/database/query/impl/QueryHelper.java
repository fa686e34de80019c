package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.entity.KeyList;

import gw.api.database.BeanCacheControl;

import java.util.Collection;
import java.util.List;

/**
 * Interface defining features added to the Query delegate, to raise the
 * signal-noise ratio within the Query class itself.
 */
public interface QueryHelper {

    /**
     * The paging methods take startRow and chunkSize. fetchKeys and fetchKeyedColumns take
     * maxResultSize in place of a start row.
     */
    public List fetchColumnsDirectly(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] orderByColumns, int startRow, int chunkSize);

    public KeyList fetchKeys(Query query, OrderByColumn[] orderByColumns, int maxResultSize, int chunkSize);

    public List fetchKeyedColumns(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] orderByColumns, int maxResultSize, int chunkSize);

    public List fetchBeansDirectly(Query query, OrderByColumn[] orderByColumns, int startRow, int chunkSize);

    public List fetchBeansByIds(Query query, OrderByColumn[] orderByColumns, int startRow, int chunkSize, BeanCacheControl cacheIfBelow);

    public Collection fetchAndPopulateBeans(Query query, Collection beans);

    /**
     * These counting methods take an extra argument list, which the count methods of
     * QueryExecuterImpl do not.
     */
    public int getNumRows(Query query, List extraArgs);

    public int getNumRowsLimitedBy(Query query, List extraArgs, int limit);
    
}
