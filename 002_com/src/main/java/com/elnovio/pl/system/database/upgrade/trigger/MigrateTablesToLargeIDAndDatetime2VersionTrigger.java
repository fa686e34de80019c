/*
 * On SQL Server, when the migration parameter is on and the database does not use long IDs yet,
 * rebuilds tables so that their key, foreign key, soft entity reference and datetime columns take
 * the data model's datatypes. It first gathers the existing tables other than typelist and staging
 * tables and drops every foreign key pointing at them. Each table whose such columns differ from
 * the data model then gets a temp table, its rows copied across, the original dropped, the temp
 * table renamed into its place and the primary key recreated. The catalog's long-ID flag is then
 * reloaded.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.system.PLConfigParameters;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.GWRunnable;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MigrateTablesToLargeIDAndDatetime2VersionTrigger extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {

  /**
   * Returned by hasAlteredSchema. It stays false when the trigger only logs a skip or throws for
   * H2, and is set before any table is changed.
   */
  private boolean _changedSchema = false;

  public MigrateTablesToLargeIDAndDatetime2VersionTrigger() {
  }

  public void execute() {
    if (DBType.getCurrentType().isSQLServer() && PLConfigParameters.MigrateToLargeIDsAndDatetime2.getValue()) {
      // A database that already uses long IDs has been migrated, so the work is not repeated.
      if (DatabaseDependencies.getDatabase().getDBCatalogSupport().isDbUsingLongIds()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("    - Migration skipped: already completed");
      } else {
        _changedSchema = true;

        // Refreshes the schema so the table list reflects the database as it is now.
        DatabaseSchema dbSchema = UpgraderContext.getActiveContext().refreshDatabaseSchema();
        List<TableSchema> tablesToMigrate = new ArrayList<TableSchema>();
        for (TableSchema tableSchema : dbSchema.getTableSchemasOrderedByName()) {
          String tableName = tableSchema.getName();
          // Typelist and staging tables are left out by comparing lowercased names with the
          // configured prefixes.
          if (!(tableName.toLowerCase().startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_().toLowerCase()) ||
              tableName.toLowerCase().startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_().toLowerCase()))) {
            IBeforeUpgradeTable table = getTable(tableName);
            // Only tables that exist in the database are migrated.
            if (table.exists()) {
              tablesToMigrate.add(tableSchema);
            }
          }
        }

        //Drop all FKs referencing the tables to migrate before any of them is recreated
        for (TableSchema tableSchema : tablesToMigrate) {
          String tableName = tableSchema.getName();
          IBeforeUpgradeTable table = getTable(tableName);
          table.dropAllFKsToMe();
        }

        for (TableSchema tableSchema : tablesToMigrate) {
          final String tableName = tableSchema.getName();
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("   - Starting to migrate table: " + tableName);

          IBeforeUpgradeTable table = getTable(tableName);
          //only process table with applicable data types
          if (hasApplicableColumns(table)) {
            // The temp table is built and aligned with the live table before any rows are copied
            // into it.
            IBeforeUpgradeTable tmpTable = createTmpTableLikeOriginal(tableSchema, table);

            //if the table has data, must migrate to temp tbl
            if (table.query().rowFound()) {
              IBeforeUpgradeInsertSelectBuilder insertSelect = tmpTable.insertSelect(table);
              insertSelect.mapAllUnmappedColumns();
              insertSelect.execute();
            }

            // The original is dropped before the rename so the temp table can take its name.
            table.drop();
            tmpTable.rename(tableName);

            //Create the PK on the renamed table if it has an ID column
            if (tmpTable.getColumn("ID").exists()) {
              tmpTable.createPrimaryKey();
            }
          }

          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("   - Finished migrating table: " + tableName);
        }

        //Re-initialize the catalog support's long-ID flag so it reflects the migrated schema
        ((MicrosoftCatalogSupport) (DatabaseDependencies.getDatabase().getDBCatalogSupport())).initIsDbUsingLongIds();
        // With assertions enabled, this fails if the reloaded flag still reports short IDs.
        assert (DatabaseDependencies.getDatabase().getDBCatalogSupport().isDbUsingLongIds());
      }
    } else if (!DBType.getCurrentType().isSQLServer()) {
      //Migration requested on H2 is an error; otherwise just show skip message
      if (PLConfigParameters.MigrateToLargeIDsAndDatetime2.getValue() && DBType.getCurrentType().isH2()) {
        throw new UpgradeException("Migration to large IDs is not supported for H2");
      } else {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("    - Migration skipped: only applicable for SQL Server");
      }
    } else if (!PLConfigParameters.MigrateToLargeIDsAndDatetime2.getValue()) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("    - Migration skipped: " + PLConfigParameters.MigrateToLargeIDsAndDatetime2.getName() + " parameter is false");
    }
  }

  /**
   * Starts from a temp table based on the table and adjusts it to the live columns. Columns the
   * live table lacks are dropped. Columns that are nullable in the live table but NOT NULL in the
   * temp table are made nullable, so existing rows and their nulls can be copied across.
   */
  private IBeforeUpgradeTable createTmpTableLikeOriginal(TableSchema tableSchema, IBeforeUpgradeTable table) {
    //Create the temp tbl as close as possible to the original tbl
    final IBeforeUpgradeTable tmpTable = table.createNewTempTableBasedOnThis();
    // Holds the live table's column names, matched without regard to case.
    Set<String> columnNames = new CaseInsensitiveSet();
    for (ColumnSchema columnSchema : tableSchema.getColumnSchemas()) {
      columnNames.add(columnSchema.getName());
    }
    // Walks the temp table's actual columns as read from the catalog, not the data model.
    for (ColumnSchema columnSchema : DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchemas(tmpTable.getName())) {
      //Drop temp table columns the original table lacks; make columns nullable where the original is nullable
      final String columnName = columnSchema.getName();
      if (!columnNames.contains(columnName)) {
        tmpTable.getColumn(columnName).drop();
      } else if (tableSchema.getColumnSchema(columnName).isNullable() && !columnSchema.isNullable()) {
        try {
          // The ALTER runs in its own bootstrap transaction. A TransactionException is rethrown
          // unchecked, which stops the trigger.
          ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
            public void run() throws Exception {
              // The create clause ends in " NOT NULL". Those 9 characters are cut and " NULL" is
              // appended, so a clause "X NOT NULL" becomes "X NULL".
              String sql = "ALTER TABLE " + tmpTable.getName() + " ALTER COLUMN " + columnSchema.getCreateTableClause();
              assert (sql.endsWith(" NOT NULL"));
              sql = sql.substring(0, sql.length() - " NOT NULL".length()) + " NULL";
              DatabaseDependencies.getDatabase().update(sql);
            }
          }));
        } catch (TransactionException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return tmpTable;

  }

  /**
   * Returns true as soon as one candidate column exists and its database datatype differs from the
   * data model's. Tables whose candidates all match or are absent are not rebuilt.
   */
  private boolean hasApplicableColumns(IBeforeUpgradeTable table) {
    for (String columnName : getPotentialColumnNameList(table)) {
      if (table.getColumn(columnName).exists() && !table.getColumn(columnName).doesExistingColumnMatchDatamodelDatatype()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes names from the table's root type and then from every subtype. The LinkedHashSet keeps
   * each name once when types share a column. If no root type maps to the table, the set is empty
   * and the table is skipped.
   */
  private Set<String> getPotentialColumnNameList(IBeforeUpgradeTable table) {
    // What columns are we dealing with here?  Just columns with key, foreignkey, or softentityreference or datetime datatypes
    Set<String> columnNames = new LinkedHashSet<String>();
    TableMetadata tableMetadata = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(table.getName());
    if (tableMetadata != null) {
      processColumnsForGivenType(columnNames, tableMetadata.getType());

      List<IEntityType> subtypes = tableMetadata.getType().getAllSubtypes();
      for (IEntityType subtype : subtypes) {
        processColumnsForGivenType(columnNames, subtype);
      }
    }
    return columnNames;
  }

  private void processColumnsForGivenType(Set<String> columnNames, IEntityType entityType) {
    // Skips properties that are not entity properties or not stored in a column. Datatypes are
    // matched by name.
    for (IPropertyInfo propertyInfo : entityType.getTypeInfo().getProperties()) {
      if (propertyInfo instanceof IEntityPropInfoInternal) {
        IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal) propertyInfo;
        if (entityPropertyInfo.isColumnInDb()) {
          IDataType datatype = entityPropertyInfo.getDataType();
          String datatypeName = datatype.getName();
          if (datatypeName.equals(PLDataTypes.key().getName()) ||
              datatypeName.equals(PLDataTypes.foreignkey().getName()) ||
              datatypeName.equals(PLDataTypes.softentityreference().getName()) ||
              datatypeName.equals(PLDataTypes.datetime().getName())) {
            columnNames.add(TableMetadata.getColumnName(entityPropertyInfo));
          }
        }
      }
    }
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "For SQL Server only: migrates all ID columns to a larger datatype.";
  }

  @Override
  public boolean hasAlteredSchema() {
    return _changedSchema;
  }
}
