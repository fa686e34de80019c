/*
 * Adds and runs upgrade steps that apply Oracle table statistics preferences when the database
 * statistics configuration enables them. addUpgradeSteps queues one step that clears all table
 * preferences and then one step per data-model table and staging table. Each of those steps
 * unlocks locked statistics if needed, then runs the statements chosen by the table's configured
 * action. The locked-table set is cached statically and cleared by addUpgradeSteps, so the steps
 * read the catalog again when one first runs. maybeUnlockStatisticsBeforeUpgrade separately
 * unlocks locked tables of an existing database before the upgrade.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final public class OracleTableStatsPreferencesUpgrader {

  /**
   * Shared by every SetPreferencesStep, so the catalog is queried once per clear rather than once
   * per table.
   */
  private static final LocklessLazyVar<Set<String>> tablesWithLockedStatistics =
    new LocklessLazyVar<Set<String>>() {
      @Override
      protected Set<String> init() {
        return DatabaseDependencies.getDatabase().getDBCatalogSupport().getTablesWithLockedStatistics().keySet();
      }
    };

  public static void addUpgradeSteps(UpgraderContext upgraderContext) {
    if (isUseOracleStatsPreferences()) {
      // Reset the cached set of tables with locked statistics so it is read again.
      tablesWithLockedStatistics.clear();
      clearOldPreferences(upgraderContext);
      setNewPreferences(upgraderContext);
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.DBStats.UseOracleStatsPreferences"));
    }
  }

  private static boolean isUseOracleStatsPreferences() {
    return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences();
  }

  /**
   * Skipped for a new database. The catalog is read directly instead of through the cache, and an
   * empty lock set still runs an empty transaction.
   */
  public static void maybeUnlockStatisticsBeforeUpgrade(boolean isNewDatabase) {
    if (!isNewDatabase && isUseOracleStatsPreferences()) {
      final Set<String> tablesWithLockedStatistics =
        DatabaseDependencies.getDatabase().getDBCatalogSupport().getTablesWithLockedStatistics().keySet();
      List<String> sqls = new ArrayList<String>();
      for (String table : tablesWithLockedStatistics) {
        sqls.addAll(getPreferencesManager().getStatementsToUnLockStatisticsOnTable(table));
      }

      UpgradeOperationUtil.executeInTransaction(
        () -> UpgradeOperationUtil.executeSQL(sqls),
        new ProfilerTag("Unlock statistics"),
        "Stats preferences"  // No i18n required.
      );
    }
  }

  /**
   * A single step covers all tables, ordered by ExecOrderKey.CLEAR_TABLE_STATS_PREFERENCES.
   */
  private static void clearOldPreferences(UpgraderContext upgraderContext) {
    upgraderContext.addStep(new ClearPreferencesStep());
  }

  /**
   * Queues one step per table, plus one more for each table that has a staging table.
   */
  public static void setNewPreferences(UpgraderContext upgraderContext) {
    for (AbstractDBTable abstractDBTable : DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables()) {
      upgraderContext.addStep(new SetPreferencesStep(abstractDBTable.getName()));

      DBStagingTable stagingTable = abstractDBTable.getStagingTable();
      if (stagingTable != null) {
        upgraderContext.addStep(new SetPreferencesStep(stagingTable.getName()));
      }
    }
  }

  private static final class ClearPreferencesStep
    extends UpgradeStep {

    private ClearPreferencesStep() {
      super(
        ExecOrderKey.CLEAR_TABLE_STATS_PREFERENCES,
        "Clear all table stats preferences on Oracle"
      );
    }

    /**
     * Returns null because this step is not tied to one table.
     */
    @Override
    public String getTableName() {
      return null;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Clear stats preferences for all tables";
    }

    @Override
    public void execute() {
      UpgradeOperationUtil.executeSQL(getPreferencesManager().getStatementsToUnsetAllTablePreferences());
    }
  }

  private static final class SetPreferencesStep
    extends UpgradeStep {

    private final String _tableName;

    private SetPreferencesStep(String tableName) {
      super(
        ExecOrderKey.SET_TABLE_STATS_PREFERENCES,
        "Set table stats preferences when " + DatabasestatisticsXMLNode.USEORACLESTATSPREFERENCES.getAttributeName() + "=\"true\""
      );
      _tableName = tableName;
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Set table stats preferences for table \"" + _tableName + "\"";
    }

    /**
     * Unlocking comes first, so the set or lock statements below run on a table whose statistics
     * are no longer locked; membership is checked against the cached set.
     */
    @Override
    public void execute() {
      if (getTablesWithLockedStatistics().contains(_tableName)) {
        UpgradeOperationUtil.executeSQL(getPreferencesManager().getStatementsToUnLockStatisticsOnTable(_tableName));
      }
      UpgradeOperationUtil.executeSQL(getStatementsToSetPreferencesOnTable(_tableName));
    }
  }

  private static Set<String> getTablesWithLockedStatistics() {
    return tablesWithLockedStatistics.get();
  }

  /**
   * Uses the upgrader configuration's Oracle statistics settings. A delete action deletes the
   * table's statistics and then locks them; keep only locks them; force and update both set table
   * preferences. Any other action throws IllegalStateException.
   */
  static List<String> getStatementsToSetPreferencesOnTable(String tableName) {
    OracleDatabaseStatisticsConfig databaseConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOracleStatisticsConfig();
    OracleTableStatisticsConfig tableConfig = databaseConfig.getTableConfig(tableName);
    List<String> sqls = new ArrayList<String>();
    switch (tableConfig.getActionConfigType()) {
      case delete:
        sqls.addAll(getPreferencesManager().getStatementsToDeleteStatisticsOnTable(tableName));
        sqls.addAll(getPreferencesManager().getStatementsToLockStatisticsOnTable(tableName));
        break;
      case keep:
        sqls.addAll(getPreferencesManager().getStatementsToLockStatisticsOnTable(tableName));
        break;
      case force:
      case update:
        sqls.addAll(getPreferencesManager().getStatementsToSetTablePreferences(databaseConfig, tableConfig));
        break;
      default:
        throw new IllegalStateException("Unknown action type: " + tableConfig.getActionConfigType());
    }
    return sqls;
  }

  private static OracleTableStatsPreferencesManager getPreferencesManager() {
    return OracleTableStatsPreferencesManager.getInstance();
  }

}
