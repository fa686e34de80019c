package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

/**
 * Schema of one index as described by its key columns and flags. Only forceDrop can change after
 * construction, and it starts as false.
 */
public class ColumnBasedIndexSchema implements Nameable {

  private String _name;
  private String _lowerCaseName;
  private String _compression;
  private boolean _clustered;
  private boolean _unique;
  private KeyColumnSchema[] _keyColumns;

  private boolean _forceDrop;
  private int _indid;
  private boolean _partitioned;
  private boolean _reverse;

  public ColumnBasedIndexSchema(String name, KeyColumnSchema[] keyColumns, boolean unique, boolean clustered, int indid,
                                String compression, boolean partitioned, boolean reverse) {
    _name = name;
    _lowerCaseName = _name.toLowerCase();
    _clustered = clustered;
    _unique = unique;
    _keyColumns = keyColumns;
    _indid = indid;
    _compression = compression;
    _partitioned = partitioned;
    _reverse = reverse;
  }

  /**
   * @return the name of this index
   */
  @Override
  public String getName() {
    return _name;
  }

  public String getLowerCaseName() {
    return _lowerCaseName;
  }

  /**
   * @return compression information
   */
  public String getCompression() {
    return _compression;
  }

  public boolean isClustered() {
    return _clustered;
  }

  public boolean isUnique() {
    return _unique;
  }

  public boolean isPartitioned() {
    return _partitioned;
  }

  public boolean isReverse() {
    return _reverse;
  }

  public int getIndid() {
    return _indid;
  }

  /**
   * @return an array of KeyColumnSchema elements listing the columns for this index
   */
  public KeyColumnSchema[] getKeyColumns() {
    return _keyColumns;
  }

  public String[] getKeyColumnNames() {
    // The names come back in key-column order, which is the index column order.
    String[] names = new String[_keyColumns.length];
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      names[ctr] = _keyColumns[ctr].getName();
    }
    return names;
  }

  /**
   * Returned as a parenthesized list of column names with proper ascending/descending markers as appropriate.
   *
   * @return a String use for display purposes in error messages, etc
   */
  public String getKeyColumnDisplayString() {
    // For example, key columns a ascending and b descending on a reverse index give "(a, b DESC)
    // REVERSE".
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      KeyColumnSchema keyColumn = _keyColumns[ctr];
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(keyColumn.getName());
      if (!keyColumn.isAscending()) {
        sb.append(" DESC");
      }
    }
    sb.append(")");
    if (_reverse) {
      sb.append(" REVERSE");
    }
    return sb.toString();
  }

  /**
   * @return true if column is used in this index (regardless of its relative ordering), false otherwise
   */
  public boolean contains(ColumnSchema column) {
    // The match is on exact, case-sensitive column name. Sort direction is ignored.
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      if (_keyColumns[ctr].getName().equals(column.getName())) {
        return true;
      }
    }
    return false;
  }

  public boolean isForceDrop() {
    return _forceDrop;
  }

  public void setForceDrop(boolean forceDrop) {
    _forceDrop = forceDrop;
  }
}
