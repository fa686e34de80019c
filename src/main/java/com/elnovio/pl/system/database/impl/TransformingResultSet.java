/*
 * Wraps a query result whose rows are QueryRow objects and turns each row into an RT with the
 * given function when it is read. Sorting, filtering, paging, counting and chunking calls go
 * straight to the wrapped result, and the sort methods return this wrapper so a chain keeps the
 * transformed row type. Only getFirstResult, getAtMostOneRow and the iterators call the
 * transformer, so counts and emptiness checks never run it, and each fetched row is transformed
 * once per fetch.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.MultipleMatchesException;
import gw.api.database.QueryRow;
import gw.api.database.QuerySelectColumns;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public final class TransformingResultSet<QT extends Bean, RT>
  implements IQueryResultInternal<QT, RT>
{
  /**
   * Converted through InternalMethods so that the internal sorting and chunking methods are
   * available.
   */
  private final IQueryResultInternal<QT, QueryRow<?>> _wrapped;
  private final Function<? super QueryRow<?>, ? extends RT> _transformer;

  public TransformingResultSet(IQueryResult<QT, QueryRow<?>> wrapped,
                               Function<? super QueryRow<?>, ? extends RT> transformer)
  {
    _wrapped = InternalMethods.asIQueryResultInternal(wrapped);
    _transformer = transformer;
  }

  public IQueryResult<QT, RT> orderBy(IQuerySelectColumn column)
  {
    // The wrapper, not the wrapped result, is returned so that callers keep the RT row type.
    _wrapped.orderBy(column);
    return this;
  }

  public IQueryResult<QT, RT> orderByDescending(IQuerySelectColumn column)
  {
    _wrapped.orderByDescending(column);
    return this;
  }

  public IQueryResult<QT, RT> thenBy(IQuerySelectColumn column)
  {
    _wrapped.thenBy(column);
    return this;
  }

  public IQueryResult<QT, RT> thenByDescending(IQuerySelectColumn column)
  {
    _wrapped.thenByDescending(column);
    return this;
  }

  public SortColumn addAscendingSortColumn(String strColumnPath)
  {
    return _wrapped.addAscendingSortColumn(strColumnPath);
  }

  public SortColumn addDescendingSortColumn(String strColumnPath)
  {
    return _wrapped.addDescendingSortColumn(strColumnPath);
  }

  public void clearSortColumns()
  {
    _wrapped.clearSortColumns();
  }

  public IQueryResult<QT, RT> orderBy(IEntityPropertyInfo column)
  {
    // An entity property is first turned into a select column with QuerySelectColumns.path, then
    // sorted like any other column.
    _wrapped.orderBy(QuerySelectColumns.path(column));
    return this;
  }

  public IQueryResult<QT, RT> orderByDescending(IEntityPropertyInfo column)
  {
    _wrapped.orderByDescending(QuerySelectColumns.path(column));
    return this;
  }

  public IQueryResult<QT, RT> thenBy(IEntityPropertyInfo column)
  {
    _wrapped.thenBy(QuerySelectColumns.path(column));
    return this;
  }

  public IQueryResult<QT, RT> thenByDescending(IEntityPropertyInfo column)
  {
    _wrapped.thenByDescending(QuerySelectColumns.path(column));
    return this;
  }

  public int getCount()
  {
    // Counts rows of the wrapped query; no rows are fetched or transformed.
    return _wrapped.getCount();
  }

  public int getCountLimitedBy(int limit)
  {
    return _wrapped.getCountLimitedBy(limit);
  }

  public void setPageSize(int iRows)
  {
    _wrapped.setPageSize(iRows);
  }

  public boolean isCapped()
  {
    return _wrapped.isCapped();
  }

  public void addPersistentFilter(IQueryFilter filter)
  {
    _wrapped.addPersistentFilter(filter);
  }

  public void addFilter(IQueryFilter filter)
  {
    _wrapped.addFilter(filter);
  }

  public void clearFilters()
  {
    _wrapped.clearFilters();
  }

  public void clearNonPersistentFilters()
  {
    _wrapped.clearNonPersistentFilters();
  }

  public boolean isEmpty()
  {
    return _wrapped.isEmpty();
  }

  public RT getFirstResult()
  {
    QueryRow<?> firstResult = _wrapped.getFirstResult();
    // A missing row stays null without calling the transformer; the transformer itself may still
    // return null for a real row.
    return firstResult == null ? null : _transformer.apply(firstResult);
  }

  public RT getAtMostOneRow()
    throws MultipleMatchesException
  {
    // A MultipleMatchesException from the wrapped result propagates before any transformation.
    QueryRow<?> result = _wrapped.getAtMostOneRow();
    return result == null ? null : _transformer.apply(result);
  }

  public Iterator<RT> iterator(int startRow)
  {
    // Rows are transformed lazily, one per call to next.
    return new TransformingIterator(_wrapped.iterator(startRow));
  }

  public Iterator<RT> iterator()
  {
    return new TransformingIterator(_wrapped.iterator());
  }

  public IQueryResult<QT, RT> orderBy(List<OrderByColumn> sortColumns)
  {
    _wrapped.orderBy(sortColumns);
    return this;
  }

  public IQueryResult<QT, RT> orderBy(QueryColumnBeanPath column)
  {
    _wrapped.orderBy(column);
    return this;
  }

  public IQueryResult<QT, RT> orderByDescending(QueryColumnBeanPath column)
  {
    _wrapped.orderByDescending(column);
    return this;
  }

  public IQueryResult<QT, RT> thenBy(QueryColumnBeanPath column)
  {
    _wrapped.thenBy(column);
    return this;
  }

  public IQueryResult<QT, RT> thenByDescending(QueryColumnBeanPath column)
  {
    _wrapped.thenByDescending(column);
    return this;
  }

  public void setChunkingProcessor(ChunkingProcessor chunkingProcessor)
  {
    _wrapped.setChunkingProcessor(chunkingProcessor);
  }

  /**
   * Uses the outer transformer. It does not override remove, so the Iterator default throws
   * UnsupportedOperationException.
   */
  private class TransformingIterator
    implements Iterator<RT>
  {
    /**
     * Shadows the outer _wrapped field inside this class.
     */
    final Iterator<QueryRow<?>> _wrapped;

    TransformingIterator(Iterator<QueryRow<?>> wrapped)
    {
      _wrapped = wrapped;
    }

    public boolean hasNext()
    {
      return _wrapped.hasNext();
    }

    public RT next()
    {
      QueryRow<?> next = _wrapped.next();
      // Null rows from the wrapped iterator come back as null without calling the transformer.
      return next == null ? null : _transformer.apply(next);
    }
  }
}
