/*
 * Wraps a stored query and turns it into iterable results. It keeps filters, order-by columns, a
 * chunking processor, cache control and an optional column selection, and passes all of them to a
 * new QueryResultImpl each time an iterator is requested. Construction may add a distance sort for
 * proximity searches and a branch join for eff-dated types, recursing into both sides of grouping
 * queries. Count calls store a row-count hint that later iterators receive, and filter changes
 * discard it. select records bean paths and returns a delegating result that yields column rows
 * instead of beans.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.DistanceFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryProcessorImpl<T extends Bean> extends QueryProcessorBase<T> implements DBQueryProcessor<T> {
    /**
     * Tells each result what to load per row: keys only, whole beans, or the selected column
     * values.
     */
    enum FetchType {
      FETCH_IDS, FETCH_BEANS, FETCH_COLUMNS
    }

    private Query<T> _storedQuery = null;
    private List<IQueryFilter> _filterList = new ArrayList<IQueryFilter>();
    private List<OrderByColumn> _obColumns = new ArrayList<OrderByColumn>();
    /**
     * Starts without chunking; keyIterator and iterator replace it with 100-row chunking once a
     * caller starts past row zero.
     */
    private ChunkingProcessor _chunkProcessor = NoChunkingProcessor.getInstance();
    private BeanCacheControl _cacheControl = BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE;
    private FetchType _fetchType = FetchType.FETCH_BEANS;
    /**
     * Null means the row count is unknown; getCount and a non-capped getCountLimitedBy fill it,
     * and adding or clearing filters resets it.
     */
    private Integer _numResultsHint = null;
    private QueryResultsLoadedCallback _callback;

    /**
     * Stays null until select is called; a non-empty list makes iterator fetch columns instead of
     * beans.
     */
    private List<QueryColumnBeanPath> _selectBeanPaths;

    public QueryProcessorImpl(Query<T> storedQuery) {
        _storedQuery = storedQuery;
        // Runs while _obColumns is still empty, so the clearing inside orderBy does nothing and
        // the distance column becomes the first sort key.
        maybeAddOrderByForProximitySearch();
        maybeAddEffDatedBranchJoin(_storedQuery);
    }

    /**
     * Grouping queries carry no table of their own, so both operands are visited recursively.
     */
    private static void maybeAddEffDatedBranchJoin(Query<?> query) {
      if (query != null) {
        if (query instanceof GroupingQuery) {
          maybeAddEffDatedBranchJoin(((GroupingQuery) query).getLhs());
          maybeAddEffDatedBranchJoin(((GroupingQuery) query).getRhs());
        } else if (!(query.getPrimaryTableObject().getRestriction().getFindTemporaryBranches()) && InternalMethods.asIEntityTypeInternal(query.getQueryType()).isEffDated()) {
          ILinkPropertyInfo branchProperty = (ILinkPropertyInfo) InternalMethods.asIEntityTypeInternal(query.getQueryType()).getBranchIdProperty();
          TableObject existingJoin = query.getPrimaryTableObject().findExistingJoin(branchProperty);
          // Reuses an existing join on the branch property instead of adding a second one.
          if (existingJoin == null) {
            query.getPrimaryTableObject().join(branchProperty);
          }
        }
      }
    }

    private void maybeAddOrderByForProximitySearch() {
        // Grouping queries are skipped; for others the primary table object is cast to
        // TableObjectImpl to reach its proximity data.
        if (_storedQuery != null && !(_storedQuery instanceof GroupingQuery)) {
            TableObjectImpl primaryTableObject = (TableObjectImpl) _storedQuery.getPrimaryTableObject();
            if (primaryTableObject.hasProximitySearch()) {
                ProximitySearchData proximitySearchData = primaryTableObject.getSpatialSearchDataAsProximitySearch();
                String beanPath = proximitySearchData.getBeanPath();
                QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(new DistanceFunction(proximitySearchData, beanPath), beanPath);
                orderBy(queryColumnBeanPath);
            }
        }
    }

    /**
     * Null filters are ignored; a real filter changes the row count, so the cached hint is
     * dropped.
     */
    public void addFilter(IQueryFilter filter) {
      if (filter != null) {
        _filterList.add(filter);
        _numResultsHint = null;
      }
    }

    public void setCallback(QueryResultsLoadedCallback callback) {
      this._callback = callback;
    }

    /**
     * The hint is only dropped when something was actually removed.
     */
    public void clearFilters() {
        if (!_filterList.isEmpty()) {
          _filterList.clear();
          _numResultsHint = null;
        }
    }

    public void setChunkingProcessor(ChunkingProcessor chunkSize) {
        _chunkProcessor = chunkSize;
    }

    public Iterator<Key> keyIterator() {
        return keyIterator(0);
    }

    /**
     * Negative start rows are treated as zero.
     */
    public Iterator<Key> keyIterator(int startRow) {
        if (startRow < 0) {
            startRow = 0;
        }

        ChunkingProcessor processor = getChunkProcessor();
        // Starting past row zero with no chunking switches to 100-row chunks and stores that
        // processor, so later iterators reuse it.
        if (startRow != 0 &&
            (processor == NoChunkingProcessor.getInstance())) {
            processor = new ResultSetChunkingProcessor(100); //basic chunking processor
            _chunkProcessor = processor;
        }
        // A fresh result is built from the current state on every call, with the live filter list
        // and a snapshot of the sort columns.
        return new QueryResultImpl<Key>(getStoredQuery(), getFilters(), FetchType.FETCH_IDS, null,
                                        getObColumns(), _cacheControl, startRow, processor,
                                        _callback, _numResultsHint).iterator();
    }

    public Iterator<T> iterator(int startRow) {
      if (startRow < 0) {
        startRow = 0;
      }

      ChunkingProcessor processor = getChunkProcessor();
      if (startRow != 0 &&
          (processor == NoChunkingProcessor.getInstance())) {
        processor = new ResultSetChunkingProcessor(100); //basic chunking processor
        _chunkProcessor = processor;
      }

      // After select with at least one column, rows are fetched as the selected columns; otherwise
      // whole beans are loaded.
      return new QueryResultImpl<T>(getStoredQuery(), getFilters(), !isRowQuery() ? FetchType.FETCH_BEANS : FetchType.FETCH_COLUMNS,
          !isRowQuery() ? null : getQuerySelectColumns().toArray(new QueryColumnBeanPath[getQuerySelectColumns().size()]),
          getObColumns(), _cacheControl, startRow, processor,
          _callback, _numResultsHint).iterator();
    }

    private boolean isRowQuery() {
      return (getQuerySelectColumns() != null && !getQuerySelectColumns().isEmpty());
    }

    public Iterator<T> iterator() {
      return iterator(0);
    }

  public int getCount() {
        // The exact count is kept as a hint for later result sets.
        _numResultsHint = PLDependencies.getQueryHelper().getNumRows(getStoredQuery(), getFilters(), getQuerySelectColumns());
        return _numResultsHint;
    }

  @Override
  public T getOnlyResult() throws MultipleMatchesException {
    // On several matches the SQL is regenerated with empty extra lists so its text can appear in
    // the message, with the original exception kept as the cause.
    try {
      return super.getOnlyResult();
    } catch (MultipleMatchesException mme) {
      SQLDataHolder sql = _storedQuery.generateSQL(Collections.EMPTY_LIST, Collections.EMPTY_LIST, false, true);
      throw new MultipleMatchesException(PLDisplayKeys.Java_Database_Query_MultipleMatchesExeceptionWithDetails.localize(sql.toString()), mme);
    }
  }

  public int getCountLimitedBy(int limit) {
        int boundedCount = PLDependencies.getQueryHelper().getNumRowsLimitedBy(getStoredQuery(), getFilters(), getQuerySelectColumns(), limit);
        // A count equal to the limit may be truncated, so only a smaller one is trusted: limit 50
        // returning 12 sets the hint to 12, while returning 50 leaves it untouched.
        if (boundedCount < limit) {
            _numResultsHint = boundedCount;
        }
        return boundedCount;
    }

    public boolean isCapped() {
        return false;
    }

    /**
     * Returns the live list, so changes made through it reach later iterators without resetting
     * the hint.
     */
    public List getFilters() {
        return _filterList;
    }

    /**
     * Copies into a new array, so later sort changes do not alter results already built.
     */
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
		// The returned type follows _fetchType, which setCacheControl resets to FETCH_BEANS.
		if (_fetchType == FetchType.FETCH_BEANS) {
			return InternalMethods.asIEntityTypeInternal(_storedQuery.getReturnType()).getQueryType();
		} else if (_fetchType == FetchType.FETCH_IDS) {
			return TypeSystem.get(Key.class);
		} else {
			return TypeSystem.get(QueryRow.class);
		}
	}

	@Override
  public void setCacheControl(BeanCacheControl cacheControl) {
    _fetchType = FetchType.FETCH_BEANS;
    _cacheControl = cacheControl;
  }

	@Override
	public String toString() {
	    // Prints the bound values on one line, then the SQL text generated without extra filters
	    // or sort columns.
	    SQLDataHolder sql = _storedQuery.generateSQL(Collections.EMPTY_LIST, Collections.EMPTY_LIST, false, true);
	    return AbstractPreparedStatementHandler.convertCCValuesToSQLValues(sql.getValues()) + "\n" + sql.getSqlText().toString();
	}

  private void setQuerySelectColumns(List<QueryColumnBeanPath> beanPaths) {
    // Copies the paths, so later writes to the caller's list or varargs array do not change the
    // selection.
    _selectBeanPaths = new ArrayList<QueryColumnBeanPath>(beanPaths);
  }

  private List<QueryColumnBeanPath> getQuerySelectColumns() {
    return _selectBeanPaths;
  }

	public SortColumn addAscendingSortColumn(String strColumnPath) {
		SortColumn sc = new SortColumn(strColumnPath, SortOrder.ASCENDING);
		// Direction is stored as an int, 1 for descending and 0 for ascending, so this always adds
		// 0, with no monetary expansion.
		OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), ((sc.getOrder() == SortOrder.DESCENDING) ? 1 : 0));
		_obColumns.add(orderByColumn);
		return sc;
	}

	public SortColumn addDescendingSortColumn(String strColumnPath) {
		SortColumn sc = new SortColumn(strColumnPath, SortOrder.DESCENDING);
		// Always adds direction 1 here.
		OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), ((sc.getOrder() == SortOrder.DESCENDING) ? 1 : 0));
		_obColumns.add(orderByColumn);
		return sc;
	}

	/**
	 * The proximity distance sort is re-added after clearing, so a proximity query never loses it.
	 */
	public void clearSortColumns() {
		if (!_obColumns.isEmpty()) {
			_obColumns.clear();
			maybeAddOrderByForProximitySearch();
		}
	}

	/**
	 * For a proximity query with sort list [distance, a], orderBy(b) clears the list, re-adds
	 * distance and appends b, giving [distance, b].
	 */
	public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
		clearSortColumns();
		thenBy(column);
		return this;
	}

	public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
		clearSortColumns();
    thenByDescending(column);
	  return this;
	}

	public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
	  thenByImpl(column, 0);
	  return this;
	}

	public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    thenByImpl(column, 1);
	  return this;
	}

	private void thenByImpl(QueryColumnBeanPath column, int ordering) {
		// A monetary amount is sorted as two columns, currency first and then amount, both in the
		// same direction.
		if (column.getLeafProperty() instanceof IMonetaryAmountPropertyInfoInternal) {
			IMonetaryAmountPropertyInfoInternal maProp = (IMonetaryAmountPropertyInfoInternal) column.getLeafProperty();

			IEntityPropertyInfo amtProp = (IEntityPropertyInfo) maProp.getOwnersType().getTypeInfo().getProperty(maProp.getAmountPropertyName());
			IEntityPropertyInfo curProp = (IEntityPropertyInfo) maProp.getOwnersType().getTypeInfo().getProperty(maProp.getCurrencyPropertyName());

	    _obColumns.add(new OrderByColumn(new QueryColumnBeanPath(curProp), ordering));
		  _obColumns.add(new OrderByColumn(new QueryColumnBeanPath(amtProp), ordering));
		} else {
	    _obColumns.add(new OrderByColumn(column, ordering));
		}
	}

	/**
	 * The columns are also stored on this processor, so getCount and its own iterator switch to
	 * the column selection.
	 */
	public IQueryResult<T, QueryRow> select(QueryColumnBeanPath ...columns) {
    setQuerySelectColumns(Arrays.asList(columns));
		return new DelegatingResultSet<T, QueryRow>(this) {
      @Override
      public Iterator<QueryRow> iterator(int startRow) {
        // Passes startRow and the current chunking processor through unchanged, along with the
        // original columns array.
        ChunkingProcessor processor = QueryProcessorImpl.this.getChunkProcessor();
        return new QueryResultImpl<QueryRow>(QueryProcessorImpl.this.getStoredQuery(), QueryProcessorImpl.this.getFilters(),
            FetchType.FETCH_COLUMNS, columns, QueryProcessorImpl.this.getObColumns(), _cacheControl, startRow,
            processor, _callback, _numResultsHint).iterator();
      }
    };
	}
}
