/*
 * On SQL Server, finds tables whose clustered index in the database differs from the one in the
 * data model, or whose configured partition scheme differs from the one in use, and drops their
 * primary key and all their indexes. A table is flagged when only one side has a clustered index
 * or when the key columns differ in count, name or sort direction. It is also flagged when both
 * indexes match but a configured partition scheme names a different scheme. hasAlteredSchema
 * returns true only if at least one table was flagged.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.MssqlPartitionSchemeSettings;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;

import gw.api.database.upgrade.before.IBeforeUpgradeTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DropPrimaryKeyAndForeignKeysForSqlServerClusteringIndexChangeVersionTrigger extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {
  private boolean _hasAlteredSchema = false;

  public DropPrimaryKeyAndForeignKeysForSqlServerClusteringIndexChangeVersionTrigger() {
  }

  public void execute() {
    DBType currentDbType = DBType.getCurrentType();
    if (currentDbType.isSQLServer()) {

      List<String> tablesGettingPartitionSchemaChanges = new ArrayList<>();


      //Get partition scheme configuration
      MssqlDdlSettings mssqlDdlSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings();
      MssqlPartitionSchemeSettings mssqlPartitionSchemeSettings = null;
      // Without DDL settings there is no partition configuration, so the partition check below
      // never flags a table.
      if (mssqlDdlSettings != null)
        mssqlPartitionSchemeSettings = mssqlDdlSettings.getMssqlPartitionSchemeSettings();

      // The refreshed schema holds the indexes as they are in the database, while
      // getClusteredDbColumnBasedIndex reads the data model's.
      DatabaseSchema dbSchema = UpgraderContext.getActiveContext().refreshDatabaseSchema();
      Collection<TableSchema> tableSchemas = dbSchema.getTableSchemas();
      for (TableSchema tableSchema : tableSchemas) {
        ColumnBasedIndexSchema clusteredCBISchema = getClusteredColumnBasedIndexSchema(tableSchema.getColumnBasedIndexes());
        DBColumnBasedIndex clusteredDBCBI = getClusteredDbColumnBasedIndex(tableSchema.getName());
        // Exactly one side has a clustered index, for example the data model clusters a table on
        // ID while the database table has no clustered index.
        if (clusteredCBISchema != null && clusteredDBCBI == null ||
            clusteredCBISchema == null && clusteredDBCBI != null) {
          tablesGettingPartitionSchemaChanges.add(tableSchema.getName());
        } else if (clusteredCBISchema != null) {
          if (!isSameIndex(clusteredCBISchema, clusteredDBCBI)) {
            tablesGettingPartitionSchemaChanges.add(tableSchema.getName());
          } else { //Check partition scheme changes
            MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = mssqlPartitionSchemeSettings != null ? mssqlPartitionSchemeSettings.getTablePartitionSchemeConfig(tableSchema.getName()) : null;
            String configuredPartitionScheme = tablePartitionSchemeConfig != null ? tablePartitionSchemeConfig.getPartitionScheme() : null;
            String implementedPartitionScheme = (String) clusteredCBISchema.getPartitioningDetails().get("PARTITION SCHEME");
            // A table with no configured scheme is never flagged, even if the database uses a
            // scheme. Scheme names are compared ignoring case.
            if (configuredPartitionScheme != null && !configuredPartitionScheme.equalsIgnoreCase(implementedPartitionScheme)) {
              tablesGettingPartitionSchemaChanges.add(tableSchema.getName());
            }
          }
        }
      }

      if (tablesGettingPartitionSchemaChanges.size() > 0)
        _hasAlteredSchema = true;

      for (String tableGettingChanges : tablesGettingPartitionSchemaChanges) {
        IBeforeUpgradeTable table = getTable(tableGettingChanges);
        table.dropPrimaryKey();
        table.dropAllIndexes();
      }
    }
  }

  /**
   * Compares key columns position by position, ignoring case in names and sort directions, and a
   * count mismatch fails at once. Example: database (ID ASC) against data model (ID ASC, Subtype
   * ASC) gives lengths 1 and 2, so the result is false.
   */
  private boolean isSameIndex(ColumnBasedIndexSchema clusteredCBISchema, DBColumnBasedIndex clusteredDBCBI) {
    boolean match = true;
    KeyColumnSchema[] keyColumns = clusteredCBISchema.getKeyColumns();
    DBKeyColumn[] dbKeyColumns = clusteredDBCBI.getKeyColumns();
    if (dbKeyColumns.length == keyColumns.length) {
      for (int i = 0; i < keyColumns.length; i++) {
        if (!keyColumns[i].getName().equalsIgnoreCase(dbKeyColumns[i].getName())) {
          match = false;
          break;
        } else if (!keyColumns[i].getSortDirection().equalsIgnoreCase(dbKeyColumns[i].getSortDirection())) {
          match = false;
          break;
        }
      }
    } else
      match = false;
    return match;
  }

  /**
   * Returns the first clustered index of the data model table. It returns null for a null name, a
   * table absent from the data model or a null index array, so a table unknown to the data model
   * counts as having no clustered index there.
   */
  private DBColumnBasedIndex getClusteredDbColumnBasedIndex(String tableName) {
    DBColumnBasedIndex clusteredDBCBI = null;
    if (tableName != null) {
      AbstractTable datamodelTable = UpgraderContext.getActiveContext().getDatamodelTable(tableName);
      if (datamodelTable != null) {
        DBColumnBasedIndex[] columnBasedIndexes = datamodelTable.getColumnBasedIndexes();
        if (columnBasedIndexes != null) {
          for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes) {
            if (columnBasedIndex.isClustered()) {
              clusteredDBCBI = columnBasedIndex;
              break;
            }
          }
        }
      }
    }
    return clusteredDBCBI;
  }

  /**
   * Returns the first clustered index schema, or null if there is none. The array must not be
   * null.
   */
  private ColumnBasedIndexSchema getClusteredColumnBasedIndexSchema(ColumnBasedIndexSchema[] columnBasedIndexSchemas) {
    ColumnBasedIndexSchema clusteredCBISchema = null;
    for (ColumnBasedIndexSchema columnBasedIndexSchema : columnBasedIndexSchemas) {
      if (columnBasedIndexSchema.isClustered()) {
        clusteredCBISchema = columnBasedIndexSchema;
        break;
      }
    }
    return clusteredCBISchema;
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "For SQL Server only: Begins upgrade process for any table getting, losing or changing an index partition_scheme.";
  }

  @Override
  public boolean hasAlteredSchema() {
    return _hasAlteredSchema;
  }
}
