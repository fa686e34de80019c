/*
 * Wraps another query result and forwards sorting, filtering, counting and chunking calls to it,
 * while each sort method returns the wrapper itself so that chained calls stay on the wrapper.
 * Sorting by entity property turns the property into a bean path and goes through this class's own
 * bean-path overloads. Those overloads, plus list-based ordering and chunking, reach the wrapped
 * object through its internal interface via InternalMethods. The single-row helpers build on
 * iterator(), which starts at row 0 of iterator(int), and iterator(int) is supplied by the
 * concrete subclass.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.IWrappedQueryResult;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.MultipleMatchesException;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Iterator;
import java.util.List;

/**
 * This class is a wrapper around a query result.  The actual processing is delegated to
 * the wrapped processor.
 */
public abstract class DelegatingResultSet <QT extends Bean, RT>
  implements IQueryResultInternal<QT, RT>, IWrappedQueryResult<QT, RT>
{
  /**
   * The wrapped processor, which receives every forwarded call; it is set once in the constructor
   * and never replaced.
   */
  private IQueryResult<QT, RT> _processor;

  /**
   * Wraps the given processor
   */
  protected DelegatingResultSet( IQueryResult processor )
  {
    // The parameter is a raw IQueryResult, so this assignment is unchecked and the generic types
    // of the wrapped result are not verified here.
    _processor = processor;
  }

  public IQueryResult<QT, RT> orderBy( IQuerySelectColumn column )
  {
    _processor.orderBy( column );
    // Returns the wrapper rather than the processor's return value, so a chained thenBy is also
    // forwarded through this class.
    return this;
  }

  public IQueryResult<QT, RT> orderByDescending( IQuerySelectColumn column )
  {
    _processor.orderByDescending( column );
    return this;
  }

  public IQueryResult<QT, RT> thenBy( IQuerySelectColumn column )
  {
    _processor.thenBy( column );
    return this;
  }

  public IQueryResult<QT, RT> thenByDescending( IQuerySelectColumn column )
  {
    _processor.thenByDescending( column );
    return this;
  }

  public SortColumn addAscendingSortColumn( String strColumnPath )
  {
    return _processor.addAscendingSortColumn( strColumnPath );
  }

  public SortColumn addDescendingSortColumn( String strColumnPath )
  {
    return _processor.addDescendingSortColumn( strColumnPath );
  }

  public void clearSortColumns()
  {
    _processor.clearSortColumns();
  }


  //------------------------------------------------------------------------------------
  //  Internal use
  //------------------------------------------------------------------------------------
  @Override
  public IQueryResult<QT, RT> orderBy( List<OrderByColumn> sortColumns )
  {
    // The sort-column list overload is not on the public IQueryResult API, so the wrapped
    // processor is viewed as its internal interface to reach it.
    InternalMethods.asIQueryResultInternal( _processor ).orderBy( sortColumns );
    return this;
  }

  public IQueryResult<QT,RT> orderBy( QueryColumnBeanPath column )
  {
    InternalMethods.asIQueryResultInternal( _processor ).orderBy( column );
    return this;
  }

  public IQueryResult<QT,RT> orderByDescending( QueryColumnBeanPath column )
  {
    InternalMethods.asIQueryResultInternal( _processor ).orderByDescending( column );
    return this;
  }

  public IQueryResult<QT,RT> thenBy( QueryColumnBeanPath column )
  {
    InternalMethods.asIQueryResultInternal( _processor ).thenBy( column );
    return this;
  }

  public IQueryResult<QT,RT> thenByDescending( QueryColumnBeanPath column )
  {
    InternalMethods.asIQueryResultInternal( _processor ).thenByDescending( column );
    return this;
  }


  //------------------------------------------------------------------------------------
  //  Sorting by entity property
  //------------------------------------------------------------------------------------
  public IQueryResult<QT, RT> orderBy( IEntityPropertyInfo column )
  {
    // Converts the property into a bean path and calls this class's own overload, so
    // property-based sorting follows the same internal forwarding path.
    return orderBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<QT, RT> orderByDescending( IEntityPropertyInfo column )
  {
    return orderByDescending( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<QT, RT> thenBy( IEntityPropertyInfo column )
  {
    return thenBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<QT, RT> thenByDescending( IEntityPropertyInfo column )
  {
    return thenByDescending( new QueryColumnBeanPath( column ) );
  }


  //------------------------------------------------------------------------------------
  //  Common behavior
  //------------------------------------------------------------------------------------
  public int getCount()
  {
    return _processor.getCount();
  }


  public int getCountLimitedBy( int limit )
  {
    return _processor.getCountLimitedBy( limit );
  }

  public void setPageSize( int iRows )
  {
    _processor.setPageSize( iRows );
  }

  public boolean isCapped()
  {
    return _processor.isCapped();
  }

  public void addPersistentFilter( IQueryFilter filter )
  {
    _processor.addPersistentFilter( filter );
  }


  public void addFilter( IQueryFilter filter )
  {
    _processor.addFilter( filter );
  }


  public void clearFilters()
  {
    _processor.clearFilters();
  }


  public void clearNonPersistentFilters()
  {
    _processor.clearNonPersistentFilters();
  }


  public boolean isEmpty()
  {
    return _processor.isEmpty();
  }

  public RT getFirstResult()
  {
    // Sets a chunk size of one row before iterating, so only the first row needs to be fetched;
    // the setting stays on the wrapped processor for later iterations.
    setChunkingProcessor( new ResultSetChunkingProcessor( 1 ) );
    Iterator<RT> iterator = iterator();
    // An empty result gives null instead of throwing.
    return !iterator.hasNext() ? null : iterator.next();
  }

  public RT getAtMostOneRow()
    throws MultipleMatchesException
  {
    // No chunking limit is set here, because at least two rows must be read to detect more than
    // one match.
    Iterator<RT> iterator = iterator();

    if( !iterator.hasNext() )
    {
      return null;
    }
    else
    {
      RT obj = iterator.next();

      // Example: with zero rows the method returns null, with one row it returns that row, and
      // with two or more rows it throws MultipleMatchesException.
      if( iterator.hasNext() )
      {
        throw new MultipleMatchesException( "Result set has more than one object" );
      }
      return obj;
    }
  }

  public void setChunkingProcessor( ChunkingProcessor chunkingProcessor )
  {
    // Chunking is also internal-only, so the call goes through InternalMethods rather than through
    // the public interface.
    InternalMethods.asIQueryResultInternal( _processor ).setChunkingProcessor( chunkingProcessor );
  }

  protected IQueryResult<QT, RT> getProcessor()
  {
    return _processor;
  }

  public Iterator<RT> iterator()
  {
    return iterator( 0 );
  }

  /**
   * Returns the same object as getProcessor(), but as part of the public wrapped-result interface.
   */
  public IQueryResult<QT, RT> getWrappedQueryResult()
  {
    return _processor;
  }
}
