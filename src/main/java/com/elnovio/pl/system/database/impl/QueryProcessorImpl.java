/*
 * Builds, configures and runs a database query for one stored Query. It collects persistent and
 * non-persistent filters, sort columns, cache control, a chunking processor and optional select
 * columns. Each time an iterator is requested, it hands a fresh copy of those settings to a new
 * QueryResultImpl. The constructor joins the branch table for effective-dated entities and adds an
 * implicit distance sort for proximity searches before any caller setting. Counting calls store
 * the row count as a hint, which is passed to later iterators and reset to null whenever the
 * filters change.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.system.database.DistanceFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.MultipleMatchesException;
import gw.api.database.QueryRow;
import gw.api.filters.IQueryFilter;
import gw.api.locale.DisplayKey;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QueryProcessorImpl<T extends Bean> extends QueryProcessorBase<T> implements DBQueryProcessor<T> {

    /**
     * Chooses what each fetched row becomes (keys, beans of the query type, or QueryRow);
     * getIntrinsicType reports the matching element type.
     */
    enum FetchType {

        FETCH_IDS {
          @Override
          protected IType getIntrinsicType(Query<?> storedQuery) {
            return TypeSystem.get(Key.class);
          }
        },

        FETCH_BEANS {
          @Override
          protected IType getIntrinsicType(Query<?> storedQuery) {
            // The bean element type is the query type of the stored query's return entity type.
            return InternalMethods.asIEntityTypeInternal(storedQuery.getReturnType()).getQueryType();
          }
        },

        FETCH_COLUMNS {
          @Override
          protected IType getIntrinsicType(Query<?> storedQuery) {
            return TypeSystem.get(QueryRow.class);
          }
        };

        protected abstract IType getIntrinsicType(Query<?> storedQuery);
    }

    /**
     * May be null; both constructor helpers check for null before using it.
     */
    private Query<T> _storedQuery = null;

    // Persistent filters survive clearNonPersistentFilters(); the others do not
    private final List<IQueryFilter> _persistentFilterList = new ArrayList<IQueryFilter>();
    private final List<IQueryFilter> _filterList = new ArrayList<IQueryFilter>();

    private final List<OrderByColumn> _obColumns = new ArrayList<OrderByColumn>();

    /**
     * Starts without chunking; keyIterator and iterator switch it to 100-row chunking when asked
     * to start past row 0.
     */
    private ChunkingProcessor _chunkProcessor = NoChunkingProcessor.getInstance();
    private BeanCacheControl _cacheControl = BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE;
    private FetchType _fetchType = FetchType.FETCH_BEANS;
    /**
     * Row count from the last getCount, or from a getCountLimitedBy result that fell below its
     * limit; null means unknown.
     */
    private Integer _numResultsHint = null;
    private QueryResultsLoadedCallback _callback;

    /**
     * Null until select is called; when it is non-empty, iterator fetches QueryRow columns instead
     * of beans.
     */
    private List<QueryColumnBeanPath> _selectBeanPaths;

    public QueryProcessorImpl(Query<T> storedQuery) {
        _storedQuery = storedQuery;
        // Running this first makes the distance sort the first sort column, ahead of any caller
        // sort.
        maybeAddOrderByForProximitySearch();
        maybeAddEffDatedBranchJoin(_storedQuery);
    }

    /**
     * Recurses into both sides of a grouping query so that every leaf query is handled. A leaf
     * gets a branch join only when it is effective-dated and not set to find temporary branches,
     * and an existing join on the branch property is reused rather than added twice.
     */
    private static void maybeAddEffDatedBranchJoin(Query<?> query) {
      if (query == null) {
          return;
      }

      if (query instanceof GroupingQuery) {
          maybeAddEffDatedBranchJoin(((GroupingQuery) query).getLhs());
          maybeAddEffDatedBranchJoin(((GroupingQuery) query).getRhs());
      } else if (!query.getPrimaryTableObject().getRestriction().getFindTemporaryBranches() &&
              InternalMethods.asIEntityTypeInternal(query.getQueryType()).isEffDated()) {
        ILinkPropertyInfo branchProperty = (ILinkPropertyInfo)InternalMethods.asIEntityTypeInternal(query.getQueryType()).getBranchIdProperty();

        TableObject existingJoin = query.getPrimaryTableObject().findExistingJoin(branchProperty);

        if (existingJoin == null) {
          query.getPrimaryTableObject().join(branchProperty);
        }

      }
    }

    private void maybeAddOrderByForProximitySearch() {
        if (_storedQuery == null || _storedQuery instanceof GroupingQuery) {
            //We do not support implicit proximity based sorting for GroupingQueries
            return;
        }
        TableObjectImpl primaryTableObject = (TableObjectImpl) _storedQuery.getPrimaryTableObject();
        // Only non-grouping queries whose primary table has a proximity search get the implicit
        // sort.
        if (primaryTableObject.hasProximitySearch()) {
            //Order by a function using the bean column & the lat/long associated
            ProximitySearchData proximitySearchData = primaryTableObject.getSpatialSearchDataAsProximitySearch();
            String beanPath = proximitySearchData.getBeanPath();
            // The sort key is a distance function over the searched bean path; orderBy sorts it
            // ascending, so nearer rows come first.
            QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(new DistanceFunction(proximitySearchData, beanPath), beanPath);
            orderBy(queryColumnBeanPath);
        }
    }

    @Override
    public void addPersistentFilter(IQueryFilter filter) {
        if (filter != null) {
            _persistentFilterList.add(filter);
            // Any change to the filter set makes the cached count stale.
            _numResultsHint = null;
        }

    }

    @Override
    public void addFilter(IQueryFilter filter) {
        if (filter != null) {
            _filterList.add(filter);
            _numResultsHint = null;
        }

    }

    public void setCallback(QueryResultsLoadedCallback callback) {
      _callback = callback;
    }

    @Override
    public void clearFilters() {
        // The hint is reset only when a list actually had filters to remove.
        if (!_persistentFilterList.isEmpty()) {
            _persistentFilterList.clear();
            _numResultsHint = null;
        }
        if (!_filterList.isEmpty()) {
            _filterList.clear();
            _numResultsHint = null;
        }
    }

    @Override
    public void clearNonPersistentFilters() {
      // Persistent filters are kept; only the non-persistent list is cleared.
      if (!_filterList.isEmpty()) {
        _filterList.clear();
        _numResultsHint = null;
      }

    }

    @Override
    public void setChunkingProcessor(ChunkingProcessor chunkSize) {
        _chunkProcessor = chunkSize;
    }

    @Override
    public Iterator<Key> keyIterator() {
      return keyIterator(0);
    }

    @Override
    public Iterator<Key> keyIterator(int startRow) {
      // A negative start row is clamped to 0.
      if( startRow < 0)
        startRow = 0;
      ChunkingProcessor processor = getChunkProcessor();
      // Starting past row 0 without chunking installs a 100-row chunking processor and stores it
      // on this object, so later iterators chunk too; for example keyIterator(250) on a default
      // processor gets ResultSetChunkingProcessor(100).
      if(startRow != 0 && processor == NoChunkingProcessor.getInstance() ) {
        processor =  new ResultSetChunkingProcessor(100);
        _chunkProcessor = processor;
      }
      // getFilters and getObColumns return new collections, so filters or sorts added later do not
      // change an iterator already handed out.
      return (Iterator<Key>) new QueryResultImpl(getStoredQuery(), getFilters(), FetchType.FETCH_IDS, null,
          getObColumns(), _cacheControl, startRow,
          processor, _callback, _numResultsHint).iterator();
    }

    @Override
    public Iterator<T> iterator(int startRow) {
      if( startRow < 0)
        startRow = 0;
      ChunkingProcessor processor = getChunkProcessor();
      if(startRow != 0 && processor == NoChunkingProcessor.getInstance() ) {
        processor =  new ResultSetChunkingProcessor(100);
        _chunkProcessor = processor;
      }
      // Fetches beans unless select columns are set; in that case it fetches QueryRow columns and
      // passes them as an array.
      return new QueryResultImpl(getStoredQuery(), getFilters(), !isRowQuery() ? FetchType.FETCH_BEANS : FetchType.FETCH_COLUMNS,
          !isRowQuery() ? null : getQuerySelectColumns().toArray(new QueryColumnBeanPath[getQuerySelectColumns().size()]),
          getObColumns(), _cacheControl, startRow,
          processor, _callback, _numResultsHint).iterator();
    }

    private boolean isRowQuery() {
      // True only after select was called with at least one column.
      return getQuerySelectColumns() != null && !getQuerySelectColumns().isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return this.iterator(0);
    }

    @Override
    public int getCount() {
        // Runs a count query with the current filters and select columns, and caches the result as
        // the hint for later iterators.
        _numResultsHint =  PLDependencies.getQueryHelper().getNumRows(getStoredQuery(), getFilters(), getQuerySelectColumns());
        return _numResultsHint;
    }

    @Override
    public T getAtMostOneRow() throws MultipleMatchesException {
      try {
         return super.getAtMostOneRow();
      }
      catch (MultipleMatchesException mme) {
        // Rethrows with a message that embeds the stored query's generated SQL, and keeps the
        // original exception as the cause.
        SQLDataHolder sql = _storedQuery.generateSQL(Collections.EMPTY_LIST, Collections.EMPTY_LIST, false, true);
        throw new MultipleMatchesException(DisplayKey.get("Java.Database.Query.MultipleMatchesExeceptionWithDetails", sql.toString()),mme );
      }
    }


    @Override
    public int getCountLimitedBy(int limit) {
      int boundedCount = PLDependencies.getQueryHelper().getNumRowsLimitedBy(getStoredQuery(), getFilters(), getQuerySelectColumns(), limit);
      // Only a count below the limit is the true total; a count equal to the limit may be cut off,
      // so the hint is left alone. With limit 50, a result of 12 sets the hint to 12, while a
      // result of 50 does not.
      if (boundedCount < limit) {
        _numResultsHint = boundedCount;
      }

      return boundedCount;
    }

    /**
     * Consolidate filter list
     *
     * @return a consolidated filter list
     */
    public List<IQueryFilter> getFilters() {
        // Persistent filters come first, followed by non-persistent ones, in a new list each call.
        return Lists.newArrayList(Iterables.concat(_persistentFilterList, _filterList));
    }

    @Override
    public boolean isCapped() {
        return false;
    }

    OrderByColumn[] getObColumns() {
        return _obColumns.toArray(new OrderByColumn[_obColumns.size()]);
    }

    ChunkingProcessor getChunkProcessor() {
        return _chunkProcessor;
    }

    public Query<T> getStoredQuery() {
        return _storedQuery;
    }

    @Override
    public IType getIntrinsicType() {
        return _fetchType.getIntrinsicType(_storedQuery);
    }

    /**
     * An alternative method of cache control if the caller wishes to bypass the cache or the global cache or
     * denote the entity read should not be entered in the cache.
     * The default is LOAD_USING_AND_UPDATE_GLOBAL_CACHE.
     *
     * @param cacheControl specify the way the cache should be accessed
     */
    @Override
    public void setCacheControl(BeanCacheControl cacheControl) {
        // Setting cache control also resets the fetch type to beans.
        this._fetchType = FetchType.FETCH_BEANS;
        _cacheControl = cacheControl;
    }

    private void setQuerySelectColumns(List<QueryColumnBeanPath> beanPaths) {
      // Copies the list, so the caller's array-backed list from select is not shared.
      _selectBeanPaths = new ArrayList<QueryColumnBeanPath>(beanPaths);
    }

    private List<QueryColumnBeanPath> getQuerySelectColumns() {
      return _selectBeanPaths;
    }

    @Override
    public SortColumn addAscendingSortColumn(String strColumnPath) {
        SortColumn sc = new SortColumn(strColumnPath, SortOrder.ASCENDING);
        // Ordering code 1 means descending and 0 ascending, the same codes thenBy and
        // thenByDescending use.
        OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
        _obColumns.add(orderByColumn);
        return sc;
    }

    @Override
    public SortColumn addDescendingSortColumn(String strColumnPath) {
        SortColumn sc = new SortColumn(strColumnPath, SortOrder.DESCENDING);
        OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
        _obColumns.add(orderByColumn);
        return sc;

    }

    @Override
    public void clearSortColumns() {
      // Clearing re-adds the implicit proximity sort. The non-empty check stops the recursion,
      // because that re-add calls orderBy, which calls back here while the list is empty.
      if( !_obColumns.isEmpty()) {
        _obColumns.clear();
        maybeAddOrderByForProximitySearch();
      }
    }


  @Override
  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
    // On a proximity query, orderBy(x) ends with the distance column first and then x, because
    // clearSortColumns re-adds the distance sort before thenBy appends x.
    clearSortColumns();
    thenBy(column);
    return this;
  }

  @Override
  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
    clearSortColumns();
    thenByDescending(column);
    return this;
  }

  @Override
  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
    thenByImpl(column, 0);
    return this;
  }

  @Override
  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    thenByImpl(column, 1);
    return this;
  }

  private void thenByImpl(QueryColumnBeanPath column, int ordering) {
    // A monetary amount sorts as two columns, currency then amount, both with the same ordering,
    // built from the column's path without its leaf.
    if(column.getQueryableProperty() instanceof IMonetaryAmountPropertyInfo) {
      final IMonetaryAmountPropertyInfoInternal maProp = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) column.getQueryableProperty());
      _obColumns.add(new OrderByColumn(new QueryColumnBeanPath(column.getPathWithoutLeaf() + "." + maProp.getCurrencyPropertyName()), ordering));
      _obColumns.add(new OrderByColumn(new QueryColumnBeanPath(column.getPathWithoutLeaf() + "." + maProp.getAmountPropertyName()), ordering));
    }
    else
      _obColumns.add(new OrderByColumn(column, ordering));
  }

  @Override
  public IQueryResult<T, QueryRow> select(final QueryColumnBeanPath... columns) {
    // Stores the columns on this processor as well, so the plain iterator also switches to
    // QueryRow fetching.
    setQuerySelectColumns(Arrays.asList(columns));
    return new DelegatingResultSet<T, QueryRow>(this) {
      @Override
      public Iterator<QueryRow> iterator(int startRow) {
        // Uses the current chunk processor as it is, with no switch to 100-row chunking for a
        // nonzero start row.
        ChunkingProcessor processor = QueryProcessorImpl.this.getChunkProcessor();
        return new QueryResultImpl(QueryProcessorImpl.this.getStoredQuery(), QueryProcessorImpl.this.getFilters(), FetchType.FETCH_COLUMNS, columns,
            QueryProcessorImpl.this.getObColumns(), _cacheControl, startRow,
            processor,  _callback, _numResultsHint).iterator();
      }
    };
  }

  @Override
  @NotNull
  @VisibleForTesting
  public String toString() {
    // Renders the stored query without select or sort columns: bind values on the first line, then
    // the SQL text.
    final SQLDataHolder sql = _storedQuery.generateSQL(Collections.EMPTY_LIST,Collections.EMPTY_LIST, false, true);
    return sql.getValues().toString() + "\n" + sql.getSqlText().toString();
  }
}
