/*
 * Records, for one table of one Oracle instance, the indexes found on it and the queries that
 * touch it, and turns them into row counts. Each kind of query goes into its own collection
 * through its add method. Every count starts at zero and adds the AWR aggregated rows-processed
 * figure of each query in one collection through incrementSum, so an empty collection gives zero.
 * The insert, update and delete counts read the owning instance's per-table maps, keyed by the
 * lower-cased table name. Getters hand out the live collections, not copies.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.util.CiHashMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OracleTableImpl extends OraclePersistedTableImpl implements OracleTable {
  /**
   * Indexes in creation order; _indexesByName holds the same objects for lookup, and
   * getIndexOrForceCreation is the only method here that adds to both.
   */
  private final List<OraclePersistedIndex> _indexes = new ArrayList<OraclePersistedIndex>();
  private final Map<String, OracleIndex> _indexesByName = new CiHashMap();
  /**
   * Filled lazily by getIndexesSortedByName and keyed by upper-cased index name, so TreeMap
   * ordering ignores case.
   */
  private final Map<String, OraclePersistedIndex> _indexesSortedByName = new TreeMap<String, OraclePersistedIndex>();
  private final OracleInstance _oracleInstance;
  private final List<OracleQuery> _arrayLoadQueries = new ArrayList<OracleQuery>();
  private final List<OracleQuery> _arrayMPLoadQueries = new ArrayList<OracleQuery>();
  private final List<OracleQuery> _effDatedArrayLoadQueries = new ArrayList<OracleQuery>();
  private final List<OracleQuery> _beanQueries = new ArrayList<OracleQuery>();
  /**
   * The sets, unlike the list fields, hold a query once even if it is added several times; the
   * by-column maps hold the same queries grouped per column.
   */
  private final Set<OracleQuery> _isNullQueries = new HashSet<OracleQuery>();
  private final Map<String, Set<OracleQuery>> _isNullQueriesByColumnName = new HashMap<String, Set<OracleQuery>>();
  private final List<OracleQuery> _keyLoadQueries = new ArrayList<OracleQuery>();
  private final Set<OracleQuery> _updateQueries = new HashSet<OracleQuery>();
  private final Map<String,Set<OracleQuery>> _updateQueriesByColumnName = new HashMap<String, Set<OracleQuery>>();
  private final List<OracleQuery> _viewBeanQueries = new ArrayList<OracleQuery>();

  public OracleTableImpl(OracleInstance oracleInstance, String name) {
    super(name);
    _oracleInstance = oracleInstance;
  }

  public boolean isTable() {
    return true;
  }

  public List<OraclePersistedIndex> getIndexes() {
    return _indexes;
  }

  /**
   * Returns the index registered under this name, or creates one and records it in both the list
   * and the lookup map, so later calls with the same name get the same object.
   */
  public OracleIndex getIndexOrForceCreation(String indexName) {
    OracleIndex index = _indexesByName.get(indexName);
    if (index == null) {
      index = new OracleIndexImpl(this, indexName);
      _indexes.add(index);
      _indexesByName.put(indexName, index);
    }
    return index;
  }

  public Collection<OraclePersistedIndex> getIndexesSortedByName() {
    // The sorted map is built once, on the first call that finds indexes, and is reused after
    // that, so an index created later is not in it. While there are no indexes, the loop runs on
    // each call and returns an empty collection.
    if (_indexesSortedByName.size() > 0) {
      return _indexesSortedByName.values();
    }
    for (OraclePersistedIndex index : _indexes) {
      // Because keys are upper-cased, two indexes whose names differ only in case leave one entry:
      // the one put last.
      _indexesSortedByName.put(index.getName().toUpperCase(), index);
    }
    return _indexesSortedByName.values();
  }

  public OraclePersistedIndex getIndexByName(String indexName) {
    return _indexesByName.get(indexName);
  }

  public List<OracleQuery> getBeanQueries() {
    return _beanQueries;
  }

  public void addBeanQuery(OracleQuery beanQuery) {
    _beanQueries.add(beanQuery);
  }

// Number of Beans Loaded
  public BigDecimal getNumberOfBeansLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _beanQueries) {
      // Aggregated queries are left out of the bean count.
      if (oracleQuery.isAggregatedQuery()) {
        continue;
      }
      sum = incrementSum(sum, oracleQuery);
    }
    return sum;
  }

  public void addKeyLoadQuery(OracleQuery keyLoadQuery) {
    _keyLoadQueries.add(keyLoadQuery);
  }

  public List<OracleQuery> getDirectKeyLoadQueries() {
    List<OracleQuery> list = new ArrayList<OracleQuery>();
    // This filter must stay the same as the one in getNumberOfKeysLoadedDirectly, so the queries
    // listed here are exactly the ones counted there.
    for (OracleQuery query : _keyLoadQueries) {
      if (!query.isArrayLoadQuery() &&
          !query.isArrayMPLoadQuery() &&
          !query.isEffDatedArrayLoadQuery() &&
          !query.isViewBeanQuery()) {
        list.add(query);
      }
    }
    return list;
  }

  public BigDecimal getNumberOfKeysLoadedDirectly() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _keyLoadQueries) {
      if (!oracleQuery.isArrayLoadQuery() &&
          !oracleQuery.isArrayMPLoadQuery() &&
          !oracleQuery.isEffDatedArrayLoadQuery() &&
          !oracleQuery.isViewBeanQuery()) {
        sum = incrementSum(sum, oracleQuery);
      }
    }
    return sum;
  }

  public BigDecimal getTotalNumberOfKeysLoadedDirectlyOrThroughArrays() {
    // Adds the direct, array, array-MP and view-bean key counts, for example 10 + 5 + 2 + 3 = 20.
    // The effective-dated array count is not part of this total.
    return getNumberOfKeysLoadedDirectly()
              .add(getNumberOfArrayKeysLoaded().add(getNumberOfArrayMPKeysLoaded()))
                .add(getNumberOfViewBeanKeysLoaded());
  }

  public void addArrayLoadQuery(OracleQuery arrayLoadQuery) {
    _arrayLoadQueries.add(arrayLoadQuery);
  }

  public List<OracleQuery> getArrayLoadQueries() {
    return _arrayLoadQueries;
  }

  public BigDecimal getNumberOfArrayKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _arrayLoadQueries) {
      sum = incrementSum(sum, oracleQuery);
    }
    return sum;
  }

  public void addArrayMPLoadQuery(OracleQuery arrayMPLoadQuery) {
    _arrayMPLoadQueries.add(arrayMPLoadQuery);
  }


  public List<OracleQuery> getArrayMPLoadQueries() {
    return _arrayMPLoadQueries;
  }

  public BigDecimal getNumberOfArrayMPKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _arrayMPLoadQueries) {
      sum = incrementSum(sum, oracleQuery);
    }
    return sum;
  }

  public void addEffDatedArrayLoadQuery(OracleQuery effDatedArrayLoadQuery) {
    _effDatedArrayLoadQueries.add(effDatedArrayLoadQuery);
  }

  public List<OracleQuery> getEffDatedArrayLoadQueries() {
    return _effDatedArrayLoadQueries;
  }

  public BigDecimal getNumberOfEffDatedArrayKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _effDatedArrayLoadQueries) {
      sum = incrementSum(sum, oracleQuery);
    }
    return sum;
  }

  public List<OracleQuery> getViewBeanQueries() {
    return _viewBeanQueries;
  }

  public void addViewBeanQuery(OracleQuery viewBeanQuery) {
    _viewBeanQueries.add(viewBeanQuery);
  }

  public BigDecimal getNumberOfViewBeanKeysLoaded() {
    BigDecimal sum = BigDecimal.ZERO;
    for (OracleQuery oracleQuery : _viewBeanQueries) {
      sum = incrementSum(sum, oracleQuery);
    }
    return sum;
  }

  public Collection<OracleQuery> getIsNullQueries() {
    return _isNullQueries;
  }

  /**
   * The query goes into the flat set once and into the set for its column, which is created on
   * first use. Adding the same query for two columns puts it in both column sets but only once in
   * the flat set.
   */
  public void addIsNullQuery(OracleQuery isNullQuery, String columnName) {
    _isNullQueries.add(isNullQuery);
    Set<OracleQuery> oracleQueries = _isNullQueriesByColumnName.get(columnName);
    if (oracleQueries == null) {
      oracleQueries = new HashSet<OracleQuery>();
      _isNullQueriesByColumnName.put(columnName, oracleQueries);
    }
    oracleQueries.add(isNullQuery);
  }

  public Map<String, Set<OracleQuery>> getIsNullQueriesByColumnName() {
    return _isNullQueriesByColumnName;
  }

  public void addUpdateQuery(OracleQuery updateQuery, List<String> columnNames) {
    _updateQueries.add(updateQuery);
    // With an empty column list, the query is recorded only in _updateQueries.
    for (String columnName : columnNames) {
      Set<OracleQuery> oracleQueries = _updateQueriesByColumnName.get(columnName);
      if (oracleQueries == null) {
        oracleQueries = new HashSet<OracleQuery>();
        _updateQueriesByColumnName.put(columnName, oracleQueries);
      }
      oracleQueries.add(updateQuery);
    }
  }

  public Set<OracleQuery> getUpdateQueries() {
    return _updateQueries;
  }

  public Map<String,Set<OracleQuery>> getUpdateQueriesByColumnName() {
    return _updateQueriesByColumnName;
  }

  public BigDecimal getNumberOfRowsInserted() {
    BigDecimal sum = BigDecimal.ZERO;
    // The instance's map is looked up by the lower-cased table name; a table with no entry gives
    // zero.
    List<OracleQuery> oracleQueries = _oracleInstance.getInsertsByTable().get(getName().toLowerCase());
    if (oracleQueries != null) {
      for (OracleQuery oracleQuery : oracleQueries) {
        sum = incrementSum(sum, oracleQuery);
      }
    }
    return sum;
  }

  public BigDecimal getNumberOfRowsUpdated() {
    BigDecimal sum = BigDecimal.ZERO;
    List<OracleQuery> oracleQueries = _oracleInstance.getUpdatesByTable().get(getName().toLowerCase());
    if (oracleQueries != null) {
      for (OracleQuery oracleQuery : oracleQueries) {
        sum = incrementSum(sum, oracleQuery);
      }
    }
    return sum;
  }

  public BigDecimal getNumberOfRowsDeleted() {
    BigDecimal sum = BigDecimal.ZERO;
    List<OracleQuery> oracleQueries = _oracleInstance.getDeletesByTable().get(getName().toLowerCase());
    if (oracleQueries != null) {
      for (OracleQuery oracleQuery : oracleQueries) {
        sum = incrementSum(sum, oracleQuery);
      }
    }
    return sum;
  }

  private BigDecimal incrementSum(BigDecimal sum, OracleQuery oracleQuery) {
    // Uses the AWR aggregated resource usage of the query. BigDecimal.add returns a new value, so
    // callers must keep the returned sum.
    AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
    return sum.add(resourceUsage.getNumRowsProcessed());
  }

  public OracleInstance getOracleInstance() {
    return _oracleInstance;
  }
}
