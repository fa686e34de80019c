/*
 * Describes a database index built from an ordered list of key columns, and keeps the key columns
 * and their underlying columns in matching order. Callers read names, sort directions and a
 * display string from it. The upgrade code asks isDeferrable whether building the index can be
 * postponed. That answer depends on the owning table's type, the name prefix, the spatial and
 * clustered flags, uniqueness and the key column names. Clustering is worked out again on each
 * call from the SQL Server DDL settings.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;

import gw.api.system.PLLoggerCategory;
import entity.Extractable;

public class DBColumnBasedIndex extends AbstractDBIndex {

  public static final String FOREIGN_KEY_BACKING_INDEX = "fki";

  /**
   * Stored as passed in, and getKeyColumns returns this same array, so changes made through it are
   * seen here too.
   */
  private final DBKeyColumn[] _keyColumns;
  private final DBColumn[] _dbColumns;
  private final boolean _verifyInLoader;
  private final boolean _expectedToBeCovering;
  private final boolean _extension;
  private final boolean _spatial;
  private int _indid;

  DBColumnBasedIndex(AbstractTable table, String name, boolean unique, boolean disallowRenaming, boolean spatial,
                     DBKeyColumn[] keyColumns, boolean verifyInLoader, boolean trackUsage, boolean expectedToBeCovering,
                     String description) {
    super(table, name, unique, trackUsage, description);

    _extension = disallowRenaming;
    _spatial = spatial;
    _verifyInLoader = verifyInLoader;
    _keyColumns = keyColumns;
    _expectedToBeCovering = expectedToBeCovering;

    // Parallel to _keyColumns: entry i is the column behind key column i, in the same order.
    _dbColumns = new DBColumn[keyColumns.length];
    // collect the underlying DBColumn of each key column
    for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
      DBKeyColumn keyColumn = keyColumns[keyCtr];
      _dbColumns[keyCtr] = keyColumn.getDbColumn();
    }

    // Only a true flag calls the inherited disallowRenaming(); the same flag is also kept as
    // _extension.
    if (disallowRenaming) {
      disallowRenaming();
    }
  }

  public DBKeyColumn[] getKeyColumns() {
    return _keyColumns;
  }

  public String[] getKeyColumnNames() {
    String[] names = new String[_keyColumns.length];
    for(int ctr = 0; ctr < _keyColumns.length; ctr++) {
      names[ctr] = _keyColumns[ctr].getName();
    }
    return names;
  }

  public boolean[] getKeyColumnSortDirections() {
    boolean[] sortDirections = new boolean[_keyColumns.length];
    for (int i = 0; i < _keyColumns.length; i++) {
      sortDirections[i] = _keyColumns[i].isAscending();
    }
    return sortDirections;
  }

  public boolean isVerifyInLoader() {
    return _verifyInLoader;
  }

  /**
   * Joins the names in key order and marks descending ones; for example, A ascending then B
   * descending gives "[A, B DESC]", and no key columns gives "[]".
   */
  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();

    sb.append("[");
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
    sb.append("]");

    return sb.toString();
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

  public boolean isSpatial() {
    return _spatial;
  }

  public boolean isClustered() {
    /*
      Only detects clustering on a SQL Server partition scheme
    */
    return getPartitionScheme() != null;
  }

  /**
   * Not cached, so it is recomputed on each call, including through isClustered. It is null unless
   * the current database is SQL Server and DDL settings exist; otherwise it is whatever those
   * settings return for this table, its key column names and their sort directions.
   */
  public String getPartitionScheme() {
    String partitionScheme = null;
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    if (DBType.getCurrentType().isSQLServer()) {
      MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
      partitionScheme = mssqlDdlSettings != null ? mssqlDdlSettings.getIndexPartitionScheme(
          this.getTable().getName(), this.getKeyColumnNames(), this.getKeyColumnSortDirections()) : null;
    }
    return partitionScheme;
  }

  /**
   * Example: description "x" gives "x, expectedToBeCovering = true", and a null description leaves
   * only the flag part.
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

  /**
   * Branches are tried in order and the first match wins, so the four exclusions override the
   * deferral reasons below them; a non-unique index whose name starts with
   * FOREIGN_KEY_BACKING_INDEX is therefore not deferred. A unique index is deferred only if a key
   * column is the ID column or its first column is the archive partition column.
   */
  public boolean isDeferrable() {
    boolean isDeferrable;

    if (getTable() instanceof DBStagingTable) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Staging Table.    " + this.getName());
      isDeferrable = false;
    } else if (this.getName().startsWith(FOREIGN_KEY_BACKING_INDEX)) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to FK backing index. " + this.getName());
      isDeferrable = false;
    } else if (this.isSpatial()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Spatial.          " + this.getName());
      isDeferrable = false;
    } else if (this.isClustered()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Clustered.        " + this.getName());
      isDeferrable = false;
    } else if (!this.isUnique()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to !Unique.              " + this.getName());
      isDeferrable = true;
    } else if (this.hasIdColumn()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to HasIdColumn.          " + this.getName());
      isDeferrable = true;
    } else if (this.getDBColumns()[0].getName().equals(Extractable.ARCHIVEPARTITION_DYNPROP.getColumnName())) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to Archive Partition.    " + this.getName());
      isDeferrable = true;
    } else {
      isDeferrable = false;
    }
    return isDeferrable;
  }

  /**
   * Compares each key column name with the ID column name, ignoring case, and stops at the first
   * match.
   */
  private boolean hasIdColumn() {
    for (String keyColumnName : this.getKeyColumnNames()) {
      if (Keyable.ID_DYNPROP.getColumnName().equalsIgnoreCase(keyColumnName)) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "Index " + this.getName() + ": " + getFullDescription() + ", indexes: " +
        this.getKeyColumnDisplayString();
  }

}
