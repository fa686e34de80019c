package gw.plugin.solr;

import com.elnovio.pl.system.database.EmptyQueryProcessor;

import gw.pl.persistence.core.Bean;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over the results of a Solr query, fetching them a chunk at a time into the data cache.
 * At most recordLimit of the totalRecords results are returned.
 */
public abstract class PagedQueryIterator<T extends Bean> implements Iterator<T> {
  protected final int _totalRecords;
  protected final int _recordLimit;
  protected final int _fetchChunkSize;
  /**
   * Seconds a fetched record is reused before it is fetched again.
   */
  protected final int _cacheTimeoutSeconds;
  /**
   * The processor subclasses answer from when there is nothing to page through.
   */
  protected final EmptyQueryProcessor<T> _emptyProcessor;
  protected int _index;

  public PagedQueryIterator(int totalRecords, int recordLimit, int chunkSize, int cacheTimeout, EmptyQueryProcessor<T> emptyQueryProcessor) {
    _totalRecords = totalRecords;
    _recordLimit = recordLimit;
    _fetchChunkSize = Math.max(chunkSize, 1);
    _cacheTimeoutSeconds = cacheTimeout;
    _emptyProcessor = emptyQueryProcessor;
  }

  protected abstract SolrRecordMap<T> getDataCache();

  protected abstract List<SolrSortColumn> getSortColumns();

  /**
   * Runs the query for the given number of rows from position start on, in the given sort order.
   */
  protected abstract List<T> fetchRecords(int start, int rows, List<SolrSortColumn> sortColumns);

  @Override
  public boolean hasNext() {
    return _index < Math.min(_totalRecords, _recordLimit);
  }

  @Override
  public T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    SolrRecordMap<T> cache = getDataCache();
    List<SolrSortColumn> sortColumns = getSortColumns();
    if (!cache.contains(_index, sortColumns, _cacheTimeoutSeconds)) {
      int rows = Math.min(_fetchChunkSize, Math.min(_totalRecords, _recordLimit) - _index);
      cache.putAll(_index, fetchRecords(_index, rows, sortColumns), sortColumns);
    }
    return cache.get(_index++);
  }
}
