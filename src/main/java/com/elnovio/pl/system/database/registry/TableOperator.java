package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.EncryptedColumnRegistryEntry;

import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.util.concurrent.LazyVar;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * A class that houses whereabouts for a table and all operations that needs to be performed from within the
 * Upgrader context WRT the table.
 */
class TableOperator {
  private final IEncryptionUpgradeAlgorithm _algorithm;
  private final DBTable _table;

  private enum EncryptionChangeType {
    ENCRYPTION_ADDED, ENCRYPTION_REMOVED, ENCRYPTION_UNCHANGED
  }

  // Here's a rough process for organizing the lists of newly/not longer/unchanged encrypted columns
  private final LazyVar<EnumMap<EncryptionChangeType, List<String>>> _changes = new LazyVar<EnumMap<EncryptionChangeType, List<String>>>() {
    @Override
    protected EnumMap<EncryptionChangeType, List<String>> init() {
      final EnumMap<EncryptionChangeType, List<String>> changes = new EnumMap<EncryptionChangeType, List<String>>(EncryptionChangeType.class);

      Set<String> previouslyEncryptedColumns =
              DatabaseDependencies.getEncryptedColumnRegistry().getEncryptedColumnNamesByTableName().get(getTableName());

      if (previouslyEncryptedColumns != null) {
      	// A copy is taken because entries are removed below. Without it, the registry's own set
      	// would be changed.
      	previouslyEncryptedColumns = new HashSet<String>(previouslyEncryptedColumns);
      }
      
      for (SourceColumn column : _table.getPhysicalColumns()) {
        String columnName = column.getName();
        // remove() is true only if the column was listed. After the loop, the set holds only
        // registry entries that have no physical column in the data model.
        boolean wasEncrypted = (previouslyEncryptedColumns != null) && previouslyEncryptedColumns.remove(columnName);
        if (wasEncrypted) {
          if (column.isEncrypted()) {
            addChange(changes, EncryptionChangeType.ENCRYPTION_UNCHANGED, columnName);
          } else if (columnExists(columnName)) {
            addChange(changes, EncryptionChangeType.ENCRYPTION_REMOVED, columnName);
          }
        } else if (column.isEncrypted() && columnExists(column.getName())) {
          addChange(changes, EncryptionChangeType.ENCRYPTION_ADDED, columnName);
        }
      }

      // Registry entries whose column has left the data model are treated as removed, so their
      // registry rows get deleted.
      if (previouslyEncryptedColumns != null) {
        for (String previouslyEncryptedColumn : previouslyEncryptedColumns) {
          addChange(changes, EncryptionChangeType.ENCRYPTION_REMOVED, previouslyEncryptedColumn);
        }
      }

      // Every change type maps to an unmodifiable, non-null list, so the getters never return
      // null.
      for (EncryptionChangeType encryptionChangeType : EncryptionChangeType.values()) {
        List<String> columns = changes.get(encryptionChangeType);
        if (columns == null) {
          columns = Collections.emptyList();
        } else {
          columns = Collections.unmodifiableList(columns);
        }
        changes.put(encryptionChangeType, columns);
      }

      return changes;
    }

    private void addChange(EnumMap<EncryptionChangeType, List<String>> changes, EncryptionChangeType encryptionChangeType, String columnName) {
      List<String> list = changes.get(encryptionChangeType);
      if (list == null) {
        list = new ArrayList<String>();
        changes.put(encryptionChangeType, list);
      }
      list.add(columnName);
    }
  };

  /**
   * Instantiates a new instance of this class.
   *
   * @param algorithm the logic used to determine the column operator on each column
   * @param table     the table to consider
   */
  public TableOperator(IEncryptionUpgradeAlgorithm algorithm, DBTable table) {
    _algorithm = algorithm;
    _table = table;
  }

  /**
   * Primary method that performs all necessary operations within Upgrader context on the table.
   *
   * @return true if the table was changed, false if there was nothing to do
   */
  public boolean operate(Upgrader upgrader) {
    if (isEncryptionUpgradeRequired()) {
      logMessage(getNewlyEncryptedColumns(), "Java.Encryption.FoundNewColumnsToEncrypt");
      logMessage(getNoLongerEncryptedColumns(), "Java.Encryption.FoundExistingColumnsToDecrypt");

      // The runnable drops the indexes on the affected columns, widens those that are too short and
      // rewrites their values; the registry table is repopulated after the upgrade.
      TableEncryptionUpgradeRunnable block = new TableEncryptionUpgradeRunnable(_algorithm, _table,
          getNewlyEncryptedColumns(), getUnchangedEncryptedColumns(), upgrader.getUpgraderContext().getInstrumentation());
      UpgradeOperationUtil.executeInTransaction(block, UpgradeProfilerConstants.TABLE_OPERATION, "Encrypt table " + getTableName());

      final DBStagingTable stagingTable = _table.getStagingTable();
      // The staging table is only dropped if it is physically present.
      if (stagingTable != null && tableExists(stagingTable.getName())) {
        UpgradeOperationUtil.executeInTransaction(() -> BeforeUpgradeTableInternalImplDoNotUse.get(stagingTable.getName()).drop(),
            UpgradeProfilerConstants.TABLE_OPERATION, "Drop table " + stagingTable.getName());
        EncryptionUpgrader.schemaChanged();
      }
      return true;
    }
    return false;
  }

  /**
   * Basic logic to decide whether or not any work needs to be done on the table.
   *
   * @return true if some work needs to be done, false if not
   */
  private boolean isEncryptionUpgradeRequired() {
    boolean theresWorkToDo = !CollectionUtils.isEmpty(getNewlyEncryptedColumns()) ||
            !CollectionUtils.isEmpty(getNoLongerEncryptedColumns()) ||
            !CollectionUtils.isEmpty(getUnchangedEncryptedColumns());

    // With SameEncryption, unchanged encrypted columns alone need no work. Any other algorithm
    // also rewrites them. For example, a table with only unchanged encrypted columns is skipped
    // under SameEncryption but upgraded otherwise.
    return theresWorkToDo && (!(_algorithm instanceof SameEncryption) ||
            (!CollectionUtils.isEmpty(getNewlyEncryptedColumns()) ||
                    (!CollectionUtils.isEmpty(getNoLongerEncryptedColumns()))));
  }

  /**
   * Logs a message if list of newly/no-longer/unchanged encrypted columns, if not empty.
   *
   * @param columns the list of newly/no-longer/unchanged encrypted columns
   * @param key     the display key for the message
   */
  private void logMessage(List<String> columns, String key) {
    if (!CollectionUtils.isEmpty(columns)) {
      int num = columns.size();
      // The count also includes unchanged encrypted columns. For example, 1 new column plus 2
      // unchanged gives 3, so the plural "s" is passed.
      if (_algorithm instanceof DifferentEncryption) {
        num += getUnchangedEncryptedColumns().size();
      }
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get(key, (num > 1) ? "s" : "", getTableName()));
    }
  }

  /**
   * Generates the DDL SQL statements that drop the indexes on newly and still encrypted columns, widen
   * those columns where they are too short, and drop the staging table if it exists.
   *
   * @param tableSchema the database representation of the physical table
   * @return a List of all DDL required to upgrade the table
   */
  private List<WrappedSQLStatement> generateDDLToFixTable(TableSchema tableSchema) {
    String tableName = getTableName();
    DBDdlSupport ddlSupport = DatabaseDependencies.getDatabase().getDBDdlSupport();
    List<WrappedSQLStatement> wrappers = new ArrayList<WrappedSQLStatement>();

    for (String columnToEncrypt : getNewlyEncryptedColumns()) {
      // Newly and still encrypted columns both get this treatment. Columns losing encryption are
      // left alone.
      handleColumn(tableSchema, tableName, columnToEncrypt, ddlSupport, wrappers);
    }
    for (String encryptedColumn : getUnchangedEncryptedColumns()) {
      handleColumn(tableSchema, tableName, encryptedColumn, ddlSupport, wrappers);
    }

    DBStagingTable stagingTable = _table.getStagingTable();
    // The staging table is only dropped if it is physically present.
    if (stagingTable != null && tableExists(stagingTable.getName())) {
      wrappers.add(new WrappedSQLStatement("DROP TABLE " + stagingTable.getName(), "Drop table " + stagingTable.getName(),
              SQLStatementType.TC_DROPTABLE, tableName));
    }

    return Collections.unmodifiableList(wrappers);
  }

  /**
   * Basic logic to build DDL from a single column in a table.
   *
   * @param tableSchema    the database representation of the physical database table
   * @param tableName      the name of the table to operate on
   * @param columnToEncrypt the name of the column to examine
   * @param ddlSupport     database-specific implementation of DDL generation
   * @param wrappers       the list of accumulated DDL statements
   */
  private void handleColumn(TableSchema tableSchema, String tableName, String columnToEncrypt,
                            DBDdlSupport ddlSupport, List<WrappedSQLStatement> wrappers) {
    ColumnSchema columnSchema = tableSchema.getColumnSchema(columnToEncrypt);
    // A column absent from the database produces no DDL.
    if (columnSchema != null) {
      // Every index built on the column is dropped before its data is rewritten.
      for (ColumnBasedIndexSchema indexToDrop : tableSchema.getColumnBasedIndexes()) {
        if (indexToDrop.contains(columnSchema)) {
          for (String dropIndexSQL : ddlSupport.getDropIndexSQL(tableName, indexToDrop.getName())) {
            wrappers.add(new WrappedSQLStatement(dropIndexSQL, "Drop index " + indexToDrop.getName(),
                    SQLStatementType.TC_DROPINDEX, tableName));
          }
        }
      }
      // Columns are only widened, never narrowed: this applies only when the database length is
      // shorter than the data model length.
      DBColumn dbColumn = _table.getDBColumn(columnToEncrypt);
      if (columnSchema.getLength() < dbColumn.getDataType().asPersistentDataType().getLength()) {
        String[] sqls = ddlSupport.createAlterColumnTypeSql(_table, dbColumn, dbColumn.getDataType());
        for (String sql : sqls) {
          wrappers.add(new WrappedSQLStatement(sql, "Widen column " + columnToEncrypt,
                  SQLStatementType.TC_ALTERCOLUMN, tableName));
        }
      }
    }
  }

  /**
   * @return List of SQL statements needed to update the encrypted column registry
   */
  private List<WrappedSQLStatement> generateDMLToFixRegistry() {
    final List<WrappedSQLStatement> registryWrappers = new ArrayList<WrappedSQLStatement>();
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    String registryTable = TableMetadata.getTableName(EncryptedColumnRegistryEntry.TYPE.get());
    String tableNameColumn = TableMetadata.getColumnName(EncryptedColumnRegistryEntry.TABLENAME_PROP.get());
    String columnNameColumn = TableMetadata.getColumnName(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get());
    String tableValue = dbSupport.getSQLStringValue(getTableName(), GWJdbcType.VARCHAR);

    // New columns get an insert into the registry, removed columns get a delete, and unchanged
    // columns are left as they are.
    for (String columnName : getNewlyEncryptedColumns()) {
      String sql = "INSERT INTO " + registryTable + "(" + tableNameColumn + ", " + columnNameColumn + ") VALUES ("
              + tableValue + ", " + dbSupport.getSQLStringValue(columnName, GWJdbcType.VARCHAR) + ")";
      registryWrappers.add(new WrappedSQLStatement(sql, "Add encrypted column to registry",
              SQLStatementType.TC_INSERT, getTableName()));
    }

    for (String columnName : getNoLongerEncryptedColumns()) {
      String sql = "DELETE FROM " + registryTable + " WHERE " + tableNameColumn + " = " + tableValue
              + " AND " + columnNameColumn + " = " + dbSupport.getSQLStringValue(columnName, GWJdbcType.VARCHAR);
      registryWrappers.add(new WrappedSQLStatement(sql, "Delete encrypted column from registry",
              SQLStatementType.TC_DELETE, getTableName()));
    }

    return Collections.unmodifiableList(registryWrappers);
  }

  /**
   * @return the name of the table being operated on
   */
  private String getTableName() {
    return _table.getName();
  }

  /**
   * @param tableName the name of the table to check
   * @return if the table exists in the database
   */
  private boolean tableExists(String tableName) {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(tableName);
  }

  /**
   * @param columnName the name of the column to check
   * @return if any column specified by the name exists in the database
   */
  private boolean columnExists(String columnName) {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().columnExists(_table.getName(), columnName);
  }

  /**
   * @return list of newly encrypted columns
   */
  private List<String> getNewlyEncryptedColumns() {
    return getColumns(EncryptionChangeType.ENCRYPTION_ADDED);
  }

  /**
   * @return list of no longer encrypted columns
   */
  private List<String> getNoLongerEncryptedColumns() {
    return getColumns(EncryptionChangeType.ENCRYPTION_REMOVED);
  }

  /**
   * @return list of unchanged encrypted columns
   */
  private List<String> getUnchangedEncryptedColumns() {
    return getColumns(EncryptionChangeType.ENCRYPTION_UNCHANGED);
  }

  /**
   * @param encryptionChangeType the requested type (newly encrypted, no longer encrypted, unchanged)
   * @return list of columns matching the requested change type
   */
  private List<String> getColumns(EncryptionChangeType encryptionChangeType) {
    return _changes.get().get(encryptionChangeType);
  }
}
