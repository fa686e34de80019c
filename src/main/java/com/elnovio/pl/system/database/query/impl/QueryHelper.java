package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.entity.KeyList;

import gw.api.database.BeanCacheControl;
import gw.api.filters.IQueryFilter;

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
     * These counting methods apply the filters to the query first; the select columns are passed
     * on to QueryExecuterImpl's count methods.
     */
    public int getNumRows(Query query, List<? extends IQueryFilter> filters, List<QueryColumnBeanPath> selectColumns);

    public int getNumRowsLimitedBy(Query query, List<? extends IQueryFilter> filters, List<QueryColumnBeanPath> selectColumns, int limit);
    
}
