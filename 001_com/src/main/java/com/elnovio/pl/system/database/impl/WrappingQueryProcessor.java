package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.IWrappedQueryResult;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.util.ArgCheck;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.lang.reflect.IType;

import java.util.Iterator;
import java.util.List;

/**
 * Wraps another query result in a strict "has a" relationship.  The methods of this class simply delegate to the
 * wrapped processor given to the constructor.
 */
public abstract class WrappingQueryProcessor<T extends Bean>
    extends QueryProcessorBase<T>
    implements IWrappedQueryResult<T, T>
{
  //***************************************   M E M B E R    V A R I A B L E S   ***************************************

  protected final IQueryBeanResult<T> _processor;


  //***************************************   C O N S T R U C T O R S   ***************************************

  protected WrappingQueryProcessor(IQueryBeanResult<T> processor)
  {
    // A null processor is rejected here, so no delegating method checks for null.
    ArgCheck.nonNull(processor, "processor");

    _processor = processor;
  }


  //***************************************   P U B L I C   M E T H O D S   ***************************************

  public void setChunkingProcessor(ChunkingProcessor processor)
  {
    // All state lives in the wrapped processor. Setting chunking, cache control, filters or sort
    // columns here changes the wrapped result directly.
    _processor.setChunkingProcessor(processor);
  }

  /**
   * Returns the count of beans that match the wrapped result.
   *
   * @return The count of entities returned by the wrapped result
   * @see #getCountLimitedBy(int)
   */
  public int getCount()
  {
    return _processor.getCount();
  }

  /**
   * Returns the number of rows of the wrapped result, taking the given limit into consideration.
   * @param max the limit to use as an optimizing hint
   * @return the count as computed by the wrapped result
   * @see #getCount
   */
  public int getCountLimitedBy(int max)
  {
    // max is passed through unchanged, so it is only a hint to the wrapped result.
    return _processor.getCountLimitedBy(max);
  }

  public boolean isCapped()
  {
    return _processor.isCapped();
  }

  public void setCacheControl(BeanCacheControl cacheControl)
  {
    _processor.setCacheControl(cacheControl);
  }

  public void addFilter(IQueryFilter filter)
  {
    _processor.addFilter(filter);
  }

  public void clearFilters()
  {
    _processor.clearFilters();
  }

  public String toString()
  {
    // The wrapper prints exactly as the wrapped result does.
    return _processor.toString(); 
  }

  public SortColumn addAscendingSortColumn(String strColumnPath)
  {
    return _processor.addAscendingSortColumn(strColumnPath);
  }

  public SortColumn addDescendingSortColumn(String strColumnPath)
  {
    return _processor.addDescendingSortColumn(strColumnPath);
  }

  public void clearSortColumns()
  {
    _processor.clearSortColumns();
  }

  public IQueryResult<T, T> orderBy(List<OrderByColumn> sortColumns)
  {
    _processor.orderBy(sortColumns);
    // Returns this wrapper instead of the wrapped result's return value, so chained calls stay on
    // the wrapper.
    return this;
  }

  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column)
  {
    _processor.orderBy(column);
    return this;
  }

  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column)
  {
    _processor.orderByDescending(column);
    return this;
  }

  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column)
  {
    _processor.thenBy(column);
    return this;
  }

  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column)
  {
    _processor.thenByDescending(column);
    return this;
  }

  public IType getIntrinsicType()
  {
    return _processor.getIntrinsicType();
  }

  public Iterator<Key> keyIterator()
  {
    return _processor.keyIterator();
  }

  public Iterator<Key> keyIterator(int startRow)
  {
    return _processor.keyIterator(startRow);
  }

  public Iterator<T> iterator(int startRow)
  {
    return _processor.iterator(startRow);
  }

  public Iterator<T> iterator()
  {
    return _processor.iterator();
  }

  public IQueryResult<T, T> getWrappedQueryResult()
  {
    // Changes made through the returned result are also seen by this wrapper.
    return _processor;
  }
}
