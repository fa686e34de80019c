/*
 * Adapts a Solr-backed search to the list query-processor contract, with the superclass starting
 * on an empty list. Every ordering call is forwarded to the superclass and also recorded, in call
 * order, as a SolrSortColumn holding a name and an ascending flag, so the subclass's Solr query
 * can sort the same way. Subclasses supply the iterators, built on the inner paged iterator, which
 * reads the shared record cache and sort list through getters and copies the counts, chunk size
 * and timeout when constructed.
 */
package gw.plugin.solr;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.api.database.IQueryResult;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SolrQueryProcessor<T extends Bean> extends ListQueryProcessor<T> {

  protected final EmptyQueryProcessor<T> _emptyQueryProcessor;
  protected float _maxScore = 0;
  protected int _chunkSize;
  protected int _cacheTimeout;
  /**
   * getCount never reports more than _viewableRecordLimit, which starts at 300.
   */
  protected int _unfilteredTotalRecords = 0, _viewableRecordLimit = 300;
  protected SolrRecordMap<T> _data = new SolrRecordMap<T>();
  protected List<SolrSortColumn> _sortColumns;


  public SolrQueryProcessor(int defaultChunkSize, int cacheTimeout, IType returnType) {
    super(Collections.<T>emptyList(), returnType);
    _emptyQueryProcessor = new EmptyQueryProcessor(returnType);
    _chunkSize = defaultChunkSize;
    _cacheTimeout = cacheTimeout;
    _sortColumns = new ArrayList<SolrSortColumn>(2);
  }

  public float getMaxScore() {
    return _maxScore;
  }

  public int getCount() {
    // For example, 1250 matches report 300, while 42 matches report 42.
    return Math.min(_unfilteredTotalRecords, _viewableRecordLimit);
  }

  /**
   * The argument is ignored, so the chunk size stays as given to the constructor.
   */
  public void setChunkingProcessor(ChunkingProcessor chunkSize) {
  }

  public IQueryResult<T, T> orderBy(QueryColumnBeanPath column) {
    super.orderBy(column);
    // Only the leaf property's name is recorded, so a path ending in property c sorts on "c".
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), true));
    return this;
  }

  public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column) {
    super.orderByDescending(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), false));
    return this;
  }

  public IQueryResult<T, T> thenBy(QueryColumnBeanPath column) {
    super.thenBy(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), true));
    return this;
  }

  public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column) {
    super.thenByDescending(column);
    _sortColumns.add(new SolrSortColumn(column.getLeafProperty().getName(), false));
    return this;
  }

  public SortColumn addAscendingSortColumn(String strColumnPath) {
    SortColumn sc = super.addAscendingSortColumn(strColumnPath);
    // String paths are recorded exactly as given, unlike the QueryColumnBeanPath overloads, which
    // keep only the leaf name.
    _sortColumns.add(new SolrSortColumn(strColumnPath, true));
    return sc;
  }

  public SortColumn addDescendingSortColumn(String strColumnPath) {
    SortColumn sc = super.addDescendingSortColumn(strColumnPath);
    _sortColumns.add(new SolrSortColumn(strColumnPath, false));
    return sc;
  }

  public void clearSortColumns() {
    super.clearSortColumns();
    // A new list replaces the old one, so an iterator that already obtained the old list through
    // getSortColumns keeps its entries.
    _sortColumns = new ArrayList<SolrSortColumn>(2);
  }

  public abstract Iterator<T> iterator(int startPosition);
  public abstract Iterator<Key> keyIterator(int startPosition);

  protected abstract class SolrPagedQueryIterator extends PagedQueryIterator<T> {
    public SolrPagedQueryIterator() {
      // The counts are read when the iterator is constructed, so an iterator built before
      // _unfilteredTotalRecords is set sees 0.
      super(_unfilteredTotalRecords, _viewableRecordLimit, _chunkSize, _cacheTimeout, _emptyQueryProcessor);
    }

    /**
     * Returns the shared cache and sort list themselves, not copies.
     */
    protected SolrRecordMap<T> getDataCache() {return _data;}
    protected List<SolrSortColumn> getSortColumns() {return _sortColumns;}
  }
}
