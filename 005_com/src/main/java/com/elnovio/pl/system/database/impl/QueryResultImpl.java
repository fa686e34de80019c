/*
 * Iterates over query results one chunk at a time, and serves as both the Iterable and its own
 * Iterator. hasNext, next and get all go through maybeLoadNextChunk. That method decides from the
 * requested row and the cached chunk whether to run a deep-cloned, filtered copy of the query
 * through the QueryHelper, fetching ids, beans or columns depending on the fetch type. The
 * ChunkingProcessor supplies the chunk size, start row, extra filtering and order-by columns, and
 * aggregate columns force the no-chunking processor. Because iterator() returns this, every
 * iteration shares one cursor, so a second loop continues where the first stopped.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.BeanCacheControl;
import gw.api.filters.IQueryFilter;
import gw.pl.util.Assert;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressWarnings({"RawUseOfParameterizedType", "rawtypes"})
public class QueryResultImpl<T> implements Iterable<T>, Iterator<T> {
  // Start row of Cache
  private int _startRowOfChunk;
  // Absolute row number of the element last returned by next or positioned by get; the offset into
  // _chunk is always _currentRow - _startRowOfChunk.
  private int _currentRow;

  // Chunk used when next called, result set cache
  private List _chunk = null;
  private Query _query = null;
  private List<? extends IQueryFilter> _filterList = null;
  private OrderByColumn[] _obColumns = null;
  private BeanCacheControl _cacheControl = BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY;
  private QueryProcessorImpl.FetchType _fetchType;
  private QueryColumnBeanPath[] _columns = null;
  private QueryResultsLoadedCallback _callback = null;
  private Integer _numResultsHint;
  private ChunkingProcessor _chunkProcessor = null;

  QueryResultImpl(Query query, List<? extends IQueryFilter> filterList, QueryProcessorImpl.FetchType fetchType,
                  QueryColumnBeanPath[] columns, OrderByColumn[] obColumns,
                  BeanCacheControl cacheControl, int startRow, ChunkingProcessor chunkingProcessor,
                  QueryResultsLoadedCallback callback, Integer numResultsHint) {
    // Rejected before any field is set, so an invalid combination never yields a partly built
    // result.
    if (query instanceof DelegateBasedQueryImpl && cacheControl == BeanCacheControl.BYPASS_GLOBAL_CACHE) {
      throw new IllegalStateException("Cannot bypass global cache for delegate based queries.");
    }
    _startRowOfChunk = startRow;
    // Starts one before the start row so that the first hasNext or next looks at startRow itself.
    _currentRow = _startRowOfChunk - 1;
    _chunkProcessor = chunkingProcessor;
    _query = query;
    _filterList = filterList;
    _obColumns = obColumns;
    _cacheControl = cacheControl;
    _fetchType = fetchType;
    _columns = columns;
    _callback = callback;
    _numResultsHint = numResultsHint;
    // Must run after _columns and _chunkProcessor are assigned, because it may replace the
    // processor passed in.
    disableChunkingIfColumnsContainAggregateFunction();
  }

  private void disableChunkingIfColumnsContainAggregateFunction() {
    // If aggregation is being performed, make sure we fetch results in one shot - splitting up the results doesn't take into account aggregation
    if (_columns != null) {
      for (QueryColumnBeanPath column : _columns) {
        if (column.getSqlFunction() != null) {
          if (column.getSqlFunction() instanceof AggregateFunction) {
            // A single aggregate column is enough; the loop stops at the first match.
            _chunkProcessor = NoChunkingProcessor.getInstance();
            break;
          }
        }
      }
    }
  }

  /**
   * Determines if the chunk needs to be loaded
   *
   * @param  rowNum the row number of the data that is needed
   */
  private void maybeLoadNextChunk(int rowNum) {
    // A fetch happens on the first call (no chunk yet), or, when chunking, if the row lies before
    // the chunk start or past the end of a full chunk. A chunk shorter than the chunk size marks
    // the end of the results, so rows beyond it trigger no fetch and hasNext returns false.
    // Without chunking, the first fetch is final.
    QueryHelper helper = PLDependencies.getQueryHelper();

    // We have hit the end of the chunk/cache, get another
    if (_chunk == null ||
        (_chunkProcessor.doesChunking() && ((rowNum - _startRowOfChunk >= _chunk.size() && _chunk.size() == _chunkProcessor.getChunkSize())
            || rowNum - _startRowOfChunk < 0))) {

      if (_chunkProcessor.doesChunking()) {
        // Aligns the chunk start to a multiple of the chunk size, e.g. chunk size 50 and rowNum
        // 120 give start row 100.
        _startRowOfChunk = ((int) (rowNum / _chunkProcessor.getChunkSize())) * _chunkProcessor.getChunkSize();
      }

      // the last of our previous results
      Object lastValue = null;
      if (_chunk != null) {
        // The last row of the previous chunk goes to the processor's filterQuery and
        // getFilteredStartRow; ResultSetChunkingProcessor ignores it.
        lastValue = _chunk.get(_chunk.size() - 1);
      }

      // Cleared first so that if filtering yields a null query, the chunk is empty and hasNext
      // reports false instead of reusing stale rows.
      _chunk = Collections.EMPTY_LIST;

      // Filters are applied to the result of deepClone rather than to _query, so each reload
      // starts from the stored query.
      Query query = (Query) (_query == null ? null : ((QueryImpl)_query).deepClone());
      Query q = QueryHelperImpl.filterQuery(query, _filterList);
      if (q != null) {
        Query chunkedQuery = _chunkProcessor.filterQuery(q, lastValue);
        int filteredStartRow = _chunkProcessor.getFilteredStartRow(_startRowOfChunk, lastValue);
        OrderByColumn[] filteredOBColumns = _chunkProcessor.processOrderByColumns(q, _obColumns);
        if (_fetchType == QueryProcessorImpl.FetchType.FETCH_IDS) {
          _chunk = helper.fetchKeys(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
        }
        else if (_fetchType == QueryProcessorImpl.FetchType.FETCH_BEANS) {
          if (query instanceof DelegateBasedQueryImpl) {
            _chunk = helper.fetchBeansByIds(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize(), _cacheControl);
          }
          else {
            // Beans are fetched by id under the cache control only for keyable types that are not
            // direct view-entity queries and do not bypass the global cache; otherwise the query
            // loads them directly.
            if (InternalMethods.asIEntityTypeInternal(q.getQueryType()).isKeyable() && !isDirectViewEntityQuery(q) && _cacheControl != BeanCacheControl.BYPASS_GLOBAL_CACHE) {
              _chunk = helper.fetchBeansByIds(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize(), _cacheControl);
            }
            else {
              _chunk = helper.fetchBeansDirectly(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
            }
          }
        }
        else if (_fetchType == QueryProcessorImpl.FetchType.FETCH_COLUMNS) {
          _chunk = helper.fetchColumnsDirectly(chunkedQuery, _columns, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
        }
        else {
          // An unknown fetch type is reported through Assert.check and leaves the chunk empty.
          Assert.check("Invalid fetch type " + _fetchType);
        }
        // The callback sees only non-empty chunks.
        if (_callback != null && _chunk.size() > 0) {
          _callback.chunkLoaded(_chunk);
        }
      }
      // Assert.check gets a message only when a chunking processor returned too many rows, e.g.
      // chunk size 50 with 51 rows makes isRowInChunk(50) false; null means the check passes.
      Assert.check(_chunkProcessor != NoChunkingProcessor.getInstance() && !_chunkProcessor.isRowInChunk(_chunk.size()-1) ?
                   "Chunk size incorrect from query service got " + _chunk.size() +
                       " expected <=" + _chunkProcessor.getChunkSize() : null);
    }
  }

  // True only when the query enables direct view-entity queries, its return type is a view entity,
  // and the threshold either does not apply or the hint is below chunk size times threshold, e.g.
  // chunk 50 and threshold 4 allow a hint of 199 but not 200.
  private boolean isDirectViewEntityQuery(Query q) {
    if (!q.isDirectViewEntityQueryEnabled()) {
      return false;
    }

    // Stays 0 when no database or query support is available, which makes the threshold not apply.
    int thresholdValue = 0;
    final Database database = DatabaseDependencies.getDatabase();
    if (database != null) {
      final DBSupport dbSupport = database.getDBSupport();
      if (dbSupport != null && dbSupport.getQuerySupport() != null) {
        thresholdValue = dbSupport.getQuerySupport().getViewEntityDirectQueryThreshold();
      }
    }

    // we can't cap the direct query if the numResultsHint is unspecified, we're not chunking, or the threshold is not greater zero
    final boolean thresholdDoesNotApply = _numResultsHint == null || !_chunkProcessor.doesChunking() || thresholdValue <= 0;

    return InternalMethods.asIEntityTypeInternal(q.getReturnType()).isViewEntity()
        && (thresholdDoesNotApply || _numResultsHint < _chunkProcessor.getChunkSize() * thresholdValue);
  }


  @Override
  public boolean hasNext() {
    maybeLoadNextChunk(_currentRow+1);
    // Does not advance the cursor; it only checks whether the next offset falls inside the loaded
    // chunk.
    return (_currentRow+1 - _startRowOfChunk) < _chunk.size();
  }

  @Override
  public T next() {
    // Advanced before loading so that the load decision uses the row about to be returned.
    _currentRow++;
    maybeLoadNextChunk(_currentRow);
    T retval;
    try {
      retval = (T) _chunk.get(_currentRow - _startRowOfChunk);
    } catch (IndexOutOfBoundsException e) {
      // The cursor has already moved past the end, so repeated calls keep failing.
      throw new NoSuchElementException("Next element does not exist");
    }
    return retval;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();    
  }

  @Override
  public Iterator<T> iterator() {
    return this;
  }

  // Repositions the shared cursor, so a later next continues at rowNumber + 1; a row beyond the
  // results raises IndexOutOfBoundsException from the list.
  public Object get(int rowNumber) {
    if (_chunkProcessor.doesSupportRandomAccess()) {
      _currentRow = rowNumber;
      maybeLoadNextChunk(_currentRow);
      return _chunk.get(_currentRow - _startRowOfChunk);
    } else {
      throw new UnsupportedOperationException("Chunking processor " + _chunkProcessor.getClass() + " does not support random access");
    }
  }

  @Override
  public String toString() {
    // Renders the SQL for the current chunk window, with the bound values printed before the SQL
    // text.
    final SQLDataHolder sql = _query.generateSQL(_columns != null ? Arrays.asList(_columns) : Collections.EMPTY_LIST, _obColumns != null ? Arrays.asList(_obColumns) : Collections.EMPTY_LIST, true, true, _startRowOfChunk, _chunkProcessor.getChunkSize());
    return AbstractPreparedStatementHandler.convertCCValuesToSQLValues(sql.getValues()) + "\n" + sql.getSqlText().toString();
  }
}
