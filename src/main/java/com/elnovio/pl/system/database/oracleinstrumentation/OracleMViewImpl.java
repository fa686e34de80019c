/*
 * Describes a materialized view as a persisted table, carrying its definition query and refresh,
 * rewrite and compile settings. Its indexes are added through addColumnBasedIndex and kept in an
 * insertion-order list and a name lookup map. The map is what getIndexByName reads. A third,
 * name-sorted map is built lazily the first time the sorted view is asked for, and isTable reports
 * false.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OracleMViewImpl extends OraclePersistedTableImpl implements OraclePersistedTable {
  private final String _containerName;
  private final String _query;
  private final String _updatable;
  private final String _rewriteEnabled;
  private final String _rewriteCapability;
  private final String _refreshMode;
  private final String _refreshMethod;
  private final String _buildMethod;
  private final String _fastRefreshable;
  private final String _lastRefreshType;
  private final Date _lastRefreshDate;
  private final String _stateness;
  private final String _afterFastRefresh;
  private final String _compileState;
  private final List<OraclePersistedIndex> _columnBasedIndexes = new ArrayList<>();
  private final Map<String, OraclePersistedIndex> _indexesByName = new CiHashMap();
  /**
   * Filled only by getIndexesSortedByName and keyed by upper-cased name.
   */
  private final Map<String, OraclePersistedIndex> _indexesSortedByName = new TreeMap<>();


  public OracleMViewImpl(String name, String containerName, String query, String updatable, String rewriteEnabled, String rewriteCapability, String refreshMode, String refreshMethod, String buildMethod, String fastRefreshable, String lastRefreshType, Date lastRefreshDate, String stateness, String afterFastRefresh, String compileState) {
    super(name);

    _containerName = containerName;
    _query = query;
    _updatable = updatable;
    _rewriteEnabled = rewriteEnabled;
    _rewriteCapability = rewriteCapability;
    _refreshMode = refreshMode;
    _refreshMethod = refreshMethod;
    _buildMethod = buildMethod;
    _fastRefreshable = fastRefreshable;
    _lastRefreshType = lastRefreshType;
    _lastRefreshDate = lastRefreshDate;
    _stateness = stateness;
    _afterFastRefresh = afterFastRefresh;
    _compileState = compileState;
  }

  public String getContainerName() {
    return _containerName;
  }

  public String getQuery() {
    return _query;
  }

  public String getUpdatable() {
    return _updatable;
  }

  public String getRewriteEnabled() {
    return _rewriteEnabled;
  }

  public String getRewriteCapability() {
    return _rewriteCapability;
  }

  public String getRefreshMode() {
    return _refreshMode;
  }

  public String getRefreshMethod() {
    return _refreshMethod;
  }

  public String getBuildMethod() {
    return _buildMethod;
  }

  public String getFastRefreshable() {
    return _fastRefreshable;
  }

  public String getLastRefreshType() {
    return _lastRefreshType;
  }

  public Date getLastRefreshDate() {
    return _lastRefreshDate;
  }

  public String getStateness() {
    return _stateness;
  }

  public String getAfterFastRefresh() {
    return _afterFastRefresh;
  }

  public String getCompileState() {
    return _compileState;
  }

  /**
   * Updates the list and the name map but not the sorted map. An index added after the sorted view
   * has been built never appears in it. With a repeated name the list keeps both entries while the
   * name map keeps the last.
   */
  public void addColumnBasedIndex(OracleMViewIndexImpl mViewIndex) {
    _columnBasedIndexes.add(mViewIndex);
    _indexesByName.put(mViewIndex.getName(), mViewIndex);
  }

  @Override
  public List<OraclePersistedIndex> getIndexes() {
    return _columnBasedIndexes;
  }

  @Override
  public OraclePersistedIndex getIndexByName(String indexName) {
    return _indexesByName.get(indexName);
  }

  @Override
  public Collection<OraclePersistedIndex> getIndexesSortedByName() {
    // The cache counts as built only when it is non-empty, so a view without indexes runs the
    // empty loop again on each call. Upper-casing the keys merges names that differ only by case,
    // and the index added last wins.
    if (_indexesSortedByName.size() > 0) {
      return _indexesSortedByName.values();
    }
    for (OraclePersistedIndex index : _columnBasedIndexes) {
      _indexesSortedByName.put(index.getName().toUpperCase(), index);
    }
    return _indexesSortedByName.values();
  }

  /**
   * Returns false so that callers can tell a materialized view apart from a plain table that
   * shares the persisted-table interface.
   */
  @Override
  public boolean isTable() {
    return false;
  }
}
