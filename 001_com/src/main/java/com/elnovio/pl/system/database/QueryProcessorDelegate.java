/*
 * Implements the bean query result interface by forwarding each call to the processor that
 * subclasses return from getQueryProcessor. That method is called again for every forwarded call,
 * so each call reaches whatever processor the subclass supplies at that moment. The ordering
 * methods forward and then return this delegate rather than anything from the processor, so
 * chained calls keep passing through the delegate. The IEntityPropertyInfo ordering overloads wrap
 * the property in a QueryColumnBeanPath and reuse the path-based overloads.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.exception.MultipleMatchesException;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;

import java.util.Iterator;
import java.util.List;

public abstract class QueryProcessorDelegate<T extends KeyableBean> implements IQueryBeanResult<T>
{
  /**
   * Nothing here caches the result; every forwarded method calls this afresh.
   */
  protected abstract IQueryBeanResult<T> getQueryProcessor();

  public void setChunkingProcessor( ChunkingProcessor processor )
  {
    getQueryProcessor().setChunkingProcessor( processor );
  }

  public Iterator<Key> keyIterator()
  {
    return getQueryProcessor().keyIterator();
  }

  /**
   * The cast to T is unchecked, because of erasure, so a wrong element type surfaces only where
   * the caller uses the result.
   */
  public T getFirstResult()
  {
    return (T) getQueryProcessor().getFirstResult();
  }

  public T getOnlyResult() throws MultipleMatchesException
  {
    return (T) getQueryProcessor().getOnlyResult();
  }

  public Iterator<Key> keyIterator( int startRow )
  {
    return getQueryProcessor().keyIterator( startRow );
  }

  public Iterator<T> iterator( int startRow )
  {
    return getQueryProcessor().iterator( startRow );
  }

  public List getResultsAsList()
  {
    return getQueryProcessor().getResultsAsList();
  }

  public int getCount()
  {
    return getQueryProcessor().getCount();
  }

  public int getCountLimitedBy( int limit )
  {
    return getQueryProcessor().getCountLimitedBy( limit );
  }

  public boolean isCapped()
  {
    return getQueryProcessor().isCapped();
  }

  public void setCacheControl( BeanCacheControl cacheControl )
  {
    getQueryProcessor().setCacheControl( cacheControl );
  }

  public IType getIntrinsicType()
  {
    return getQueryProcessor().getIntrinsicType();
  }

  /**
   * Returns the processor's text, so logging the delegate shows the underlying query.
   */
  public String toString()
  {
    return getQueryProcessor().toString();
  }

  /**
   * Raw Iterator; the element type is not checked here.
   */
  public Iterator iterator()
  {
    return getQueryProcessor().iterator();
  }

  public SortColumn addAscendingSortColumn( String strColumnPath )
  {
    return getQueryProcessor().addAscendingSortColumn( strColumnPath );
  }

  public SortColumn addDescendingSortColumn( String strColumnPath )
  {
    return getQueryProcessor().addDescendingSortColumn( strColumnPath );
  }

  public void clearSortColumns()
  {
    getQueryProcessor().clearSortColumns();
  }

  /**
   * Returns this delegate rather than the processor, so a chain such as orderBy(a).thenBy(b) keeps
   * routing through getQueryProcessor; the cast is unchecked.
   */
  public IQueryResult<T, T> orderBy( List<OrderByColumn> columns )
  {
    getQueryProcessor().orderBy( columns );
    //noinspection unchecked
    return (IQueryResult<T, T>) this;
  }

  public IQueryResult<T, T> orderBy( QueryColumnBeanPath column )
  {
    getQueryProcessor().orderBy( column );
    //noinspection unchecked
    return (IQueryResult<T, T>) this;
  }

  public IQueryResult<T, T> orderByDescending( QueryColumnBeanPath column )
  {
    getQueryProcessor().orderByDescending( column );
    //noinspection unchecked
    return (IQueryResult<T, T>) this;
  }

  public IQueryResult<T, T> thenBy( QueryColumnBeanPath column )
  {
    getQueryProcessor().thenBy( column );
    //noinspection unchecked
    return (IQueryResult<T, T>) this;
  }

  public IQueryResult<T, T> thenByDescending( QueryColumnBeanPath column )
  {
    getQueryProcessor().thenByDescending( column );
    //noinspection unchecked
    return (IQueryResult<T, T>) this;
  }

  /**
   * Wraps the property in a QueryColumnBeanPath and calls the path overload, so both forms reach
   * the processor through one forwarding method.
   */
  public IQueryResult<T, T> orderBy( IEntityPropertyInfo column )
  {
    return orderBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> orderByDescending( IEntityPropertyInfo column )
  {
    return orderByDescending( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> thenBy( IEntityPropertyInfo column )
  {
    return thenBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> thenByDescending( IEntityPropertyInfo column )
  {
    return thenByDescending( new QueryColumnBeanPath( column ) );
  }

  public void setPageSize( int iRows )
  {
    getQueryProcessor().setPageSize( iRows );
  }

  public void addFilter( IQueryFilter filter )
  {
    getQueryProcessor().addFilter( filter );
  }

  public void clearFilters()
  {
    getQueryProcessor().clearFilters();
  }
}
