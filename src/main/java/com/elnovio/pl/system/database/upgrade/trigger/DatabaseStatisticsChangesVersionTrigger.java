package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.DatabaseUpdateStats;
import entity.TableUpdateStats;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.entity.IEntityType;

/**
 * Database statistics now run as a work queue and no longer record the thread count and runner
 * type of a run, nor the row, insert and delete counts of each table, so those columns are dropped.
 */
public class DatabaseStatisticsChangesVersionTrigger
    extends BeforeUpgradeVersionTrigger {

  public DatabaseStatisticsChangesVersionTrigger() {
    super(31);
  }

  @Override
  public void execute() {
    // Each table is handled separately, so one missing table does not stop changes to the other.
    IBeforeUpgradeTable dbUpdateStatsTable = getTable(getTableName(DatabaseUpdateStats.TYPE.get()));
    if (dbUpdateStatsTable.exists()) {
      dbUpdateStatsTable.getColumn("NumThreads").drop();
      dbUpdateStatsTable.getColumn("RunnerType").drop();
    }

    IBeforeUpgradeTable tableUpdateStatsTable = getTable(getTableName(TableUpdateStats.TYPE.get()));
    if (tableUpdateStatsTable.exists()) {
      tableUpdateStatsTable.getColumn("Rowcnt").drop();
      tableUpdateStatsTable.getColumn("Inserts").drop();
      tableUpdateStatsTable.getColumn("Deletes").drop();
    }
  }

  private String getTableName(IEntityType type) {
    TableMetadata tableMetadata = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(type);
    return tableMetadata.getTableName();
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  @Override
  public String getDescription() {
    return "Drops the database statistics columns that are no longer used";
  }
}
