/*
 * Wraps another IQueryResult and forwards sorting, paging, filter, count and chunking calls
 * straight to it. The ordering methods return the wrapper rather than the wrapped result, so
 * chained calls stay on the wrapper and any overrides in a subclass. The single-result helpers are
 * built on iterator(), so they see whatever rows the subclass's iteration yields. The wrapped
 * result is fixed at construction and is exposed through both getProcessor and
 * getWrappedQueryResult.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.IWrappedQueryResult;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Iterator;
import java.util.List;

/**
 * Base class for {@link IQueryResult} implementations that delegate to another
 * {@link IQueryResult}. Subclass this when you want to expose and customize
 * only some methods of the underlying result, and fully delegate the rest.
 */
public abstract class DelegatingResultSet<QT extends Bean, RT> implements IQueryResult<QT, RT>, IWrappedQueryResult<QT, RT>
{
  private IQueryResult<QT, RT> _processor;

  /**
   * Takes a raw IQueryResult, so the assignment to the typed field below is unchecked. The caller
   * must pass a result whose bean and row types match QT and RT.
   */
  protected DelegatingResultSet( IQueryResult processor )
  {
    _processor = processor;
  }

  /*
   * ------------------------------------------------------------------------- Sort Columns
   * -------------------------------------------------------------------------
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public SortColumn addAscendingSortColumn( String strColumnPath )
  {
    return _processor.addAscendingSortColumn( strColumnPath );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public SortColumn addDescendingSortColumn( String strColumnPath )
  {
    return _processor.addDescendingSortColumn( strColumnPath );
  }

  @Scriptable
  public void clearSortColumns()
  {
    _processor.clearSortColumns();
  }

  /**
   * Returns this rather than the wrapped result's return value, so a chain such as
   * orderBy(...).thenBy(...) keeps calling through the wrapper.
   */
  public IQueryResult<QT, RT> orderBy( List<OrderByColumn> sortColumns )
  {
    _processor.orderBy( sortColumns );
    return this;
  }

  public IQueryResult<QT, RT> orderBy( QueryColumnBeanPath column )
  {
    _processor.orderBy( column );
    return this;
  }

  public IQueryResult<QT, RT> orderByDescending( QueryColumnBeanPath column )
  {
    _processor.orderByDescending( column );
    return this;
  }

  public IQueryResult<QT, RT> thenBy( QueryColumnBeanPath column )
  {
    _processor.thenBy( column);
    return this;
  }

  public IQueryResult<QT, RT> thenByDescending( QueryColumnBeanPath column )
  {
    _processor.thenByDescending( column );
    return this;
  }

  /**
   * Each IEntityPropertyInfo overload wraps the property in a QueryColumnBeanPath and goes through
   * this class's own path-based method, so a subclass overriding the path form also covers these
   * overloads.
   */
  public IQueryResult<QT, RT> orderBy( IEntityPropertyInfo column )
  {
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

  /*
   * ------------------------------------------------------------------------- Paging
   * -------------------------------------------------------------------------
   */

  /**
   * @return The number of results reported by the wrapped result.
   */
  @Scriptable
  public int getCount()
  {
    return _processor.getCount();
  }

  /**
   * Forwarded as is; any capping by limit is done by the wrapped result.
   */
  public int getCountLimitedBy( int limit )
  {
    return _processor.getCountLimitedBy( limit );
  }

  @Scriptable
  public void setPageSize( int iRows )
  {
    _processor.setPageSize( iRows );
  }

  @Scriptable
  public boolean isCapped()
  {
    return _processor.isCapped();
  }

  /*
   * ------------------------------------------------------------------------- Additional Statement Limits
   * -------------------------------------------------------------------------
   */

  @Scriptable
  public void addFilter( IQueryFilter filter )
  {
    _processor.addFilter( filter );
  }

  @Scriptable
  public void clearFilters()
  {
    _processor.clearFilters();
  }

  /*
   * ------------------------------------------------------------------------- Result Attributes
   * -------------------------------------------------------------------------
   */

  /**
   * @return TRUE if the result set has no references to any object.
   */
  @Scriptable
  public boolean isEmpty()
  {
    return _processor.isEmpty();
  }

  /**
   * Pulls at most one row from a fresh iterator starting at row 0. Returns null when there are no
   * rows, and also when the first row is itself null.
   */
  public RT getFirstResult()
  {
    Iterator<RT> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  /**
   * Reads at most two rows: zero rows gives null, one row gives that row, and a second row throws
   * MultipleMatchesException without reading further.
   */
  public RT getOnlyResult() throws MultipleMatchesException
  {
    Iterator<RT> iterator = iterator();
    if (iterator.hasNext()) {
      RT onlyResult = iterator.next();
      if (iterator.hasNext()) {
        throw new MultipleMatchesException("Result set has more than one object");
      }
      else {
        return onlyResult;
      }
    }
    else {
      return null;
    }
  }

  /**
   * Passes the chunking processor on to the wrapped result.
   *
   * @param chunkingProcessor
   **/
  public void setChunkingProcessor( ChunkingProcessor chunkingProcessor )
  {
    _processor.setChunkingProcessor( chunkingProcessor );
  }

  protected IQueryResult<QT, RT> getProcessor()
  {
    return _processor;
  }

  /**
   * Starts at row 0 through iterator(int). getFirstResult and getOnlyResult both go through this
   * method, so overriding either iterator method changes what they return.
   */
  @Scriptable
  public Iterator<RT> iterator()
  {
    return iterator(0);
  }

  /**
   * Returns the same object as getProcessor, but is public and serves the IWrappedQueryResult
   * contract.
   */
  public IQueryResult<QT,RT> getWrappedQueryResult()
  {
    return _processor;
  }
}
