package gw.plugin.solr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records a Solr query has fetched so far, by their position in the results. Records fetched
 * in another sort order are dropped when records of a new order are stored.
 */
public class SolrRecordMap<T> {
  private final Map<Integer, T> _records = new HashMap<Integer, T>();
  private final Map<Integer, Long> _loadTimes = new HashMap<Integer, Long>();
  private List<SolrSortColumn> _sortColumns = Collections.emptyList();

  /**
   * @return true if the record at index was fetched in this sort order less than timeoutSeconds ago
   */
  public synchronized boolean contains(int index, List<SolrSortColumn> sortColumns, int timeoutSeconds) {
    Long loadTime = _loadTimes.get(index);
    return loadTime != null && _sortColumns.equals(sortColumns) && System.currentTimeMillis() - loadTime < timeoutSeconds * 1000L;
  }

  /**
   * Stores the records as positions start, start + 1, ... fetched in the given sort order.
   */
  public synchronized void putAll(int start, List<T> records, List<SolrSortColumn> sortColumns) {
    if (!_sortColumns.equals(sortColumns)) {
      _records.clear();
      _loadTimes.clear();
      _sortColumns = new ArrayList<SolrSortColumn>(sortColumns);
    }
    long now = System.currentTimeMillis();
    for (int i = 0; i < records.size(); i++) {
      _records.put(start + i, records.get(i));
      _loadTimes.put(start + i, now);
    }
  }

  public synchronized T get(int index) {
    return _records.get(index);
  }
}
