/*
 * Builds the data and actions behind an Oracle table statistics preferences page. It compares
 * three sources per table: the preferences actually set in the database, the values from the XML
 * database configuration, and the values generated from the data model. Three lazily computed
 * maps, each keyed by upper-case table name, feed a lazily built, sorted list of
 * OracleTableOverview with one entry per data-model table. The capture time is set only when the
 * actual-preferences map is first computed, so it stays null until something reads that map. The
 * admin actions collect SQL strings and run them through execute in one system transaction.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.locale.DisplayKey;
import gw.api.util.CoreFilters;
import gw.pl.util.GWRunnable;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LocklessLazyVar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

final public class OracleTableStatsPreferencesUIHelper
  implements OracleTableOverviewsProvider {

  /**
   * Accepts every bean; toString supplies the localized label for this filter choice.
   */
  private static final BeanBasedQueryFilter ALL_FILTER =
    new CoreFilters.AllFilter() {
      @Override
      public String toString() {
        return DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.All");
      }
    };

  /**
   * Accepts an overview when at least one parameter view reports isActualDifferent, and rejects
   * any bean that is not an OracleTableOverview. The |= loop does not stop early, so every
   * parameter view is evaluated even after a match.
   */
  private static final BeanBasedQueryFilter CHANGED_FILTER =
    new BeanBasedQueryFilter() {
      @Override
      public boolean applyFilter(Object bean) {
        if (bean instanceof OracleTableOverview) {
          boolean accept = false;
          for (OracleTableStatsParameterView<?> parameterView : ((OracleTableOverview) bean).getAllParameterViews()) {
            accept |= parameterView.isActualDifferent();
          }
          return accept;
        }
        return false;
      }

      @Override
      public String toString() {
        return DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.Changed");
      }
    };

  /**
   * Accepts an overview when any parameter's actual value differs from the value in the XML
   * configuration; an overview with no parameter views is rejected.
   */
  private static final BeanBasedQueryFilter DIFFERENT_FROM_CONFIGURATION =
    new BeanBasedQueryFilter() {
      @Override
      public boolean applyFilter(Object bean) {
        if (bean instanceof OracleTableOverview) {
          boolean accept = false;
          for (OracleTableStatsParameterView<?> parameterView : ((OracleTableOverview) bean).getAllParameterViews()) {
            accept |= !parameterView.isActualSameAsConfigured();
          }
          return accept;
        }
        return false;
      }

      @Override
      public String toString() {
        return DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.DifferentFromConfiguration");
      }
    };

  /**
   * Accepts an overview when any parameter's actual value differs from the value generated from
   * the data model.
   */
  private static final BeanBasedQueryFilter DIFFERENT_FROM_DATAMODEL =
    new BeanBasedQueryFilter() {
      @Override
      public boolean applyFilter(Object bean) {
        if (bean instanceof OracleTableOverview) {
          boolean accept = false;
          for (OracleTableStatsParameterView<?> parameterView : ((OracleTableOverview) bean).getAllParameterViews()) {
            accept |= !parameterView.isActualSameAsDatamodel();
          }
          return accept;
        }
        return false;
      }

      @Override
      public String toString() {
        return DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Filter.DifferentFromDatamodel");
      }
    };

  /**
   * getFilters returns this array itself, in this order.
   */
  private static final BeanBasedQueryFilter[] FILTERS =
    new BeanBasedQueryFilter[] {
      ALL_FILTER,
      CHANGED_FILTER,
      DIFFERENT_FROM_CONFIGURATION,
      DIFFERENT_FROM_DATAMODEL,
    };

  /**
   * Per-table views built from the configuration generated from the data model. Its key set
   * decides which tables get an overview. Collections2.transform is a lazy view, and uniqueIndex
   * iterates it once, creating each config view.
   */
  private final LocklessLazyVar<Map<String, OracleTableStatsView>> _datamodel
    = new LocklessLazyVar<Map<String, OracleTableStatsView>>() {
      @Override
      protected Map<String, OracleTableStatsView> init() {
        final OracleDatabaseStatisticsConfig databaseConfig =
          new OracleStatisticsConfigGenerator().generateElnovioDatamodelConfig();
        return convertToMapIndexedByTableName(
          Collections2.transform(
            databaseConfig.getTableConfigurations(),
            new Function<OracleTableStatisticsConfig, OracleTableStatsView>() {
              @Override
              public OracleTableStatsConfigView apply(OracleTableStatisticsConfig tableConfig) {
                return new OracleTableStatsConfigView(databaseConfig, tableConfig);
              }
            }
          )
        );
      }
    };

  /**
   * Per-table views built from the database statistics node of the current database XML
   * configuration.
   */
  private final LocklessLazyVar<Map<String, OracleTableStatsView>> _configuredValues
    = new LocklessLazyVar<Map<String, OracleTableStatsView>>() {
      @Override
      protected Map<String, OracleTableStatsView> init() {
        final OracleDatabaseStatisticsConfig databaseConfig =
          new OracleStatisticsConfigGenerator().generateConfigFromXML(
            DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics()
          );
        return convertToMapIndexedByTableName(
          Collections2.transform(
            databaseConfig.getTableConfigurations(),
            new Function<OracleTableStatisticsConfig, OracleTableStatsView>() {
              @Override
              public OracleTableStatsConfigView apply(OracleTableStatisticsConfig tableConfig) {
                return new OracleTableStatsConfigView(databaseConfig, tableConfig);
              }
            }
          )
        );
      }
    };

  /**
   * Assigned inside the _actualTablePreferences init; it is null before that map is first read.
   */
  private Date _actualCaptureTime;

  /**
   * Wraps each table preference read from the database in a view and records its name. It then
   * adds a no-preference view for each data-model table and staging table not already covered, so
   * every such table appears in the map.
   */
  private final LocklessLazyVar<Map<String, OracleTableStatsView>> _actualTablePreferences
    = new LocklessLazyVar<Map<String, OracleTableStatsView>>() {
      @Override
      protected Map<String, OracleTableStatsView> init() {
        final Map<String, Boolean> tablesWithLockedStatistics =
          DatabaseDependencies.getDatabase().getDBCatalogSupport().getTablesWithLockedStatistics();
        Collection<OracleTableStatsPreferences> tablePreferences =
          getPreferencesManager().readTablePreferences();

        // The returned 'tablePreferences' contains only the tables which have some statistics preference.
        // We also want tables which have no preference, so let's add them.
        _actualCaptureTime = PLDependencies.getSystemClock().getDateTime();

        // Case-insensitive, so a preference reported as "foo" still suppresses a no-preference
        // view for table "FOO".
        final Set<String> processedTableNames = new CaseInsensitiveSet();
        // Copying into an ArrayList forces the lazy transform to run now, which fills
        // processedTableNames before the loop below reads it. It also gives maybeAddView a mutable
        // collection to add to.
        Collection<OracleTableStatsView> views = new ArrayList<OracleTableStatsView>(
          Collections2.transform(
            tablePreferences,
            new Function<OracleTableStatsPreferences, OracleTableStatsView>() {
              @Override
              public OracleTableStatsPreferencesView apply(OracleTableStatsPreferences preferences) {
                String tableName = preferences.getTableName();
                processedTableNames.add(tableName);
                // The second argument is whether the table has an entry in the locked-statistics
                // map, and the third is whether that entry is TRUE. For example, a missing entry
                // gives false/false, and a FALSE entry gives true/false.
                Boolean hasStatistics = tablesWithLockedStatistics.get(tableName);
                return new OracleTableStatsPreferencesView(
                  preferences,
                  hasStatistics != null,
                  hasStatistics == Boolean.TRUE
                );
              }
            }
          )
        );

        // Staging tables are checked alongside their base tables, so they also get a view.
        for (AbstractDBTable abstractDBTable : DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables()) {
          maybeAddView(tablesWithLockedStatistics, processedTableNames, views, abstractDBTable);

          DBStagingTable stagingTable = abstractDBTable.getStagingTable();
          if (stagingTable != null) {
            maybeAddView(tablesWithLockedStatistics, processedTableNames, views, stagingTable);
          }
        }
        // Maps.uniqueIndex throws IllegalArgumentException if two views map to the same upper-case
        // name.
        return convertToMapIndexedByTableName(views);
      }
    };

  private final LocklessLazyVar<List<OracleTableOverview>> _tableOverviews
    = new LocklessLazyVar<List<OracleTableOverview>>() {
      @Override
      protected List<OracleTableOverview> init() {
        // Keys come from the upper-case data-model map, so lookups in the other two maps match
        // their keys. A table missing from those maps yields null there, and tables present only
        // in them get no overview.
        List<OracleTableOverview> list = new ArrayList<OracleTableOverview>(_datamodel.get().size());
        for (String tableName : _datamodel.get().keySet()) {
          list.add(
            new OracleTableOverview(
              _actualTablePreferences.get().get(tableName),
              _configuredValues.get().get(tableName),
              _datamodel.get().get(tableName)
            )
          );
        }
        // Ordering comes from OracleTableOverview's natural ordering.
        Collections.sort(list);
        return list;
      }
    };

  /**
   * Returns null until the actual-preferences map has been computed by getTableOverviews,
   * getTablePreferences, getOtherPreferences or generateChangedConfig.
   */
  @Override
  public Date getActualCaptureTime() {
    return _actualCaptureTime;
  }

  @Override
  public Collection<OracleTableOverview> getTableOverviews() {
    return _tableOverviews.get();
  }

  /**
   * The lookup is case-sensitive against upper-case keys, so callers pass the upper-case name; a
   * miss returns null.
   */
  public OracleTableStatsView getTablePreferences(String tablename) {
    return _actualTablePreferences.get().get(tablename);
  }

  /**
   * The table must be present in the actual-preferences map, otherwise the null result is
   * dereferenced and a NullPointerException is thrown.
   */
  @Override
  public String getOtherPreferences(String tableName) {
    return getTablePreferences(tableName).getOtherParameters();
  }

  /**
   * The result is keyed by the upper-cased table name and keeps the input's iteration order.
   */
  private static Map<String, OracleTableStatsView> convertToMapIndexedByTableName(Collection<OracleTableStatsView> views) {
    return Maps.uniqueIndex(
      views,
      new Function<OracleTableStatsView, String>() {
        @Override
        public String apply(OracleTableStatsView view) {
          return view.getTableName().toUpperCase();
        }
      }
    );
  }

  /**
   * Adds a no-preference view only when the name was not already handled by a real preference; it
   * does not itself record the name in processedTableNames.
   */
  private static void maybeAddView(
    Map<String, Boolean> tablesWithLockedStatistics,
    Set<String> processedTableNames,
    Collection<OracleTableStatsView> views,
    AbstractTable table) {
    String tableName = table.getName();
    if (!processedTableNames.contains(tableName)) {
      Boolean hasStatistics = tablesWithLockedStatistics.get(tableName);

      views.add(new OracleTableStatsNoPreferencesView(
        tableName,
        hasStatistics != null,
        hasStatistics == Boolean.TRUE
      ));
    }
  }

  /**
   * Forces both the actual and the configured maps, builds an XML node from their differences, and
   * renders it as HTML.
   */
  public String generateChangedConfig() {
    DatabasestatisticsXMLNode dbXMLNode = new OracleTableStatsChangedConfigGenerator(
      _actualTablePreferences.get(),
      _configuredValues.get()
    ).generateChangedConfig();
    return new DatabaseStatisticsXMLNodePrettyPrinter(dbXMLNode).printHtml();
  }

  public BeanBasedQueryFilter[] getFilters() {
    return FILTERS;
  }

  /**
   * print must run before getReport and getReportByteLength, since the printer fills the report
   * from this helper's data. The result is streamed to the client as a zip file.
   */
  public void download()
    throws IOException {
    final OracleTableStatsPreferencesPagePrinter printer = new OracleTableStatsPreferencesPagePrinter(this);
    printer.print();
    WebFileUtil.copyStreamToClient(
      "application/x-zip-compressed",
      "OracleStatsPreferences.zip",
      printer.getReport(),
      printer.getReportByteLength()
    );
  }

  /**
   * Builds one statement list in a fixed order. All table preferences are unset first, then every
   * locked table is unlocked. Finally, each data-model table and its staging table get the
   * statements for its configured action, which may lock statistics again. This helper's cached
   * maps are not cleared, so values already read stay as they were.
   */
  public void reapply() {
    PLLoggerCategory.SERVER_DATABASE.info(
      DisplayKey.get(
        "Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Reapply.UILog",
        getCurrentUser())
    );
    List<String> sqls = new ArrayList<String>();
    sqls.addAll(getPreferencesManager().getStatementsToUnsetAllTablePreferences());

    // Read from the catalog here, not from the cached preferences map, so the current lock state
    // is used.
    final Set<String> tablesWithLockedStatistics =
      DatabaseDependencies.getDatabase().getDBCatalogSupport().getTablesWithLockedStatistics().keySet();
    for (String table : tablesWithLockedStatistics) {
      sqls.addAll(getPreferencesManager().getStatementsToUnLockStatisticsOnTable(table));
    }
    for (AbstractDBTable abstractDBTable : DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables()) {
      sqls.addAll(OracleTableStatsPreferencesUpgrader.getStatementsToSetPreferencesOnTable(abstractDBTable.getName()));

      DBStagingTable stagingTable = abstractDBTable.getStagingTable();
      if (stagingTable != null) {
        sqls.addAll(OracleTableStatsPreferencesUpgrader.getStatementsToSetPreferencesOnTable(stagingTable.getName()));
      }
    }

    execute(sqls);

    PLLoggerCategory.SERVER_DATABASE.info(
      DisplayKey.get(
        "Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Reapply.UILog.End",
        getCurrentUser())
    );
  }

  public void deleteAllStatistics() {
    // The assert only fires when JVM assertions are enabled; otherwise this runs in any server
    // mode.
    assert PLDependencies.getServerMode().isDev();
    PLLoggerCategory.SERVER_DATABASE.info(
      DisplayKey.get(
        "Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Delete.UILog",
        getCurrentUser())
    );
    execute(getPreferencesManager().getStatementsToDeleteAllStats());
  }

  /**
   * Uses the same Gather log message as gatherFullStatisticsNow, so the log does not tell the two
   * apart.
   */
  public void gatherIncrementalStatisticsNow() {
    assert PLDependencies.getServerMode().isDev();
    PLLoggerCategory.SERVER_DATABASE.info(
      DisplayKey.get(
        "Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Gather.UILog",
        getCurrentUser())
    );
    execute(getPreferencesManager().getStatementsToGatherIncrementalStats());
  }

  public void gatherFullStatisticsNow() {
    assert PLDependencies.getServerMode().isDev();
    PLLoggerCategory.SERVER_DATABASE.info(
      DisplayKey.get(
        "Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.Gather.UILog",
        getCurrentUser())
    );
    execute(getPreferencesManager().getStatementsToGatherFullStats());
  }

  private String getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser().getDisplayName();
  }

  private OracleTableStatsPreferencesManager getPreferencesManager() {
    return OracleTableStatsPreferencesManager.getInstance();
  }

  /**
   * Runs the statements in list order inside one SystemServiceTransaction; a TransactionException
   * is rethrown as an unchecked RuntimeException.
   */
  private static void execute(final List<String> sqls) {
    try {
      ServerDependencies.getTransactionManager().execute(
        new SystemServiceTransaction(
          new GWRunnable() {
            @Override
            public void run() throws Exception {
              for (String sql : sqls) {
                DatabaseDependencies.getDatabaseAccessor().update(sql);
              }
            }
          }
        )
      );
    }
    catch (TransactionException e) {
      throw new RuntimeException(e);
    }
  }

}
