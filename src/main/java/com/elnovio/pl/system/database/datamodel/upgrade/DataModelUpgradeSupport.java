/*
 * Collects every upgrade step for the whole data model into an UpgraderContext, inside a profiler
 * frame that is popped in finally. The steps are queued in this order: function recreation,
 * linguistic search, sequences, ordinary tables, staging tables, typelist tables, drops for
 * removed typelists and shadow tables, and finally the final upgrade SQL. Each database object
 * adds its own steps through its upgrade support object, and the shared addSteps loop drives the
 * array-based kinds. registerActionListeners is a separate entry point that forwards registration
 * to four support classes.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBFinalUpgradeSQL;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.List;

public class DataModelUpgradeSupport
{
  public static void registerActionListeners()
  {
    DBStagingTableUpgradeSupport.registerActionListener();
    IndexUpgradeSupport.registerActionListener();
    StatisticsUpgradeSupport.registerActionListener();
    AbstractDBTableUpgradeSupport.registerActionListener();
  }

  /**
   * Has no instances; every member is static.
   */
  private DataModelUpgradeSupport()
  {
  }

  public static void addUpgradeSteps(UpgraderContext upgraderContext)
  {
    final ProfilerFrame profilerFrame = Profiler.push(new ProfilerTag( "GeneratingUpgradeSteps" ));
    try {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Generating upgrade steps.");
      DatabaseDependencies.getDatabase().getDBCatalogSupport().addRecreateFunctionsSteps(upgraderContext);
      DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
      dbLinguisticSearchSupport.addLinguisticSearchUpgradeSteps(upgraderContext);
      addSteps(upgraderContext, getDataModel().getDBSequences());
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      addSteps(upgraderContext, dbTables);
      List<DBStagingTable> stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();

      // Staging tables come as a List rather than an array, so they are looped over directly
      // instead of passed to addSteps.
      for (DBStagingTable upgradeable : stagingTables) {
        DBStagingTableUpgradeSupport upgradeSupport = upgradeable.getUpgradeSupport();
        upgradeSupport.addUpgradeSteps(upgraderContext);
      }

      DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
      addSteps(upgraderContext, typeListTables);
      // These run after the typelist tables' own steps, so the removed-typelist drops come after
      // the inserts, updates and deletes queued for current typelists.
      DBTypeListTableUpgradeSupport.findAndDropTablesForDeletedTypelists();
      // The orphaned-typecode map is cleared only after each typelist table has read its entry
      // while queuing steps; clearing it earlier would lose the delete steps.
      upgraderContext.clearOrphanedTypeCodesRowsMap();
      ShadowTableUpgradeSupport.findAndDropTablesForDeletedShadowTables();
      addSteps(upgraderContext, new DBFinalUpgradeSQL());
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Asks each object for its upgrade support and lets it add steps, in argument order; an empty
   * argument list adds nothing.
   */
  public static void addSteps(UpgraderContext upgraderContext, IUpgradeableDatabaseObject... upgradeables)
  {
    for (IUpgradeableDatabaseObject upgradeable : upgradeables) {
      IUpgradeSupport upgradeSupport = upgradeable.getUpgradeSupport();
      upgradeSupport.addUpgradeSteps(upgraderContext);
    }
  }

  private static DataModel getDataModel()
  {
    return getDatabase().getDataModel();
  }

  private static Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  protected static String getTableName(IEntityType eit)
  {
    return TableMetadata.getTableName(eit);
  }

  protected static String getColumnName(IEntityPropertyInfo epi)
  {
    return TableMetadata.getColumnName(epi);
  }
}
