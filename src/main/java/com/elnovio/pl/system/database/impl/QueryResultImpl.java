/*
 * Iterates over query results by loading them chunk by chunk. Each load deep-clones the query,
 * applies the filters and the chunking processor's restriction, then fetches keys, beans or column
 * rows through the query helper. The object is both the Iterable and its own Iterator, so it gives
 * a single pass that hasNext and next advance lazily. _currentRow holds the absolute row and
 * _startRowOfChunk the absolute row of the chunk's first element. get allows jumping to a row only
 * when the processor supports random access.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.annotations.VisibleForTesting;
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

import org.jetbrains.annotations.NotNull;

public class QueryResultImpl<T> implements Iterable<T>, Iterator<T> {

  /**
   * Absolute row index of _chunk.get(0).
   */
  private int _startRowOfChunk;
  /**
   * Last row handed out; it starts one before startRow so that the first next returns startRow.
   */
  private int _currentRow;
  private ChunkingProcessor _chunkProcessor;
  /**
   * Null until the first load, and that null state forces the first fetch.
   */
  private List _chunk = null;
  private Query _query;
  private List<? extends IQueryFilter> _filterList;
  private OrderByColumn[] _obColumns;
  private BeanCacheControl _cacheControl = BeanCacheControl.LOAD_USING_GLOBAL_CACHE_ONLY;
  private QueryProcessorImpl.FetchType _fetchType;
  private QueryColumnBeanPath[] _columns;
  private QueryResultsLoadedCallback _callback;
  private Integer _numResultsHint;

  /**
   *
   * @param query The query being operated on
   * @param filterList The filters to apply
   * @param fetchType Does the caller only widh Keys , Entities or Columns
   * @param columns If retrieving columns this specfies the list of columns to obtain
   * @param obColumns If sorting this specified the sort by columns
   * @param chunkingProcessor The method of reading the data so that the entired query doesn't need to be read into memory
   */

  QueryResultImpl(Query query, List<? extends IQueryFilter> filterList,
      QueryProcessorImpl.FetchType fetchType,
      QueryColumnBeanPath[] columns, OrderByColumn[] obColumns,
      BeanCacheControl cacheControl,
      int startRow, ChunkingProcessor chunkingProcessor,
      QueryResultsLoadedCallback callback, Integer numResultsHint) {

      // Delegate-based queries reject BYPASS_GLOBAL_CACHE as soon as the result is constructed.
      if(query instanceof DelegateBasedQueryImpl && cacheControl == BeanCacheControl.BYPASS_GLOBAL_CACHE){
        throw new IllegalStateException("Cannot bypass global cache for delegate based queries.");
      }

      _startRowOfChunk = startRow;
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

      // Must run after the fields are set, because it reads _columns and replaces _chunkProcessor.
      disableChunkingIfColumnsContainAggregateFunction();
  }

    private void disableChunkingIfColumnsContainAggregateFunction() {

        if (_columns != null) {
            for (QueryColumnBeanPath column : _columns) {
                if (column.getSqlFunction() != null) {
                    if (column.getSqlFunction() instanceof AggregateFunction) {
                        // Any aggregate column turns chunking off for the whole result.
                        _chunkProcessor = NoChunkingProcessor.getInstance();
                        return;
                    }
                }
            }
        }
    }

    private void maybeLoadNextChunk(int row) {

    QueryHelper helper = PLDependencies.getQueryHelper();

    // A load happens when there is no chunk yet, or, with chunking on, when the row lies before
    // the chunk or past the end of a full chunk. With size 100 and 100 rows loaded, row 100
    // reloads; with 37 rows loaded, it does not, and hasNext returns false.
    if (_chunk == null || _chunkProcessor.doesChunking() && (
      // Should load next chunk
      (row - _startRowOfChunk >= _chunk.size() && _chunk.size() == _chunkProcessor.getChunkSize()) ||
              // Should load prev chunk
              (row - _startRowOfChunk < 0)
    )) {
      // if we do chunking then figure out the start row for this chunk
      if (_chunkProcessor.doesChunking()) {
        // Rounds the row down to a chunk boundary: row 250 with size 100 gives 200.
        _startRowOfChunk = row / _chunkProcessor.getChunkSize() * _chunkProcessor.getChunkSize();
      }

      // The previous chunk's last element is passed to the chunking processor, which uses it to
      // build the next chunk's query and start row.
      Object lastChunkValue = _chunk == null ? null : _chunk.get(_chunk.size() - 1);
      // Emptied first, so that if the filters yield no query the chunk stays empty and iteration
      // ends.
      _chunk = Collections.EMPTY_LIST;
      // Cloned so that filters applied on each load leave the stored query unchanged.
      Query query = _query == null ? null : ((QueryImpl)_query).deepClone();
      Query filteredQuery = QueryHelperImpl.filterQuery(query, _filterList);
      // Make sure that filters have not marked query for empty result set
      if (filteredQuery != null) {
        Query chunkedQuery = _chunkProcessor.filterQuery(filteredQuery, lastChunkValue);
        int filteredStartRow = _chunkProcessor.getFilteredStartRow(_startRowOfChunk, lastChunkValue);
        OrderByColumn[] filteredOBColumns = _chunkProcessor.processOrderByColumns(filteredQuery, _obColumns);

        if (_fetchType == QueryProcessorImpl.FetchType.FETCH_IDS) {
          // Load keys but not beans.
          _chunk = helper.fetchKeys(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
        } else if (_fetchType == QueryProcessorImpl.FetchType.FETCH_BEANS) {
          // Beans are loaded directly from rows for a non-delegate query whose type is not
          // keyable, is a qualifying view entity, or bypasses the cache; otherwise they are loaded
          // by id through the cache control.
          if (!(query instanceof DelegateBasedQueryImpl) &&
              (!InternalMethods.asIEntityTypeInternal(filteredQuery.getQueryType()).isKeyable() ||
              isDirectViewEntityQuery(filteredQuery) ||
              _cacheControl == BeanCacheControl.BYPASS_GLOBAL_CACHE)) {
                  _chunk = helper.fetchBeansDirectly(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
          } else {
                  _chunk = helper.fetchBeansByIds(chunkedQuery, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize(), _cacheControl);
          }
        } else if (_fetchType == QueryProcessorImpl.FetchType.FETCH_COLUMNS) {
          _chunk = helper.fetchColumnsDirectly(chunkedQuery, _columns, filteredOBColumns, filteredStartRow, _chunkProcessor.getChunkSize());
        } else {
          Assert.check("Invalid fetch type " + _fetchType);
        }

        // The callback is told only about non-empty chunks.
        if (_callback != null && _chunk.size() > 0) {
          _callback.chunkLoaded(_chunk);
        }
      }

      // Assert.check receives a message only when a chunking processor reports the chunk's last
      // index as outside its chunk.
      Assert.check(_chunkProcessor == NoChunkingProcessor.getInstance() || _chunkProcessor.isRowInChunk(_chunk.size() - 1) ?
                      null : "Chunk size incorrect from query service got " + _chunk.size() +
                      " expected <=" + _chunkProcessor.getChunkSize());

    }
  }

  /**
   * Qualifies a query as suitable for direct query loading
   */

  private boolean isDirectViewEntityQuery(Query filteredQuery)
  {
      // If it's not enabled then don't bother with the following checks
      if (!filteredQuery.isDirectViewEntityQueryEnabled()) {
          return false;
      }

      // Stays 0 when no database or query support is available, which switches the threshold test
      // off.
      int threshold = 0;
      Database database = DatabaseDependencies.getDatabase();
      if(database!= null) {
          DBSupport dbSupport = database.getDBSupport();
          if(dbSupport != null && dbSupport.getQuerySupport() != null) {
              threshold = dbSupport.getQuerySupport().getViewEntityDirectQueryThreshold();
          }
      }

      // Don't bother with the threshold condition if the numResults is not known
      boolean thresholdDoesNotApply = _numResultsHint == null || !_chunkProcessor.doesChunking() || threshold <= 0 ;

    // A view entity qualifies when the threshold is off, or when the hint is below chunk size
    // times threshold; with size 100 and threshold 5, a hint of 420 qualifies but 600 does not.
    return InternalMethods.asIEntityTypeInternal(filteredQuery.getReturnType()).isViewEntity() && ( thresholdDoesNotApply || _numResultsHint < _chunkProcessor.getChunkSize() * threshold);
  }

  @Override
  public boolean hasNext() {
    maybeLoadNextChunk(_currentRow + 1);
    // Checks whether the next absolute row falls inside the chunk that is now loaded.
    return _currentRow + 1 - _startRowOfChunk < _chunk.size();
  }

  @Override
  public T next() {
    _currentRow++;
    maybeLoadNextChunk(_currentRow);
    try {
      // An index past the loaded rows is reported as NoSuchElementException.
      return (T) _chunk.get(_currentRow - _startRowOfChunk);
    } catch (IndexOutOfBoundsException e) {
      throw new NoSuchElementException("Next element does not exist");
    }

  }


  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<T> iterator() {
    return this;
  }

  public Object get(int index) {
    if (_chunkProcessor.doesSupportRandomAccess()) {
      // Moves the cursor to the index, so a following next continues from index + 1.
      _currentRow = index;
      maybeLoadNextChunk(_currentRow);
      return _chunk.get(_currentRow - _startRowOfChunk);
    }
    throw new UnsupportedOperationException("Chunking processor " + _chunkProcessor.getClass() + " does not support random access");
  }

  @Override
  @NotNull
  @VisibleForTesting
  public String toString() {
    // Renders the SQL for the current chunk window, using the chunk start row and chunk size, with
    // the values first and then the SQL text.
    final SQLDataHolder sql = _query.generateSQL(_columns != null ? Arrays.asList(_columns) : Collections.emptyList(),_obColumns != null ? Arrays.asList(_obColumns) :  Collections.emptyList(), true,true,_startRowOfChunk,_chunkProcessor.getChunkSize());
    return sql.getValues().toString() + "\n" + sql.getSqlText().toString();

  }

}
