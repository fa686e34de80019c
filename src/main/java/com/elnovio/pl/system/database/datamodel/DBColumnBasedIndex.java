package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.system.PLLoggerCategory;
import gw.util.fingerprint.FP64;

import java.math.BigInteger;

/**
 * This class represents a single column based index.
 *
 */
public class DBColumnBasedIndex
    implements Nameable {

  /**
   * The separator keeps field boundaries in the fingerprint, so the column list ["AB"] and the
   * list ["A","B"] hash different input.
   */
  private static final String SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX = ":";
  private final String _name;
  private final AbstractTable _table;
  private final IndexType _type;
  private final boolean _trackUsage;
  private final String _description;
  private final DBKeyColumn[] _keyColumns;
  private final DBColumn[] _dbColumns;
  private final boolean _verifyInLoader;
  private final boolean _expectedToBeCovering;
  private final boolean _extension;
  private boolean _postgreSQLDeferrable;

  /**
   * postgreSQLDeferrable asks, on PostgreSQL, for a deferrable unique constraint over the index.
   */
  public DBColumnBasedIndex(AbstractTable table,
                            String name,
                            IndexType type,
                            boolean extension,
                            DBKeyColumn[] keyColumns,
                            boolean verifyInLoader,
                            boolean trackUsage,
                            boolean expectedToBeCovering,
                            boolean postgreSQLDeferrable,
                            String description) {
    this(table, name, type, extension, keyColumns, verifyInLoader, trackUsage, expectedToBeCovering, description);
    _postgreSQLDeferrable = postgreSQLDeferrable;
  }

  public DBColumnBasedIndex(AbstractTable table,
                            String name,
                            IndexType type,
                            boolean extension,
                            DBKeyColumn[] keyColumns,
                            boolean verifyInLoader,
                            boolean trackUsage,
                            boolean expectedToBeCovering,
                            String description) {
    _table = table;
    _type = type;
    _trackUsage = trackUsage;
    _description = description;
    _extension = extension;
    _verifyInLoader = verifyInLoader;

    _keyColumns = keyColumns;
    _expectedToBeCovering = expectedToBeCovering;

    // This array runs parallel to the key columns, in the same order. Element 0 is the leading
    // column that isDeferrable checks.
    _dbColumns = new DBColumn[keyColumns.length];
    for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
      DBKeyColumn keyColumn = keyColumns[keyCtr];
      _dbColumns[keyCtr] = keyColumn.getDbColumn();
    }

    if (name != null) {
      _name = name;
    } else {
      // An explicit name always wins. Only unnamed indexes get a generated name.
      _name = generateUniqueStableIndexName(table, type, keyColumns);
    }
  }

  /**
   * Provides a unique and stable name for an index that has no name of its own.
   */
  private static String generateUniqueStableIndexName(AbstractTable table, IndexType type, DBKeyColumn[] keyColumns) {
    // Use an FP hash value as the unique bit so any minor format changes don't conflict.
    String uniqueAndDeterministicIndexSuffix = getUniqueAndDeterministicIndexSuffix(table, keyColumns);

    String tableNamePart = table.getName();
    // This drops everything up to the first underscore. With no underscore, indexOf returns -1 and
    // the whole name is kept. For example, "ab_AccountContact" becomes "AccountContact" and is
    // then cut to "AccountCon".
    tableNamePart = tableNamePart.substring(tableNamePart.indexOf('_') + 1);
    tableNamePart = tableNamePart.substring(0, Math.min(tableNamePart.length(), 10));

    // At least one key column is required. An empty array throws ArrayIndexOutOfBoundsException
    // here.
    String leadingColNamePart = keyColumns[0].getName();
    leadingColNamePart = leadingColNamePart.substring(0, Math.min(leadingColNamePart.length(), 10));

    // The result looks like AccountCon_<type part>_<first 10 chars of leading column>_<base-36
    // hash>.
    return tableNamePart + "_" + type.getNamePart() + "_" + leadingColNamePart + "_" + uniqueAndDeterministicIndexSuffix;
  }

  private static String getUniqueAndDeterministicIndexSuffix(AbstractTable table,
                                                             DBKeyColumn[] keyColumns) {
    // Use an FP hash value as the unique bit so any minor format changes don't conflict.
    FP64 fingerprint = new FP64();
    // The table name, every column name and every sort direction feed the hash. The same columns
    // on another table, or in another order or direction, give a different suffix.
    fingerprint.extend(table.getName());

    for (int i = 0; i < keyColumns.length; i++) {
      DBKeyColumn keyColumn = keyColumns[i];
      fingerprint.extend(SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX);
      fingerprint.extend(keyColumn.getName());
      fingerprint.extend(SEPARATOR_IN_UNIQUE_STRING_FOR_INDEX);
      fingerprint.extend(Boolean.toString(keyColumn.isAscending()));
    }

    // Base 36 keeps the suffix short, since the resulting index name
    // must be within the database's length limit.
    String hexBinary = fingerprint.toHexString();
    // The hex string parses as a non-negative number. A 64-bit value needs at most 13 base-36
    // digits instead of 16 hex digits.
    return new BigInteger(hexBinary, 16).toString(36).toLowerCase();
  }

  @Override
  public String getName() {
    return _name;
  }

  public IndexType getType() {
    return _type;
  }

  /**
   * Returns true if this is a unique index.
   */
  public boolean isUnique() {
    return _type.hasUniqueConstraint();
  }

  /**
   * Returns true if this is an expression index.
   */
  public boolean isExpression() {
    return _type == IndexType.expression;
  }

  /**
   * Returns the table of this index.
   */
  public AbstractTable getTable() {
    return _table;
  }

  /**
   * Returns the index block count for this index.
   */
  public int getBlockCount() {
    // The database catalog is queried on every call. The count is not cached.
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getIndexBlockCount(getTable().getName(),
        getName());
  }

  public boolean isTrackUsage() {
    return _trackUsage;
  }

  /**
   * Returns a human description for why this index exists.
   * Returns null if no description has been specified in the metadata.
   */
  public String getDescription() {
    return _description;
  }

  /**
   * Returns the dbcolumn(s) composing this index.
   */
  public DBKeyColumn[] getKeyColumns() {
    // The internal array itself is returned, so changes by callers alter this index.
    return _keyColumns;
  }

  /**
   * Returns the names of dbcolumns in the index.
   */
  public String[] getKeyColumnNames() {
    String[] names = new String[_keyColumns.length];
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      names[ctr] = _keyColumns[ctr].getName();
    }
    return names;
  }

  /**
   * Returns a boolean array of the sort direction of each column in the index.
   */
  public boolean[] getKeyColumnSortDirections() {
    boolean[] sortDirections = new boolean[_keyColumns.length];
    for (int i = 0; i < _keyColumns.length; i++) {
      sortDirections[i] = _keyColumns[i].isAscending();
    }
    return sortDirections;
  }

  /**
   * Returns whether this index is verified by the loader.
   */
  public boolean isVerifyInLoader() {
    return _verifyInLoader;
  }

  public String getKeyColumnDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (int ctr = 0; ctr < _keyColumns.length; ctr++) {
      DBKeyColumn keyColumn = _keyColumns[ctr];
      // The separator goes before every column except the first, for example "[A, B DESC]".
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(keyColumn.getName());
      // Only descending columns are marked.
      if (!keyColumn.isAscending()) {
        sb.append(" DESC");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Returns an array of DBColumn objects that correspond to the key columns.
   */
  public DBColumn[] getDBColumns() {
    // The internal array itself is returned, not a copy.
    return _dbColumns;
  }

  /**
   * Returns whether this index is expected to be covering; that is,
   * contain all columns needed to fulfill a query that uses it.
   */
  public boolean isExpectedToBeCovering() {
    return _expectedToBeCovering;
  }

  @Override
  public String toString() {
    // For example: "Index X: some reason, expectedToBeCovering = false, indexes: [A, B DESC]".
    return "Index " + getName() + ": " + getFullDescription() + ", indexes: " + getKeyColumnDisplayString();
  }

  public String getFullDescription() {
    StringBuilder sb = new StringBuilder();
    // A null description is left out, so the text then starts with expectedToBeCovering.
    if (getDescription() != null) {
      sb.append(getDescription()).append(", ");
    }

    sb.append("expectedToBeCovering = ").append(_expectedToBeCovering);

    return sb.toString();
  }

  public boolean isExtension() {
    return _extension;
  }

  /**
   * Returns true if this is a spatial index
   */
  public boolean isSpatial() {
    return _type == IndexType.spatial;
  }

  /**
   * Returns true if this index is clustered.
   */
  public boolean isClustered() {
    // Clustering is defined only by having a partition scheme, so this is always false on
    // databases other than SQL Server.
    return getPartitionScheme() != null;
  }

  /**
   * Returns the SQL Server partition scheme configured for this index,
   * or null if none is configured.
   */
  public String getPartitionScheme() {
    String partitionScheme = null;
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    // On other databases, and when no SQL Server DDL settings exist, the result is null.
    if (DBType.getCurrentType().isSQLServer()) {
      MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
      partitionScheme = mssqlDdlSettings != null ? mssqlDdlSettings.getIndexPartitionScheme(getTable().getName(),
          getKeyColumnNames(),
          getKeyColumnSortDirections()) : null;
    }
    return partitionScheme;
  }

  /**
   * Returns the SQL Server index filter configured for this index, if it exists.
   */
  public String getFilter() {
    String mssqlFilter = null;
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    if (DBType.getCurrentType().isSQLServer()) {
      MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
      mssqlFilter = mssqlDdlSettings != null ? mssqlDdlSettings.getIndexFilter(getTable()._name,
          getKeyColumnNames(),
          getKeyColumnSortDirections()) : null;
    }
    return mssqlFilter;
  }

  /**
   * Returns true if creation of this index can be deferred during database upgrade.
   */
  public boolean isPostgreSQLDeferrable() {
    return _postgreSQLDeferrable;
  }

  public boolean isDeferrable() {
    boolean isDeferrable;
    // The first matching rule decides. Staging, spatial and clustered indexes are never deferred,
    // even when they are not unique. Unique indexes are deferred only when they contain ID or lead
    // with the archive partition column.
    if (getTable() instanceof DBStagingTable) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Staging Table.    " + getName());
      isDeferrable = false;
    } else if (isSpatial()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Spatial.          " + getName());
      isDeferrable = false;
    } else if (isClustered()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index not deferred due to Clustered.        " + getName());
      isDeferrable = false;
    } else if (!isUnique()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to !Unique.              " + getName());
      isDeferrable = true;
    } else if (hasIdColumn()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to HasIdColumn.          " + getName());
      isDeferrable = true;
    } else if (getDBColumns()[0].getName().equals(Extractable.ARCHIVEPARTITION_DYNPROP.getColumnName())) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Index deferred due to Archive Partition.    " + getName());
      isDeferrable = true;
    } else {
      isDeferrable = false;
    }
    return isDeferrable;
  }

  private boolean hasIdColumn() {
    for (String keyColumnName : getKeyColumnNames()) {
      // The match ignores case and accepts the ID column at any position in the key.
      if (KeyableBean.ID_DYNPROP.getColumnName().equalsIgnoreCase(keyColumnName)) {
        return true;
      }
    }
    return false;
  }
}
