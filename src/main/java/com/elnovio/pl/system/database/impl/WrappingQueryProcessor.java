/*
 * Wraps another bean query result and forwards counting, filtering, cache control, sorting and
 * iteration to it, so a subclass only overrides what it needs to change. All state lives in the
 * single wrapped processor, and each call reads or changes that one object. Sorting and ordering
 * calls return the wrapper rather than the inner result, so chained calls stay on the wrapper.
 * Calls that the public result interface lacks, such as chunking and ordering by column lists or
 * bean paths, go through the internal view that InternalMethods gives of the same processor.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.IWrappedQueryResult;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.filters.IQueryFilter;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.Iterator;
import java.util.List;

public abstract class WrappingQueryProcessor<T extends Bean> extends QueryProcessorBase<T> implements IWrappedQueryResult<T, T> {

  /**
   * Final and set once in the constructor; every forwarded call lands on this object.
   */
  protected final IQueryBeanResult<T> _processor;

  protected WrappingQueryProcessor(IQueryBeanResult<T> processor) {
    // The argument is checked before it is stored in the final field.
    ArgCheck.nonNull(processor, "processor");
    _processor = processor;
  }

  public void setChunkingProcessor(ChunkingProcessor processor) {
    // Chunking is set on the internal view of the inner result, so the wrapper keeps no chunking
    // state of its own.
    InternalMethods.asIQueryResultInternal(_processor).setChunkingProcessor(processor);
  }

  public int getCount() {
    return _processor.getCount();
  }

  public int getCountLimitedBy(int limit) {
    return _processor.getCountLimitedBy(limit);
  }

  public boolean isCapped() {
    return _processor.isCapped();
  }

  public void setCacheControl(BeanCacheControl cacheControl) {
    _processor.setCacheControl(cacheControl);
  }

  public void addPersistentFilter(IQueryFilter filter) {
    _processor.addPersistentFilter(filter);
  }

  public void addFilter(IQueryFilter filter) {
    _processor.addFilter(filter);
  }

  public void clearFilters() {
    _processor.clearFilters();
  }

  public void clearNonPersistentFilters() {
    _processor.clearNonPersistentFilters();
  }

  /**
   * Describes the wrapped result, not the wrapper.
   */
  public String toString() {
    return _processor.toString();
  }

  @Override
  public IQueryResult<T, T> orderBy(IQuerySelectColumn column) {
    // The sort is applied to the inner result, but this wrapper is returned so that a following
    // thenBy call still passes through it.
    _processor.orderBy(column);
    return this;
  }

  @Override
  public IQueryResult<T, T> orderByDescending(IQuerySelectColumn column) {
    _processor.orderByDescending(column);
    return this;
  }

  @Override
  public IQueryResult<T, T> thenBy(IQuerySelectColumn column) {
    _processor.thenBy(column);
    return this;
  }

  @Override
  public IQueryResult<T, T> thenByDescending(IQuerySelectColumn column) {
    _processor.thenByDescending(column);
    return this;
  }

  public SortColumn addAscendingSortColumn(String strColumnPath) {
    return _processor.addAscendingSortColumn(strColumnPath);
  }

  public SortColumn addDescendingSortColumn(String strColumnPath) {
    return _processor.addDescendingSortColumn(strColumnPath);
  }

  public void clearSortColumns() {
    _processor.clearSortColumns();
  }

  public IQueryResult<T, T> orderBy(List<OrderByColumn> sortColumns) {
    // List-based ordering exists only on the internal view, so the call is routed there; it
    // returns this, like the other sort methods.
    InternalMethods.asIQueryResultInternal(_processor).orderBy(sortColumns);
    return this;
  }

  /** {@inheritDoc} */
  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
    // Bean-path ordering takes the same internal route, and so do the three methods below.
    InternalMethods.asIQueryResultInternal(_processor).orderBy(column);
    return this;
  }

  /** {@inheritDoc} */
  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
    InternalMethods.asIQueryResultInternal(_processor).orderByDescending(column);
    return this;
  }

  /** {@inheritDoc} */
  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
    InternalMethods.asIQueryResultInternal(_processor).thenBy(column);
    return this;
  }

  /** {@inheritDoc} */
  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    InternalMethods.asIQueryResultInternal(_processor).thenByDescending(column);
    return this;
  }

  public IType getIntrinsicType() {
    return _processor.getIntrinsicType();
  }

  public Iterator<Key> keyIterator() {
    return _processor.keyIterator();
  }

  public Iterator<Key> keyIterator(int startRow) {
    return _processor.keyIterator(startRow);
  }

  /**
   * Rows come straight from the inner result, so this class does not change what iteration yields.
   */
  public Iterator<T> iterator(int startRow) {
    return _processor.iterator(startRow);
  }

  public Iterator<T> iterator() {
    return _processor.iterator();
  }

  /**
   * The inner result is returned as is, so sorting or filtering it directly also changes what this
   * wrapper returns.
   */
  public IQueryResult<T, T> getWrappedQueryResult() {
    return _processor;
  }

}
