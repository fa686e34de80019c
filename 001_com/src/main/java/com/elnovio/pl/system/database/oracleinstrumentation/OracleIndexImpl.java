/*
 * Records an index by name together with its table and the set of queries that access it.
 * Equality, hashing and ordering all use only the name.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OracleIndexImpl implements OracleIndex {
  private OracleTable _table;
  private String _name;
  private Set<OracleQuery> _accessingQueries = new HashSet<OracleQuery>();

  public OracleIndexImpl(OracleTable table, String name) {
    _table = table;
    _name = name;
  }

  public OracleTable getTable() {
    return _table;
  }

  public String getName() {
    return _name;
  }

  public void addAccessingQuery(OracleQuery oracleQuery) {
    _accessingQueries.add(oracleQuery);
  }

  public Set<OracleQuery> getAccessingQueries() {
    return _accessingQueries;
  }

  /**
   * The order of SQL IDs follows HashSet iteration, so it can change between runs; duplicate SQL
   * IDs from different query objects are all kept.
   */
  public List<String> getAccessingSQLIDs() {
    List<String> list = new ArrayList<String>();
    for (OracleQuery oracleQuery : _accessingQueries) {
      list.add(oracleQuery.getSQLID());
    }
    return list;
  }

  /**
   * Indexes with the same name on different tables are equal and hash alike, so one set keeps only
   * one of them.
   */
  public int hashCode() {
    return _name.hashCode();
  }

  public boolean equals(Object obj) {
    // Comparing with anything that is not an OracleIndex throws ClassCastException instead of
    // returning false.
    OracleIndex other = (OracleIndex) obj;
    return _name.equals(other.getName());
  }

  public int compareTo(OraclePersistedIndex other) {
    return _name.compareTo(other.getName());
  }
}
