/*
 * Serves query-style results from a list already held in memory instead of from a database.
 * Callers register filters and sort columns first. Each call to iterator, keyIterator or getCount
 * then re-applies every registered filter to the backing list, and iteration also sorts the
 * surviving elements with BeanPathComparator over the collected order-by columns.
 * LocalQueryResults walks the resulting list from a start row and returns, by fetch type, beans,
 * their IDs, or QueryRow objects built from the selected columns and cached per bean key.
 * Cache-control settings have no effect here.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.util.ArgCheck;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListQueryProcessor<T extends Bean> extends QueryProcessorBase<T> {

  /**
   * Backing list supplied at construction; this class never reorders or changes it, since
   * filtering builds a new list and sorting sorts a copy.
   */
  private List _results;
  /**
   * Null until a sort column is added; clearSortColumns resets it to null, and sortList treats
   * null and empty alike as unsorted.
   */
  private List<OrderByColumn> _orderByColumns = null;
  /**
   * Every filter here must accept an element for it to be kept; addFilter skips null, so no entry
   * is null.
   */
  List _filterList = new ArrayList();
  private boolean _resultsCapped = false;
  private Integer _uncappedResultCount = null;
  private QueryColumnBeanPath[] _columns;
  /**
   * Created lazily; keyed by bean ID for KeyableBean values and by the bean itself otherwise, so
   * repeated reads of one bean reuse a single row.
   */
  private Map<Object, QueryRowImpl> _queryRowsForBeans;
  private IEntityType _returnType;

  /**
   * The return type must be an entity type because getIntrinsicType asks it for its query type;
   * ArgCheck rejects null for either argument.
   */
  public ListQueryProcessor(List results, IType returnType) {
    ArgCheck.nonNull(results, "results");
    ArgCheck.nonNull(returnType, "returnType");
    ArgCheck.isTrue(returnType instanceof IEntityType, "returnType must be an entity type");
    _results = results;
    _returnType = (IEntityType) returnType;
  }

  /**
   * Arrays.asList gives a fixed-size list backed by the array, so later writes to array elements
   * show through in results.
   */
  public ListQueryProcessor(Object[] results, IType returnType) {
    this(Arrays.asList(results), returnType);
  }

  /**
   * Null filters are ignored rather than stored.
   */
  public void addFilter(IQueryFilter filter) {
    if (filter != null) {
      _filterList.add(filter);
    }
  }

  public void clearFilters() {
    _filterList.clear();
  }

  public void setChunkingProcessor(ChunkingProcessor chunkSize) {

  }

  public Iterator<Key> keyIterator() {
    return keyIterator(0);
  }

  /**
   * Filters and sorts afresh on each call, so filters or sort columns added later affect only
   * iterators created afterwards; startRow goes to List.listIterator, which throws
   * IndexOutOfBoundsException below zero or past the filtered size.
   */
  public Iterator<Key> keyIterator(int startRow) {
    List sortedList = sortList(filterList(_results, _filterList));
    return new LocalQueryResults<Key>(sortedList, startRow, QueryProcessorImpl.FetchType.FETCH_IDS);
  }

  public Iterator<T> iterator() {
    return iterator(0);
  }

  public Iterator<T> iterator(int startRow) {
    List sortedList = sortList(filterList(_results, _filterList));
   return new LocalQueryResults<T>(sortedList, startRow, QueryProcessorImpl.FetchType.FETCH_BEANS);
  }

  /**
   * Counts matches without building a filtered list; sort columns and the capped flag play no
   * part.
   */
  public int getCount() {
    return filterCount(_results, _filterList);
  }

  /**
   * Example: with 12 matching elements and a limit of 10 this returns 10; with 7 matches it
   * returns 7.
   */
  public int getCountLimitedBy(int limit) {
    return Math.min(getCount(), limit);
  }

  public boolean isCapped() {
    return _resultsCapped;
  }

  /**
   * The flag is only recorded and reported by isCapped; nothing here shortens the results.
   */
  public void setResultsCapped(boolean resultsCapped) {
    _resultsCapped = resultsCapped;
  }

  public void setUncappedResultCount(Integer uncappedResultCount) {
    _uncappedResultCount = uncappedResultCount;
  }

  @Override
  public void setCacheControl(BeanCacheControl cacheControl) {
    // This implementation is operating on in-memory collections so cacheing is irrelevant
  }

  public IType getIntrinsicType() {
    return _returnType.getQueryType();
  }

  public int getCacheControl() {
    // This implementation is operating on in-memory collections so cacheing is irrelevant
    return 0;
  }

  public void setCacheControl(int cacheControl) {
    // This implementation is operating on in-memory collections so cacheing is irrelevant
  }

  /**
   * Keeps an element only when every filter's applyFilter returns true, stopping at the first
   * rejection; with no filters the input list itself is returned, not a copy. Filters must be
   * BeanBasedQueryFilter instances because of the cast.
   */
  protected List filterList(List list, List filterList) {
    if (filterList.isEmpty()) {
      return list;
    }

    List filteredList = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      boolean accept = true;
      for (int j = 0; j < filterList.size(); j++) {
        BeanBasedQueryFilter filter = (BeanBasedQueryFilter) filterList.get(j);
        if (!filter.applyFilter(o)) {
          accept = false;
          break;
        }
      }
      if (accept) {
        filteredList.add(o);
      }
    }

    return filteredList;

  }

  /**
   * Same acceptance test as filterList, counting instead of collecting.
   */
  protected int filterCount(List list, List filterList) {
    if (filterList.isEmpty()) {
      return list.size();
    }

    int filteredCount = 0;
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      boolean accept = true;
      for (int j = 0; j < filterList.size(); j++) {
        BeanBasedQueryFilter filter = (BeanBasedQueryFilter) filterList.get(j);
        if (!filter.applyFilter(o)) {
          accept = false;
          break;
        }
      }
      if (accept) {
        filteredCount++;
      }
    }

    return filteredCount;

  }

  /**
   * Sorts a copy so the backing list keeps its order; Collections.sort is stable, so elements
   * equal on every sort column keep their filtered order.
   */
  protected List sortList(List list) {

    List result = list;

    if (_orderByColumns != null && !_orderByColumns.isEmpty()) {
      result = new ArrayList(list);
      Collections.sort(result, new BeanPathComparator(_orderByColumns));
    }

    return result;
  }


  /**
   * Iterates one list built for a single request; the fetch type fixed at construction decides
   * what next returns.
   */
  class LocalQueryResults<T> implements Iterator<T> {
    private QueryProcessorImpl.FetchType _fetchType = QueryProcessorImpl.FetchType.FETCH_BEANS;
    private Iterator _iterator;
    private List _list;

    public LocalQueryResults(List list, int startRow, QueryProcessorImpl.FetchType fetchType) {
      _list = list;
      _iterator =list.listIterator(startRow);
      _fetchType = fetchType;
    }

    /**
     * Moves the cursor: get(3) returns element 3, and hasNext and next then continue from element
     * 4.
     */
    public Object get(int index) {
      _iterator = _list.listIterator(index);
      return _iterator.next();
    }

    public boolean hasNext() {
      return _iterator.hasNext();
    }

    /**
     * FETCH_IDS requires KeyableBean elements; FETCH_COLUMNS builds or reuses a QueryRow; any
     * other fetch type returns the element itself.
     */
    public T next() {
      Object bean = _iterator.next();

      if (_fetchType == QueryProcessorImpl.FetchType.FETCH_IDS) {
        return (T)((KeyableBean)bean).getId();
      }
      else if (_fetchType == QueryProcessorImpl.FetchType.FETCH_COLUMNS) {
        return (T) createQueryRowFromBean((Bean) bean);
      }
      else {
        return (T)bean;
      }
    }

    public void remove() {
      throw new UnsupportedOperationException("Remove not supported");
    }
  }


  /**
   * Relies on _columns being set; a column whose getLeafFieldValue throws IllegalArgumentException
   * is stored as null, so the row still holds every column path.
   */
  private QueryRow createQueryRowFromBean(Bean bean) {
      if (_queryRowsForBeans == null) {
        _queryRowsForBeans = new HashMap<Object, QueryRowImpl>();
      }
      // Keying by ID makes two bean instances with the same ID share one cached row.
      Object key = bean instanceof KeyableBean ? ((KeyableBean) bean).getId() : bean;
      QueryRowImpl row = _queryRowsForBeans.get(key);

      if (row == null) {
        row = new QueryRowImpl();
        for (int i = 0; i < _columns.length; i++) {
          try {
            row.addColumn(_columns[i].getFullPath(), _columns[i].getLeafFieldValue(bean));
          } catch(IllegalArgumentException e) {
            row.addColumn(_columns[i].getFullPath(), null);
          }
        }

        _queryRowsForBeans.put(key, row);
      }
      return row;
    }

  /**
   * OrderByColumn stores direction as 1 for descending and 0 for ascending; the column is appended
   * after any added earlier.
   */
  public SortColumn addAscendingSortColumn(String strColumnPath) {
    SortColumn sc = new SortColumn(strColumnPath, SortOrder.ASCENDING);
    OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }
    _orderByColumns.add(orderByColumn);
    return sc;
  }

  public SortColumn addDescendingSortColumn(String strColumnPath) {
    SortColumn sc = new SortColumn(strColumnPath, SortOrder.DESCENDING);
    OrderByColumn orderByColumn = new OrderByColumn(sc.getColumnPath(), sc.getOrder() == SortOrder.DESCENDING ? 1 : 0);
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }
    _orderByColumns.add(orderByColumn);
    return sc;
  }

  /**
   * Null rather than an empty list, so each add method recreates the list on demand.
   */
  public void clearSortColumns() {
    _orderByColumns = null;
  }

  /**
   * Replaces any existing sort with this single ascending column; thenBy and thenByDescending
   * append further columns, and returning this allows chaining.
   */
  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
    clearSortColumns();
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }
    _orderByColumns.add(new OrderByColumn(column, 0));
    return this;
  }

  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
    clearSortColumns();
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }
    _orderByColumns.add(new OrderByColumn(column, 1));
    return this;
  }


  /**
   * Appends without clearing, so it works after orderBy or on its own as the first column.
   */
  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }

    _orderByColumns.add(new OrderByColumn(column, 0));
    return this;
  }

  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    if (_orderByColumns == null) {
      _orderByColumns = new ArrayList<OrderByColumn>();
    }

    _orderByColumns.add(new OrderByColumn(column, 1));
    return this;
  }

  /**
   * Uses only the backing list and return type, matching equals, so processors over equal lists
   * are equal even with different filters, sort columns or capped flags.
   */
  @Override
  public int hashCode() {
    int result = (_results != null ? _results.hashCode() : 0);
    result = 31 * result + (_returnType != null ? _returnType.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ListQueryProcessor that = (ListQueryProcessor) o;

    if (_results != null ? !_results.equals(that._results) : that._results != null) {
      return false;
    }
    if (_returnType != null ? !_returnType.equals(that._returnType) : that._returnType != null) {
      return false;
    }

    return true;
  }
}
