/*
 * Builds the ordered version triggers that rebuild one table to its current definition by copying
 * its rows out through a temporary table. If the table exists and its live schema is
 * upgrade-compatible, nothing is scheduled. Otherwise the triggers, in order, drop any existing
 * staging table, create and fill the temp table, drop and recreate the base table, copy the rows
 * back and drop the temp table. Primary key, index and statistics triggers may follow. Each
 * trigger gets this group's platform and non-platform applicability.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.BasicTableMigrationOptions;
import com.elnovio.pl.system.database.schema.TargetSourcePair;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateAllIndexesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreatePrimaryKeyVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateTable;
import com.elnovio.pl.system.database.schema.triggers.CreateTempBaseTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTempTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.PopulateBaseTableFromTempTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.PopulateTempTableFromBaseTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.UpdateStatisticsOnBaseTableVersionTrigger;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class BasicTableMigration extends VersionTriggerGroupBase {
  /**
   * Target table definition. The constructor rejects temp tables.
   */
  private AbstractDBTable _table;
  /**
   * Target/source pairs passed unchanged to the trigger that fills the temp table from the base
   * table.
   */
  private TargetSourcePair[] _targetSourcePairs;
  /**
   * May be null, in which case all three optional triggers are added.
   */
  private BasicTableMigrationOptions _options;

  public BasicTableMigration(int majorVersion,
                             int platformVersion,
                             int minorVersion,
                             AbstractDBTable table,
                             TargetSourcePair[] targetSourcePairs,
                             BasicTableMigrationOptions options) {
    super(majorVersion, platformVersion, minorVersion);

    _options = options;
    // Assert.check gets null for a normal table, and for a temp table a message that names the
    // table.
    Assert.check(!table.isTempTable() ? null : "table migration not supported for temp tables - " + table.getName());
    _table = table;
    _targetSourcePairs = targetSourcePairs;
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    List versionTriggers = new ArrayList();
    String tableName = _table.getName();

    // Has the table already been migrated or created before in the upgrade path
    if (tableExists(upgrader, tableName)) {
      // Get existing table schema
      TableSchema tmd = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(tableName);

      // The table's schema matches the upgrade schema definition
      if (tmd.isUpgradeCompatibleWithTable(_table)) {
        // An early empty result also skips the staging-table drop and every optional trigger
        // below.
        return new VersionTrigger[0];
      }
    }

    // A leftover staging table is queued for dropping only when it exists, and only ahead of every
    // rebuild trigger.
    DBStagingTable stagingTable = _table.getDBTable().getStagingTable();
    if (stagingTable != null && tableExists(upgrader, stagingTable.getName())) {
      dropTable(versionTriggers, _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
          stagingTable.getName());
    }

    // Order matters from here. Rows are copied into the temp table before the base table drop is
    // queued, and copied back only after CreateTable recreates it.
    AbstractVersionTrigger versionTrigger = new CreateTempBaseTableVersionTrigger(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, _table);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);

    versionTrigger = new PopulateTempTableFromBaseTableVersionTrigger(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, _table, _targetSourcePairs);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);

    // The base table drop comes after the copy into the temp table, so the rows survive the drop.
    dropTable(versionTriggers, _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName);

    versionTrigger = new CreateTable(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
        _table);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);

    versionTrigger = new PopulateBaseTableFromTempTableVersionTrigger(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, _table);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);

    // The temp table is dropped only after its rows have been copied back into the new base table.
    versionTrigger = new DropTempTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, _table);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);

    // With null options every optional trigger is added. For example, options with only
    // isCreateIndexes true give the six core triggers (seven with a staging drop) plus one index
    // trigger.
    if (_options == null || _options.isCreatePrimaryKey()) {
      // If a primary key exists, then set its index name to null
      DBPrimaryKey primaryKey = _table.getPrimaryKey();
      if (primaryKey != null) {
        // The index name is cleared on the key returned by the table definition, before the
        // primary key trigger is built from that same definition.
        primaryKey.setIndexName(null);
      }
      versionTrigger = new CreatePrimaryKeyVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, _table);
      setApplicability(versionTrigger);
      versionTriggers.add(versionTrigger);
    }

    if (_options == null || _options.isCreateIndexes()) {
      versionTrigger = new CreateAllIndexesVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, _table);
      setApplicability(versionTrigger);
      versionTriggers.add(versionTrigger);
    }

    if (_options == null || _options.isUpdateStatistics()) {
      versionTrigger = new UpdateStatisticsOnBaseTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, _table, true);
      setApplicability(versionTrigger);
      versionTriggers.add(versionTrigger);
    }

    // The raw List needs a cast on toArray. The array keeps insertion order.
    return (VersionTrigger[]) versionTriggers.toArray(new VersionTrigger[versionTriggers.size()]);
  }

  /**
   * Queues a drop trigger for the named table with the version numbers the caller passes and the
   * group's applicability.
   */
  private void dropTable(List versionTriggers, int majorVersion, int platformVersion, int minorVersion,
                         String tableName) {
    AbstractVersionTrigger versionTrigger = new DropTableVersionTrigger(majorVersion, platformVersion, minorVersion,
        tableName, false);
    setApplicability(versionTrigger);
    versionTriggers.add(versionTrigger);
  }

  /**
   * Gives each generated trigger the same platform and non-platform flags as this group.
   */
  private void setApplicability(AbstractVersionTrigger versionTrigger) {
    versionTrigger.setApplicableToPlatform(this.isApplicableToPlatform());
    versionTrigger.setApplicableToNonPlatform(this.isApplicableToNonPlatform());
  }
}
