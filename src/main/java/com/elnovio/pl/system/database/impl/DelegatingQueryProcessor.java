package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class fetches all results through a remote query executor.  It doesn't support filters.
 */
public class DelegatingQueryProcessor<T extends KeyableBean>
  extends QueryProcessorBase<T>
{
  /**
   * Creates a processor for the given remote query executor and entity type
   */
  public DelegatingQueryProcessor( RemoteQueryExecutor remoteQueryExecutor, IEntityType type )
  {
    // The executor supplies both the rows and the count, so nothing else is queried.
    _remoteQueryExecutor = remoteQueryExecutor;
    _type = type;
  }

  /**
   * A null filter is ignored. Any other filter is rejected, because this processor cannot apply
   * filters to remote results.
   */
  @Override
  public void addPersistentFilter( IQueryFilter filter )
  {
    if( filter != null )
    {
      throw new UnsupportedOperationException( getClass().getName()+ " does not support addPersistentFilter()" );
    }
  }

  /**
   * Same rule as addPersistentFilter: null does nothing, anything else throws.
   */
  public void addFilter( IQueryFilter filter )
  {
    if( filter != null )
    {
      throw new UnsupportedOperationException( getClass().getName()+ " does not support addFilter()" );
    }
  }

  public void clearFilters()
  {
    // nothing to do
  }

  public void clearNonPersistentFilters()
  {
    // nothing to do
  }

  public void setChunkingProcessor( ChunkingProcessor processor )
  {
    _chunkingProcessor = processor;
  }

  public Iterator<T> iterator( int startRow )
  {
    // Beans are fetched a page at a time. The page size comes from getNumResultsToReturn, so it
    // follows the current chunking processor.
    return new DelegatingQueryResult<T>( startRow, getNumResultsToReturn(), FETCH_TYPE_BEANS, _remoteQueryExecutor, _orderByColumns, null );
  }

  public Iterator<T> iterator()
  {
    return iterator( 0 );
  }

  public Iterator<Key> keyIterator()
  {
    return keyIterator( 0 );
  }

  public Iterator<Key> keyIterator( int startRow )
  {
    // Same as iterator(int), but only keys are fetched, using FETCH_TYPE_IDS.
    return new DelegatingQueryResult<>( startRow, getNumResultsToReturn(), FETCH_TYPE_IDS, _remoteQueryExecutor, _orderByColumns, null );
  }

  /**
   * Get an accurate count of the number of rows that match this query
   */
  public int getCount()
  {
    return _remoteQueryExecutor.getNumResults();
  }

  /**
   * Get the count of the number of rows that match this query, capped at maxCount.
   *
   * If the actual number of matches is less than maxCount, the exact count is
   * returned as by getCount(); otherwise maxCount is returned.
   *
   * @param maxCount capping limit
   */
  public int getCountLimitedBy( int maxCount )
  {
    // The remote count is fetched in full and then capped. For example, 120 matches with maxCount
    // 100 gives 100.
    return Math.min( getCount(), maxCount );
  }

  public boolean isEmpty()
  {
    // Asks the remote executor for the full count rather than checking for a single row.
    return getCount() == 0;
  }

  public boolean isCapped()
  {
    return false; // never capped
  }

  public void setCacheControl( BeanCacheControl cacheControl )
  {
    // do nothing, we have no caching capability in this implementation
  }

  public void setFetchIds()
  {
    // do nothing
  }

  public IType getIntrinsicType()
  {
    return InternalMethods.asIEntityTypeInternal( _type ).getQueryType();
  }

  // ----------------------------------------------------------------------
  // Implementation
  // ----------------------------------------------------------------------

  /* package */ static final int FETCH_TYPE_IDS = 0;
  /* package */ static final int FETCH_TYPE_BEANS = 1;
  /* package */ static final int FETCH_TYPE_COLUMNS = 2;

  private List<OrderByColumn> _orderByColumns = new ArrayList<OrderByColumn>();
  /**
   * Replaced by setChunkingProcessor. Until then, its chunk size decides the page size.
   */
  private ChunkingProcessor _chunkingProcessor = new NoChunkingProcessor();
  private static final int DEFAULT_RESULT_SIZE = 50;

  private RemoteQueryExecutor _remoteQueryExecutor;
  private IEntityType _type;

  private int getNumResultsToReturn()
  {
    int chunkSize = _chunkingProcessor.getChunkSize();
    // A value of -1 means no chunk size was given, so pages fall back to 50 rows. Any other value,
    // including 0, is used as is.
    if( chunkSize == -1 )
    {
      chunkSize = DEFAULT_RESULT_SIZE;
    }
    return chunkSize;
  }

  //------------------------------------------------------------------------------------
  //  Sorting
  //------------------------------------------------------------------------------------
  @Override
  public SortColumn addAscendingSortColumn( String strColumnPath )
  {
    SortColumn sc = new SortColumn( strColumnPath, SortOrder.ASCENDING );
    // Direction is encoded as 1 for descending and 0 for ascending, the same flag that orderBy and
    // orderByDescending pass.
    OrderByColumn orderByColumn = new OrderByColumn( sc.getColumnPath(), (sc.getOrder() == SortOrder.DESCENDING) ? 1 : 0 );
    // Appends, so earlier sort columns are kept; clearSortColumns starts over.
    _orderByColumns.add( orderByColumn );
    return sc;
  }

  @Override
  public SortColumn addDescendingSortColumn( String strColumnPath )
  {
    SortColumn sc = new SortColumn( strColumnPath, SortOrder.DESCENDING );
    OrderByColumn orderByColumn = new OrderByColumn( sc.getColumnPath(), (sc.getOrder() == SortOrder.DESCENDING) ? 1 : 0 );
    _orderByColumns.add( orderByColumn );
    return sc;
  }
  @Override
  public void clearSortColumns()
  {
    _orderByColumns.clear();
  }

  public IQueryResult<T, T> orderBy( QueryColumnBeanPath column )
  {
    // Discards every earlier sort column. thenBy and thenByDescending append instead.
    clearSortColumns();
    _orderByColumns.add( new OrderByColumn( column, 0 ) );
    return this;
  }

  public IQueryResult<T, T> orderByDescending( QueryColumnBeanPath column )
  {
    clearSortColumns();
    _orderByColumns.add( new OrderByColumn( column, 1 ) );
    return this;
  }

  public IQueryResult<T, T> thenBy( QueryColumnBeanPath column )
  {
    _orderByColumns.add( new OrderByColumn( column, 0 ) );
    return this;
  }

  public IQueryResult<T, T> thenByDescending( QueryColumnBeanPath column )
  {
    _orderByColumns.add( new OrderByColumn( column, 1 ) );
    return this;
  }

}
