/*
 * Backs a database-statistics page: lists past update-statistics runs, downloads or deletes their
 * results, lets the user choose tables and starts the statistics batch process. A single
 * UpdateStatsRunParms holds the description, the incremental and analyze-all flags and the chosen
 * tables. The setters write straight into it, and submitBatch passes it to the batch process
 * manager. Table rows are built once per helper into a name-sorted map, and their chosen flags are
 * read back when the batch is submitted.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseUpdateStats;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.UpdateDatabaseStatisticsPageWriter;
import com.elnovio.pl.system.database.dbstatistics.UpdateStatsRunParms;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.web.PageHelper;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;

public class UpdateStatsDVHelper implements PageHelper {
  /**
   * Keyed by table name, so rows come out in alphabetical order; null until getDbTablesMap first
   * builds it.
   */
  private TreeMap<String, PickerRow> _dbTablesMap = null;
  /**
   * The one parameter object that the setters fill and submitBatch hands to the batch process.
   */
  private UpdateStatsRunParms _runParms = new UpdateStatsRunParms();
  private boolean _incremental;

  public UpdateStatsDVHelper() {
    // Placeholder text that stays as the description until the user replaces it.
    _runParms.setDescription("Enter company name, purpose, and other identifying information");
  }

  /**
   * Loads every recorded run into an array, newest start time first.
   */
  public DatabaseUpdateStats[] getAvailDatabaseUpdateStats() {
    Query<DatabaseUpdateStats> query = new QueryImpl<DatabaseUpdateStats>(DatabaseUpdateStats.TYPE.get());
    IQueryBeanResult<DatabaseUpdateStats> processor = query.getProcessor();
    processor.orderByDescending(DatabaseUpdateStats.STARTTIME_PROP.get());
    return (DatabaseUpdateStats[]) IteratorUtils.toArray(processor.iterator(), DatabaseUpdateStats.class);
  }

  /**
   * The page writer produces a zip for the run and it is sent to the client. The finally block
   * removes the generated files whether the copy succeeds or fails, and an IOException is rethrown
   * unchecked.
   */
  public void downloadDatabaseUpdateStats(DatabaseUpdateStats databaseUpdateStats) {
    UpdateDatabaseStatisticsPageWriter updateDatabaseStatisticsPageWriter = new UpdateDatabaseStatisticsPageWriter();
    File zipFile = updateDatabaseStatisticsPageWriter.downloadUpdateDatabaseStatistics(databaseUpdateStats.getId().getValue());
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      updateDatabaseStatisticsPageWriter.deleteUpdateStatsFiles(databaseUpdateStats.getId().getValue());
    }
  }

  public static void downloadComparisonOfDatabaseUpdateStats(DatabaseUpdateStats[] updateStats) {
    DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
    int[] ids = new int[updateStats.length];
    for (int i = 0; i < updateStats.length; i++) {
      ids[i] = updateStats[i].getId().getValue();
    }
  }

  public void deleteDatabaseUpdateStats(DatabaseUpdateStats databaseUpdateStats) {
    DBStatisticsSupport dBStatisticsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    dBStatisticsSupport.deleteUpdateDatabaseStatistics(databaseUpdateStats.getId());
  }

  /**
   * Get all available DB tables that match searchBy.
   * @param searchBy If null then return all tables; else, return the
   * tables whose display name contains it, ignoring case.
   */
  public PickerRow[] getAllDBTables(final String searchBy) {
    // Filters a copy so the cached map keeps all its rows.
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    if (searchBy == null) {
      return values.toArray(new PickerRow[values.size()]);
    }
    CollectionUtils.filter(values, new Predicate() {
      public boolean evaluate(Object object) {
        // Case-insensitive substring match, so a search of "ACC" keeps a row whose display name
        // contains "acc".
        return ((PickerRow) object).getDisplayName().toLowerCase().contains(searchBy.toLowerCase());
      }
    });
    return values.toArray(new PickerRow[values.size()]);
  }

  public PickerRow[] getDBTables() {
    // Copied again so that removing unchosen rows leaves the cached map untouched.
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, new Predicate() {
      public boolean evaluate(Object object) {
        return ((PickerRow) object).isChosen();
      }
    });
    return values.toArray(new PickerRow[values.size()]);
  }

  /**
   * Empties the run parameters' own set and refills it with the display names of the chosen rows,
   * so tables that were deselected since the last call drop out. It returns that same set.
   */
  public Set<String> getTablesToAnalyze() {
    Set<String> tablesToAnalyze = _runParms.getTablesToAnalyze();
    tablesToAnalyze.clear();
    PickerRow[] dbTables = getDBTables();
    for (PickerRow dbTable : dbTables) {
      if (dbTable.isChosen()) {
        tablesToAnalyze.add(dbTable.getDisplayName());
      }
    }
    return tablesToAnalyze;
  }

  /**
   * Built on first use only, with every row unchosen; later calls reuse the same rows, so user
   * selections persist for this helper's lifetime.
   */
  public TreeMap<String, PickerRow> getDbTablesMap() {
    if (_dbTablesMap == null) {
      _dbTablesMap = new TreeMap<String, PickerRow>();
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      for (DBTable dbTable : dbTables) {
        _dbTablesMap.put(dbTable.getName(), new PickerRow(dbTable, false));
      }
    }
    return _dbTablesMap;
  }

  /**
   * Chooses the batch type the same way submitBatch does, so this reports on the process that a
   * submit would start.
   */
  public boolean isBatchRunning() {
    BatchProcessType procType = _runParms.isIncremental() ?
            BatchProcessType.TC_INCREMENTALDBSTATS.get() :
            BatchProcessType.TC_DBSTATS.get();

    ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(procType);
    return status.getRunning();
  }

  public int submitBatch() {
    try {
      BatchProcessType procType = _runParms.isIncremental() ?
              BatchProcessType.TC_INCREMENTALDBSTATS.get() :
              BatchProcessType.TC_DBSTATS.get();

      // Refreshes the chosen tables just before starting, so the batch sees the current
      // selections.
      _runParms.setTablesToAnalyze(getTablesToAnalyze());
      ProcessID processID = PLDependencies.getBatchProcessManager().startBatchProcess(procType, new Object[]{_runParms});

      return processID.getPid();
    } catch (AlreadyRunningException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Error_UpdateStatsDVHelper.localize());
    }
  }

  public String getDescription() {
    return _runParms.getDescription();
  }

  public void setDescription(String description) {
    _runParms.setDescription(description);
  }

  public boolean getIncremental() {
    return _runParms.isIncremental();
  }

  public void setIncremental(boolean incremental) {
    _runParms.setIncremental(incremental);
  }

  public boolean isAnalyzeAllTables() {
    return _runParms.isAnalyzeAllTables();
  }

  public void setAnalyzeAllTables(boolean analyzeAllTables) {
    _runParms.setAnalyzeAllTables(analyzeAllTables);
  }
}
