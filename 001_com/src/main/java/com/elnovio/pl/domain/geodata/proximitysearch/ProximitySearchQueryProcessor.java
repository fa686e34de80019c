/*
 * Runs a proximity search on top of an ordinary query. The constructor adds an approximate radius
 * filter to the underlying processor. The first iterator or count call then selects only ID,
 * latitude and longitude columns, filters and sorts those rows by distance from the center, and
 * caches the ordered keys. Later calls page through that cached key list, loading beans when keys
 * are not asked for. Sort and filter calls are forwarded to the underlying processor, and
 * statistics per search kind and number live in two static maps shared by all instances.
 */
package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.tools.ProximitySearchStatistics;
import gw.lang.reflect.IType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

@SuppressWarnings({"deprecation", "unchecked", "serial"})
public class ProximitySearchQueryProcessor<T extends KeyableBean> extends QueryProcessorBase<T> {

  protected Comparator _comparator;
  private ContactExtractor _contactExtractor;
  // Null until the first iterator or count call; once set, it is reused and later filter changes
  // no longer apply.
  private List<Key> _resultIDs = null;
  private DBQueryProcessor _underlyingProcessor;
  IType _intrinsicType;  
  private boolean _isOrdinalSearch = false;
  // Result count for ordinal searches; for distance searches it holds the radius cap, which feeds
  // the radius estimate but never trims results.
  private int _ordinalSearchSize = -1;
  // Set in initializeForOrdinalSearch; distance searches check each row against this radius.
  private long _maxDistanceInMillimeters = 0;
  // -1 until setChunkingProcessor runs; while not positive, each iterator returns every key from
  // its start row.
  private int _chunkSize = -1;
  
  private BigDecimal _centerHTMID;
  private BigDecimal _centerLatitude;
  private BigDecimal _centerLongitude;
  private String _textAddress;

  /** Search statistics, bucketed by the search number **/

  // holds the statistics for ordinal (nearest N) searches
  static Map<Integer, ProximitySearchStatistics> ordinalBuckets = new HashMap<Integer, ProximitySearchStatistics>(6);
  
  // holds the statistics for distance-based searches
  static Map<Integer, ProximitySearchStatistics> radiusBuckets = new HashMap<Integer, ProximitySearchStatistics>(7);

  // Shared bucket for this search's kind and number, so several processors may update the same
  // object.
  private ProximitySearchStatistics _statistics;
  
  /**
   * Create a new ProximitySearchQueryProcessor
   * @param originatingQuery the query being proximity-processed
   * @param psParameters specifies the search
   */
  public ProximitySearchQueryProcessor(QueryImpl originatingQuery, ProximitySearchParameters psParameters, String textAddress, ContactExtractor contactExtractor) {

    assert(psParameters != null);
    _centerLatitude = psParameters.getLatitude();
    _centerLongitude = psParameters.getLongitude();
    _centerHTMID = psParameters.getHTMID();
    _textAddress = textAddress;
    _contactExtractor = contactExtractor;
    
    _comparator = new ProximitySearchQueryComparator(_centerLatitude, _centerLongitude, _contactExtractor);
    
    // get cached Statistics object for the current search number
    _statistics = getStatistics(psParameters);
    // record this execution
    _statistics.addExecution();

    // The originating query's processor runs the real database select, and its intrinsic type is
    // reported as this processor's own.
    _underlyingProcessor = originatingQuery.getProcessor();
    _intrinsicType = _underlyingProcessor.getIntrinsicType();
    
    long maxSearchDist;

    // Distance search: the given number, converted to millimeters, is the nominal radius. Ordinal
    // search: the configured maximum radius is used and the number is the result count, so nearest
    // 10 keeps at most 10 rows.
    if (psParameters.isDistanceBasedSearch()) {
      maxSearchDist = GeodataUtils.convertDistanceToMillimeters(psParameters.getUnitOfDistance(), new BigDecimal(psParameters.getNumber()));
      _ordinalSearchSize = psParameters.getRadiusCapInternal();
    } else {
      maxSearchDist = GeodataUtils.getMaxRadiusInMillimeters();
      _ordinalSearchSize = psParameters.getNumber();
      _isOrdinalSearch = true;
    }
    // Runs for both kinds of search, and must run before any results are calculated because it
    // adds the radius filter to the underlying query.
    initializeForOrdinalSearch(psParameters, originatingQuery, _contactExtractor, maxSearchDist);
  }
  
  /**
   * reset the statistics
   */
  public static void resetStatistics() {
    ordinalBuckets = new HashMap<Integer, ProximitySearchStatistics>(6);
    radiusBuckets = new HashMap<Integer, ProximitySearchStatistics>(7);
  }
  
  // Synchronized so two processors starting at once cannot each create a bucket for the same key.
  // Nearest 10 and within 10 units share the key 10 but go to different maps.
  private static synchronized ProximitySearchStatistics getStatistics(ProximitySearchParameters psp) {
    Map<Integer, ProximitySearchStatistics> buckets;
    if (psp.isDistanceBasedSearch()) {
      buckets = radiusBuckets;
    } else {
      buckets = ordinalBuckets;  
    }
    
    ProximitySearchStatistics statistics = buckets.get(psp.getNumber());
    if (statistics == null) {
      statistics = new ProximitySearchStatistics();
      buckets.put(psp.getNumber(), statistics);
    }
    return statistics;
  }

  @Override
  public void addFilter(IQueryFilter qf) {
    // Filters reach the database query only before results are cached; after that they are
    // dropped.
    if (_resultIDs == null)
      _underlyingProcessor.addFilter(qf);
  }
  
  @Override
  public void clearFilters() {
    if (_resultIDs == null)
      _underlyingProcessor.clearFilters();
  }

  
  @Override
  public void setChunkingProcessor(ChunkingProcessor processor) {
    _chunkSize = processor.getChunkSize();
  }
  

  @Override
  public Iterator<Key> keyIterator() {
    return keyIterator(0);
  }

  @Override
  public Iterator<Key> keyIterator(int startRow) {
    // The first iterator or count call runs the database query; later calls reuse the cached keys.
    if (_resultIDs == null)
      _resultIDs = calculateResults();
    return new ProximitySearchQueryResult<Key>(startRow,true).iterator();
  }
  
  @Override
  public Iterator<T> iterator(int startRow) {
    if (_resultIDs == null)
      _resultIDs = calculateResults();
      return new ProximitySearchQueryResult<T>(startRow,false).iterator();
  }
  @Override
  public Iterator<T> iterator() {
    return iterator(0);
  }

  @Override
  public int getCount() {
    if (_resultIDs == null)
      _resultIDs = calculateResults();
    int resultCount = _resultIDs.size();
    // Each getCount call records the result count again.
    _statistics.getResultCountsReturned().addValue(_centerHTMID,_textAddress,resultCount);
    return resultCount;
  }

  @SuppressWarnings("hiding")
  @Override
  public int getCountLimitedBy(int limit) {
    // The full result list is calculated even when the limit is smaller.
    return Math.min(getCount(), limit);
  }
  
  @Override
  public boolean isCapped() {
    // we don't really have a cap capability here, because the query itself should
    // be gotten close enough to capped for the proximity search.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCacheControl(BeanCacheControl cacheControl) {
    // A no-op before results are calculated; afterwards the call throws.
    if (_resultIDs != null)
      throw new NotImplementedException();
  }
  
  @Override
  public IType getIntrinsicType() {
    return _intrinsicType;
  }
  
  //-------------SORTING BELOW----------------------
  
  public SortColumn addAscendingSortColumn(String strColumnPath) {
    // Sort columns go to the database query, but calculateResults re-sorts by distance and key, so
    // they do not decide the final order.
    return _underlyingProcessor.addAscendingSortColumn(strColumnPath);
  }

  public SortColumn addDescendingSortColumn(String strColumnPath) {
    return _underlyingProcessor.addDescendingSortColumn( strColumnPath );
  }
  
  public void clearSortColumns() {
    _underlyingProcessor.clearSortColumns();
  }

  public IQueryResult<T,T> orderBy(final QueryColumnBeanPath column) { //use call to underlying processor instead of making a comparator
    _underlyingProcessor.orderBy(column); 
    return this;
  }
  public IQueryResult<T,T> orderByDescending(final QueryColumnBeanPath column) {
    _underlyingProcessor.orderByDescending(column);
    return this;
  }
  public IQueryResult<T,T> thenBy(final QueryColumnBeanPath column) {
    _underlyingProcessor.thenBy(column);
    return this;
  }
  public IQueryResult<T,T> thenByDescending(final QueryColumnBeanPath column){
    _underlyingProcessor.thenByDescending(column);
    return this;
  }
  
  // Selects only the extractor's ID, latitude and longitude columns, so no beans are loaded while
  // filtering.
  private List<Key> calculateResults() {
    
    List<QueryRow> tempResults = new ArrayList<QueryRow>();
    IQueryResult<T,QueryRow> queryResult = _underlyingProcessor.select(_contactExtractor.getProximitySearchColumns());
    for (Iterator it = queryResult.iterator(); it.hasNext(); ) {
        QueryRow queryRow = (QueryRow) it.next();
        BigDecimal latitude = (BigDecimal) queryRow.getColumn(_contactExtractor.getLatitudePath());
        BigDecimal longitude = (BigDecimal) queryRow.getColumn(_contactExtractor.getLongitudePath());
        
        // Ordinal searches keep every row the radius filter let through; distance searches also
        // check each row against the center and _maxDistanceInMillimeters.
        if (_isOrdinalSearch || ProximitySearchQueryUtils.processForProximitySearch(_centerLatitude, _centerLongitude, latitude, longitude, _maxDistanceInMillimeters))
          tempResults.add(queryRow);
      }
    
    // record how many results we returned from the DB
    _statistics.getRowsReturned().addValue(_centerHTMID, _textAddress, tempResults.size());

    // Rows are counted before the ordinal trim.
    return sortAndTrimResults(tempResults);
  }

  // Estimates a radius from the desired result count and nominalSearchDistance, then narrows the
  // underlying query to that radius.
  private void initializeForOrdinalSearch(ProximitySearchParameters psParameters, QueryImpl originalQuery, ContactExtractor _contactExtractor, long nominalSearchDistance) {
    int desiredNumberOfResults = _ordinalSearchSize;
    _maxDistanceInMillimeters = GeodataUtils.approximateFilterByRadiusForOrdinalSearch(originalQuery, desiredNumberOfResults, _centerLatitude, _centerLongitude, _contactExtractor, nominalSearchDistance);
    // Millimeters divided by 1000 give whole meters, so 2,500,000 mm is logged as 2500.
    _statistics.getOrdinalRadii().addValue(_centerHTMID, _textAddress, (int) (_maxDistanceInMillimeters/1000));
    GeodataUtils.getHTMIndexUtils().approximateFilterByRadius(_maxDistanceInMillimeters, _centerLatitude, _centerLongitude, _underlyingProcessor, _contactExtractor);
  }

  private List<Key> sortAndTrimResults(List<QueryRow> tempResults) {
    Collections.sort(tempResults, _comparator);
  
    // For example, nearest 10 with 37 rows after filtering keeps only the first 10.
    if (_isOrdinalSearch && tempResults.size() > _ordinalSearchSize) {
      tempResults = tempResults.subList(0, _ordinalSearchSize);
    }
    
    List<Key> ids = new ArrayList<Key>(tempResults.size());
    for (Object tempResult : tempResults) {
      QueryRow queryRow = (QueryRow) tempResult;
      // Only the keys are kept; coordinates are dropped after sorting.
      ids.add((Key) queryRow.getColumn(_contactExtractor.getIDPath()));
    }
    return ids;
  }
  
  @SuppressWarnings({"hiding"})
  private class ProximitySearchQueryResult<T> implements Iterable<T> {

    private List<T> _results;

    /**
     * Takes the current chunk of the result IDs, loading the beans
     * unless the IDs themselves are requested.
     * @param startIndex
     * @param returnIds
     */
    public ProximitySearchQueryResult(int startIndex, boolean returnIds) {
      // Without a chunk size the slice runs from startIndex to the end. With one it is capped at
      // the list size, so chunk 50 from row 100 of 120 gives rows 100 to 119.
      int endIndex = _resultIDs.size();
      if (_chunkSize > 0) {
        endIndex = startIndex + _chunkSize;
        if (endIndex >= _resultIDs.size())
          endIndex = _resultIDs.size();
      }
      List slice = _resultIDs.subList(startIndex, endIndex);
      
      if (returnIds) {
        _results = ((List<T>)slice);
      } else {
        _results = ((List<T>)sortResults(slice));
      }
      // Records the size of each page handed out.
      _statistics.getResultsReturned().addValue(_centerHTMID,_textAddress,_results.size());
    }
    
    private List sortResults(List slice) {
      // Beans are loaded one by one in key order, so the distance order carries over to the beans.
      List<KeyableBean> sorted = new ArrayList(slice.size());
      for (Object o : slice) {
        Key key = (Key) o;
        KeyableBean bean = (KeyableBean) PLDependencies.getCommonDependencies().getEntitySource().loadBean(key);
        assert(bean != null);
        sorted.add(bean);
      }
      return sorted;
    }
    @Override
    public Iterator<T> iterator() {
      return _results.iterator();
    }

    public Object get(int index) {
      return _results.get(index);
    }
  }

  // Returns the live static map, not a copy; resetStatistics replaces it, so a map fetched earlier
  // no longer receives updates.
  public static Map getStatisticsMap(boolean getOrdinal) {
    if (getOrdinal) {
      return ProximitySearchQueryProcessor.ordinalBuckets; 
    } else {
      return ProximitySearchQueryProcessor.radiusBuckets;
    }
  }

}
