/*
 * An index over an ordered list of key columns, built on AbstractDBIndex. It adds the key columns,
 * a parallel array of their database columns, a few flags, and a settable integer _indid. The
 * display and description methods turn this data into text for toString.
 */
package com.elnovio.pl.system.database.datamodel;

public class DBColumnBasedIndex extends AbstractDBIndex {
  private DBKeyColumn[] _keyColumns;
  private DBColumn[] _dbColumns;
  private boolean _verifyInLoader;
  private boolean _expectedToBeCovering;
  /**
   * Holds the constructor's disallowRenaming argument; isExtension returns this value.
   */
  private boolean _extension;
  /**
   * Stays 0 until setIndid is called.
   */
  private int _indid;

  DBColumnBasedIndex(AbstractTable table,
                     String name,
                     boolean unique,
                     boolean clustered,
                     boolean disallowRenaming,
                     DBKeyColumn[] keyColumns,
                     boolean verifyInLoader,
                     boolean trackUsage,
                     boolean expectedToBeCovering,
                     String description) {
    super(table, name, unique, clustered, trackUsage, description);
    _extension = disallowRenaming;
    _verifyInLoader = verifyInLoader;
    _keyColumns = keyColumns;
    _expectedToBeCovering = expectedToBeCovering;

    // _dbColumns matches _keyColumns index for index. keyColumns must not be null.
    _dbColumns = new DBColumn[keyColumns.length];

    for (int keyCtr=0; keyCtr<keyColumns.length; keyCtr++) {
      DBKeyColumn keyColumn = keyColumns[keyCtr];
      _dbColumns[keyCtr] = keyColumn.getDbColumn();
    }

    // Called after the fields are set, so the superclass method can see the finished index.
    if (disallowRenaming) {
      disallowRenaming();
    }
  }

  public DBKeyColumn[] getKeyColumns() {
    return _keyColumns;
  }

  public String[] getKeyColumnNames() {
    String[] names = new String[_keyColumns.length];
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      names[ctr] = _keyColumns[ctr].getName();
    }
    return names;
  }

  public boolean isVerifyInLoader() {
    return _verifyInLoader;
  }

  /**
   * Example: a ascending and b descending give "(a, b DESC)"; no key columns give "()".
   */
  public String getKeyColumnDisplayString() {
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = _keyColumns[ctr];

      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(keyColumn.getName());
      if (!keyColumn.isAscending()) {
        sb.append(" DESC");
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Returns true as soon as one key column is not nullable; an index with no key columns returns
   * false.
   */
  public boolean containsNotNullableKeyColumn() {
    for (DBKeyColumn keyColumn: getKeyColumns()) {
       if (! keyColumn.isNullableInDatabase()) {
         return true;
       }
     }
    return false;
  }

  public DBColumn[] getDBColumns() {
    return _dbColumns;
  }

  public boolean isExpectedToBeCovering() {
    return _expectedToBeCovering;
  }

  public boolean isExtension() {
    return _extension;
  }

  /**
   * Example: description "x" with covering true gives "x, expectedToBeCovering = true"; a null
   * description gives only "expectedToBeCovering = ...".
   */
  public String getFullDescription() {
    StringBuilder sb = new StringBuilder();
    if (getDescription() != null) {
      sb.append(getDescription()).append(", ");
    }
    sb.append("expectedToBeCovering = ").append(_expectedToBeCovering);
    return sb.toString();
  }

  public int getIndid() {
    return _indid;
  }

  public void setIndid(int indid) {
    _indid = indid;
  }

  public String toString() {
    return "Index " + getName() + ": " + getFullDescription() + ", indexes: " + getKeyColumnDisplayString();
  }

}
