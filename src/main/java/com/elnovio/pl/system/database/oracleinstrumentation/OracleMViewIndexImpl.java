/*
 * Models one index on an OracleMViewImpl: its name, flags, compression string, key columns and the
 * queries that use it, plus per-snapshot AWR data. The constructor fixes the descriptive fields,
 * while key columns, accessing queries and AWR data are added afterwards, the AWR collections
 * being filled by callers through the live maps and sets the getters return. Identity, ordering
 * and hashing all rest on the index name alone. The key columns, kept in the order they were
 * added, also feed a parenthesised display string.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OracleMViewIndexImpl implements OraclePersistedIndex {
  private final OracleMViewImpl _oracleMView;
  private final String _name;
  /**
   * Insertion order is kept, so getKeyColumns and getKeyColumnDisplayString list columns in the
   * order addKeyColumn was called.
   */
  private final List<OracleMViewIndexKeyColumnImpl> _keyColumns = new ArrayList();
  private final Boolean _unique;
  private final String _compression;
  private final Boolean _partitioned;
  private final Boolean _columnBased;
  /**
   * A set, so adding the same query twice records it once; getAccessingSQLIDs turns these into SQL
   * IDs.
   */
  private final Set<OracleQuery> _accessingQueries = new HashSet();
  private final Set<Integer> _awrHotObjectSnapIDs = new HashSet();
  /**
   * A TreeMap, so iteration runs in ascending snap ID order; the getter returns this live map for
   * callers to fill.
   */
  private final Map<Integer, Map<BigDecimal, BigDecimal>> _awrPlanHashValuesBySnapID = new TreeMap();

  public OracleMViewIndexImpl(OracleMViewImpl oracleMView, String name, Boolean unique, String compression, Boolean partitioned, Boolean columnBased) {
    this._oracleMView = oracleMView;
    this._name = name;
    this._unique = unique;
    this._compression = compression;
    this._partitioned = partitioned;
    this._columnBased = columnBased;
  }

  public Set<Integer> getAwrHotObjectSnapIDs() {
    return this._awrHotObjectSnapIDs;
  }

  public Map<Integer, Map<BigDecimal, BigDecimal>> getAWRPlanHashValuesBySnapID() {
    return this._awrPlanHashValuesBySnapID;
  }

  /**
   * Returns the owning OracleMViewImpl through the OraclePersistedTable interface, the same object
   * getOracleMView returns.
   */
  public OraclePersistedTable getPersistedTable() {
    return this.getOracleMView();
  }

  public OracleMViewImpl getOracleMView() {
    return this._oracleMView;
  }

  public String getName() {
    return this._name;
  }

  public void addKeyColumn(OracleMViewIndexKeyColumnImpl keyColumn) {
    this._keyColumns.add(keyColumn);
  }

  public List<OracleMViewIndexKeyColumnImpl> getKeyColumns() {
    return this._keyColumns;
  }

  public Boolean getUnique() {
    return this._unique;
  }

  public String getCompression() {
    return this._compression;
  }

  public Boolean getPartitioned() {
    return this._partitioned;
  }

  public Boolean getColumnBased() {
    return this._columnBased;
  }

  public void addAccessingQuery(OracleQuery oracleQuery) {
    this._accessingQueries.add(oracleQuery);
  }

  public Set<OracleQuery> getAccessingQueries() {
    return this._accessingQueries;
  }

  /**
   * Builds a new list on each call with one SQL ID per accessing query, in the hash set's
   * iteration order, which is unspecified.
   */
  public List<String> getAccessingSQLIDs() {
    List<String> sqlids = new ArrayList();
    Iterator queryIterator = this._accessingQueries.iterator();

    while(queryIterator.hasNext()) {
      OracleQuery oracleQuery = (OracleQuery)queryIterator.next();
      sqlids.add(oracleQuery.getSQLID());
    }

    return sqlids;
  }

  /**
   * Compares by name only, which matches equals and hashCode, so sorted and hashed collections
   * agree.
   */
  public int compareTo(OraclePersistedIndex o) {
    return this._name.compareTo(o.getName());
  }

  public int hashCode() {
    return this._name.hashCode();
  }

  /**
   * Equal only to an object of exactly this class with the same name; the owning OracleMViewImpl
   * is not compared, so same-named indexes under different owners are equal.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj != null && this.getClass() == obj.getClass()) {
      OracleMViewIndexImpl other = (OracleMViewIndexImpl)obj;
      return this._name.equals(other.getName());
    } else {
      return false;
    }
  }

  /**
   * For key columns A then B this yields "(A, B)"; with no key columns it yields "()".
   */
  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    boolean first = true;

    // The column name is appended in the loop's update clause, after the body has written the
    // separator, so ", " goes between names and never before the first one.
    for(Iterator keyColumnIterator = this._keyColumns.iterator(); keyColumnIterator.hasNext(); sb.append(((OracleMViewIndexKeyColumnImpl)keyColumnIterator.next()).getColumnName())) {
      if (!first) {
        sb.append(", ");
      } else {
        first = false;
      }
    }

    sb.append(")");
    return sb.toString();
  }
}
