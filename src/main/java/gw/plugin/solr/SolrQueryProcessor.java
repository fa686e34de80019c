/*
 * Exposes Solr search results as a list query result: subclasses supply the iterators, while this
 * base keeps the paging settings, the counts, a shared record cache and a Solr-side copy of the
 * sort order. Every ordering call goes to the parent and is also recorded as a SolrSortColumn in
 * call order, so both sort lists stay in step. The count reported to callers is capped by a
 * viewable limit, and the inner paged iterator reads its settings from these fields.
 */
package gw.plugin.solr;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;

import gw.api.database.IQueryResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public abstract class SolrQueryProcessor<T extends Bean> extends ListQueryProcessor<T> {
  protected final EmptyQueryProcessor<T> _emptyQueryProcessor;
  protected float _maxScore = 0;
  protected int _chunkSize;
  protected int _cacheTimeout;

  protected int _unfilteredTotalRecords = 0;
  protected int _viewableRecordLimit = 300;

  protected SolrRecordMap<T> _data = new SolrRecordMap<T>();

  protected List<SolrSortColumn> _sortColumns;

  public SolrQueryProcessor(int defaultChunkSize, int cacheTimeout, IEntityType returnType) {
    // The parent list stays empty; rows reach callers only through the subclass iterators.
    super(Collections.emptyList(), returnType);
    _emptyQueryProcessor = new EmptyQueryProcessor<T>(returnType);
    _chunkSize = defaultChunkSize;
    _cacheTimeout = cacheTimeout;
    _sortColumns = new ArrayList<SolrSortColumn>(2);
  }
  
  public float getMaxScore(){
    return _maxScore;
  }

  @Override
  public int getCount() {
    // With 1000 Solr hits and the default limit of 300, this returns 300; with 120 hits it returns
    // 120.
    return Math.min(_unfilteredTotalRecords, _viewableRecordLimit);
  }

  /**
   * Ignored: paging uses the chunk size given to the constructor.
   */
  @Override
  public void setChunkingProcessor(ChunkingProcessor chunkSize) {
  }

  @Override
  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
    super.orderBy(column);
    // Only the leaf property's name is stored, so a multi-step path sorts on its last property.
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), true));
    return this;
  }

  @Override
  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
    super.orderByDescending(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), false));
    return this;
  }

  @Override
  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
    super.thenBy(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), true));
    return this;
  }

  @Override
  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    super.thenByDescending(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), false));
    return this;
  }

  @Override
  public SortColumn addAscendingSortColumn(String strColumnPath) {
    SortColumn sc = super.addAscendingSortColumn(strColumnPath);
    // Unlike the column overloads, the string path is stored whole, not reduced to its leaf.
    _sortColumns.add(new SolrSortColumn(strColumnPath, true));
    return sc;
  }

  @Override
  public SortColumn addDescendingSortColumn(String strColumnPath) {
    SortColumn sc = super.addDescendingSortColumn(strColumnPath);
    _sortColumns.add(new SolrSortColumn(strColumnPath, false));
    return sc;
  }

  @Override
  public void clearSortColumns() {
    super.clearSortColumns();
    // The list is replaced, not cleared, so a list already handed out keeps its old entries, and
    // later getSortColumns calls see the new empty one.
    _sortColumns = new ArrayList<SolrSortColumn>(2);
  }

  @Override
  public abstract Iterator<T> iterator(int startIndex);
  @Override
  public abstract Iterator<Key> keyIterator(int startIndex);

  /**
   * Ignored; the total stays whatever _unfilteredTotalRecords holds.
   */
  public void setUncappedResultCount(Integer uncappedResultCount) {
    // Nothing to do here, what you get is what you get.
  }

  /**
   * Always 0, and setCacheControl discards its argument.
   */
  public int getCacheControl() {
    return 0;
  }

  public void setCacheControl(int cacheControl) {
  }

  /**
   * An empty filter list returns the same list instance. Otherwise a new list holds the elements
   * that pass every filter, checked in order until the first rejection. Each filter must be a
   * BeanBasedQueryFilter, or the cast throws ClassCastException.
   */
  protected List filterList(List<?> list, List filterList) {
    if(filterList.isEmpty()) {
      return list;
    } else {
      return list.stream()
              .filter(o -> {
                for(Object untypedFilter : filterList) {
                  BeanBasedQueryFilter filter = (BeanBasedQueryFilter) untypedFilter;
                  if(!filter.applyFilter(o)) {
                    return false;
                  }
                }
                return true;
              })
              .collect(Collectors.toList());
    }
  }


  /**
   * Builds the whole filtered list only to take its size.
   */
  protected int filterCount(List list, List filterList) {
    return filterList(list, filterList).size();
  }

  /**
   * Orders a new list by the parent's current sort columns.
   */
  protected List sortList(List list) {
    return (List) sort(list.stream()).collect(Collectors.toList());
  }

  protected abstract class SolrPagedQueryIterator extends PagedQueryIterator<T> {
    public SolrPagedQueryIterator(){
      // Count, limit, chunk size and timeout are copied when the iterator is built, so they must
      // be set first; the cache and sort columns are read through the getters at each call.
      super(_unfilteredTotalRecords,
              _viewableRecordLimit,
              _chunkSize,
              _cacheTimeout,
              _emptyQueryProcessor);
    }

    @Override
    protected SolrRecordMap<T> getDataCache(){
      return _data;
    }

    @Override
    protected List<SolrSortColumn> getSortColumns(){
      return _sortColumns;
    }
  }
}
