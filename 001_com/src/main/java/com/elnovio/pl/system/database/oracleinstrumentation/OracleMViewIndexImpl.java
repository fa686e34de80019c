/*
 * Represents one index on an MView, holding a back reference to the view, its key columns in
 * insertion order, and the set of queries that access it. Key columns and accessing queries are
 * added after construction, and two helpers turn them into a SQL ID list and a display string.
 * Ordering, hashing and equality all use the index name alone, so two same-named indexes on
 * different views count as equal.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OracleMViewIndexImpl implements OraclePersistedIndex {
  private OracleMViewImpl _oracleMView;
  private String _name;
  private List<OracleMViewIndexKeyColumnImpl> _keyColumns = new ArrayList<OracleMViewIndexKeyColumnImpl>();
  private Boolean _unique;
  private String _compression;
  private Boolean _partitioned;
  private Boolean _columnBased;
  /**
   * A HashSet, so adding the same query twice keeps a single entry, as judged by OracleQuery's own
   * equals and hashCode.
   */
  private Set<OracleQuery> _accessingQueries = new HashSet<OracleQuery>();

  public OracleMViewIndexImpl(OracleMViewImpl oracleMView,
                         String indexName,
                         Boolean unique,
                         String compression,
                         Boolean partitioned,
                         Boolean columnBased) {
    _oracleMView = oracleMView;
    _name = indexName;
    _unique = unique;
    _compression = compression;
    _partitioned = partitioned;
    _columnBased = columnBased;
  }

  public OracleMViewImpl getOracleMView() {
    return _oracleMView;
  }

  public String getName() {
    return _name;
  }

  public void addKeyColumn(OracleMViewIndexKeyColumnImpl keyColumn) {
    _keyColumns.add(keyColumn);
  }

  public List<OracleMViewIndexKeyColumnImpl> getKeyColumns() {
    return _keyColumns;
  }

  public Boolean getUnique() {
    return _unique;
  }

  public String getCompression() {
    return _compression;
  }

  public Boolean getPartitioned() {
    return _partitioned;
  }

  public Boolean getColumnBased() {
    return _columnBased;
  }

  public void addAccessingQuery(OracleQuery oracleQuery) {
    _accessingQueries.add(oracleQuery);
  }

  public Set<OracleQuery> getAccessingQueries() {
    return _accessingQueries;
  }

  /**
   * Builds a fresh list on each call, in the set's iteration order, which a HashSet does not fix.
   */
  public List<String> getAccessingSQLIDs() {
    List<String> sqlids = new ArrayList<String>();
    for (OracleQuery oracleQuery: _accessingQueries) {
      sqlids.add(oracleQuery.getSQLID());
    }
    return sqlids;
  }

  /**
   * Compares names only, so sorting indexes orders them alphabetically by name.
   */
  public int compareTo(OraclePersistedIndex o) {
    return _name.compareTo(o.getName());
  }

  public int hashCode() {
    return _name.hashCode();
  }

  /**
   * Equal when names match, which keeps it consistent with hashCode, which also hashes only the
   * name.
   */
  public boolean equals(Object obj) {
    OracleMViewIndexImpl other = (OracleMViewIndexImpl) obj;
    return _name.equals(other.getName());
  }

  /**
   * For key columns A and B the result is "(A, B)"; with no key columns it is "()".
   */
  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    // The flag suppresses the separator before the first name, so commas fall only between
    // columns.
    boolean first = true;
    for (OracleMViewIndexKeyColumnImpl keyColumn: _keyColumns) {
      if (! first) {
        sb.append(", ");
      } else {
        first = false;
      }
      sb.append(keyColumn.getColumnName());
    }
    sb.append(")");
    return sb.toString();
  }

}
