/*
 * Iterates a remote query's results by fetching them from RemoteQueryExecutor in chunks of
 * _numResultsToReturn rows, starting at a given row. The fetch type picks whether each chunk holds
 * ids, beans or selected column rows, and the current order-by columns are passed with every
 * fetch. An absolute index tracks the row where the next fetch should start, and a relative index
 * tracks the position inside the current chunk. A chunk shorter than the requested size ends the
 * iteration.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.util.Assert;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class DelegatingQueryResult<T> implements Iterator<T>
{
  /**
   * Null until the first hasNext call, which performs the first fetch.
   */
  private Object[] _currentResults;
  /**
   * Row number of the next element to return; it also becomes the start row of the next fetch.
   */
  private int _currentAbsoluteIndex;
  private int _currentRelativeIndex;
  private final int _numResultsToReturn;
  private final int _fetchType;
  private final RemoteQueryExecutor _remoteQueryExecutor;
  private final List<OrderByColumn> _orderByColumns;
  private final QueryColumnBeanPath[] _selectColumns;

  DelegatingQueryResult( int startRow,
            int numResultsToReturn,
            int fetchType,
            RemoteQueryExecutor remoteQueryExecutor,
            List<OrderByColumn> orderByColumns,
            QueryColumnBeanPath[] selectColumns )
  {
    _numResultsToReturn = numResultsToReturn;
    _fetchType = fetchType;
    _remoteQueryExecutor = remoteQueryExecutor;
    // The caller's list is kept by reference, so sort columns added to it after construction apply
    // to later chunk fetches. A null list is replaced by an empty one so that toArray works below.
    _orderByColumns = orderByColumns == null ? Collections.emptyList() : orderByColumns;
    _selectColumns = selectColumns == null ? EMPTY_SELECT_COLUMNS : selectColumns;
    _currentAbsoluteIndex = startRow;
  }

  /**
   * Unsupported
   */
  public void remove()
  {
    throw new UnsupportedOperationException( "Remove not supported on result Iterator for " + DelegatingQueryProcessor.class.getName() );
  }

  /**
   * @return True if there are remaining elements in the iterator
   */
  public boolean hasNext()
  {
    // For example, with a chunk size of 50 and a start of 0: after 50 rows, the relative index
    // equals the length, which equals 50, so rows 50 onward are fetched. If that fetch returns 20
    // rows, then after those 20 the chunk is not full, so no fetch happens and hasNext returns
    // false. When the total is an exact multiple of 50, one extra fetch returns an empty chunk and
    // ends the iteration.
    if( _currentResults == null ||
        // If we are at the end of this chunk but have more chunks to load.
        _currentRelativeIndex == _currentResults.length && _currentResults.length == _numResultsToReturn )
    {
      _currentResults = loadResults( _currentAbsoluteIndex, _numResultsToReturn );
      _currentRelativeIndex = 0;
    }
    return _currentRelativeIndex < _currentResults.length;
  }

  /**
   * @return The next element in the iterator (typed)
   */
  public T next()
  {
    // Calling hasNext here is what loads the next chunk, so next works even without a preceding
    // hasNext call.
    if( !hasNext() )
    {
      throw new NoSuchElementException();
    }
    // Unchecked cast; T must match the fetch type, for example Key for ids and the bean type for
    // beans.
    T obj = (T) _currentResults[_currentRelativeIndex];
    _currentRelativeIndex++;
    _currentAbsoluteIndex++;
    return obj;
  }

  /*
   * ------------------------------------------------------------------------- Private Methods for this iterator
   * -------------------------------------------------------------------------
   */

  private Object[] loadResults( int startRow, int numResultsToReturn)
  {
    Object[] results;
    switch (_fetchType)
    {
      case DelegatingQueryProcessor.FETCH_TYPE_IDS:
        // Each fetch converts the current order-by list to an array afresh, picking up any change
        // to the shared list.
        results = _remoteQueryExecutor.getIds( startRow, numResultsToReturn, _orderByColumns.toArray( new OrderByColumn[ _orderByColumns.size() ])  );
        break;
      case DelegatingQueryProcessor.FETCH_TYPE_BEANS:
        results = _remoteQueryExecutor.getBeans( startRow, numResultsToReturn, _orderByColumns.toArray( new OrderByColumn[ _orderByColumns.size() ])  );
        break;
      case DelegatingQueryProcessor.FETCH_TYPE_COLUMNS:
        results = _remoteQueryExecutor.getQueryRows( startRow, numResultsToReturn, _orderByColumns.toArray( new OrderByColumn[ _orderByColumns.size() ]), _selectColumns );
        break;
      default:
        Assert.check( "Unknown fetchType: " + _fetchType );
        results = null;
    }
    return results;
  }

  /**
   * Shared empty array used when no select columns are given, so the column fetch never receives
   * null.
   */
  private static final QueryColumnBeanPath[] EMPTY_SELECT_COLUMNS = new QueryColumnBeanPath[ 0 ];

}
