/*
 * Represents one index of a table, identified only by its name, and collects the queries that
 * access it along with snapshot data. The getters return the internal set and map themselves, so
 * callers fill them in place. Equality, hashing and ordering all use only the name, so same-named
 * indexes on different tables count as equal.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class OracleIndexImpl implements OracleIndex {
 private final OracleTable _table;
 private final String _name;
 private final Set<OracleQuery> _accessingQueries = new HashSet<>();
 private final Set<Integer> _awrHotObjectSnapIDs;
 private final Map<Integer, Map<BigDecimal, BigDecimal>> _awrPlanHashValuesBySnapID;

 public OracleIndexImpl(OracleTable table, String name) {
   _awrHotObjectSnapIDs = new HashSet<>();
   // A TreeMap keeps snapshot IDs in ascending order when its entries are iterated.
   _awrPlanHashValuesBySnapID = new TreeMap<>();
   _table = table;
   _name = name;
 }

  @Override
  public Set<Integer> getAwrHotObjectSnapIDs() {
    return _awrHotObjectSnapIDs;
  }

  @Override
  public Map<Integer, Map<BigDecimal, BigDecimal>> getAWRPlanHashValuesBySnapID() {
    return _awrPlanHashValuesBySnapID;
  }

  @Override
  public OraclePersistedTable getPersistedTable() {
    return getTable();
  }

  @Override
  public OracleTable getTable() {
    return _table;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public void addAccessingQuery(OracleQuery oracleQuery) {
    _accessingQueries.add(oracleQuery);
  }

  @Override
  public Set<OracleQuery> getAccessingQueries() {
    return _accessingQueries;
  }

  /**
   * Produces one entry per accessing query, in the set's iteration order. Two distinct queries
   * that share a SQL ID add that ID twice.
   */
  @Override
  public List<String> getAccessingSQLIDs() {
    List<String> list = new ArrayList<>();
    for (OracleQuery oracleQuery : _accessingQueries) {
      list.add(oracleQuery.getSQLID());
    }
    return list;
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Requires the exact same runtime class, while compareTo accepts any OraclePersistedIndex.
    // compareTo can therefore return 0 for objects that equals reports as different.
    if (obj == null || getClass() != obj.getClass()) return false;
    OracleIndex other = (OracleIndex) obj;
    return _name.equals(other.getName());
  }

  @Override
  public int compareTo(OraclePersistedIndex other) {
    return _name.compareTo(other.getName());
  }

}
