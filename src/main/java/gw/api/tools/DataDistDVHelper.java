/*
 * Backs a data-distribution page. It holds one DataDistRunParms that the page's option getters and
 * setters edit, tracks which database tables the user has picked, and submits the parameters as a
 * data-distribution batch process. Table choices live in lazily built PickerRow objects, and
 * getTablesToAnalyze copies the chosen names into the run parameters just before submitBatch
 * starts the batch. Stored distributions can be listed, deleted, or downloaded as zip files:
 * singly, combined, or as a comparison. Batch status is polled at most about once a second and
 * cached between polls.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import entity.DatabaseDataDist;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.web.PageHelper;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

import typekey.BatchProcessType;

public class DataDistDVHelper implements PageHelper {

  /**
   * Sorted by table name and null until getDbTablesMap first builds it. After that the same
   * PickerRow objects, with their chosen flags, persist for the life of this helper.
   */
  private TreeMap<String, PickerRow> _dbTablesMap = null;

  private DataDistRunParms _runParms;
  /**
   * Time in milliseconds of the last batch-status poll. It starts at 0, so the first
   * isBatchRunning call with a real clock always polls.
   */
  private long _past;
  /**
   * Cached result of the last poll, or true right after submitBatch.
   */
  private boolean _isBatchRunning = false;

  /**
   * Each helper starts with fresh run parameters whose description is the localized default text.
   * The page can overwrite it through setDescription.
   */
  public DataDistDVHelper() {
    _runParms = new DataDistRunParms();
    _runParms.setDescription(DisplayKey.get("Web.InternalTools.InfoPages.DataDistribution.RunDescription"));
  }

  /**
   * Distributions are read newest start time first, and the filter keeps that order. A record
   * whose start time equals its end time is left out.
   */
  public DatabaseDataDist[] getAvailDataDists() {
    // Return only distributions whose start and end times differ
    Collection<DatabaseDataDist> ddd = new ArrayList<DatabaseDataDist>();
    Query query = new QueryImpl<DatabaseDataDist>(DatabaseDataDist.TYPE.get());
    IQueryBeanResult processor = query.getProcessor();
    processor.orderByDescending(DatabaseDataDist.STARTTIME_PROP.get());
    DatabaseDataDist[] dds = (DatabaseDataDist[]) IteratorUtils.toArray(processor.iterator(), DatabaseDataDist.class);
    for (DatabaseDataDist dd : dds) {
      if (!dd.getStartTime().equals(dd.getEndTime())) {
        ddd.add(dd);
      }
    }
    return ddd.toArray(new DatabaseDataDist[ddd.size()]);
  }

  /**
   * Generates the zip for one distribution by id and streams it to the client as a zip download.
   * The finally block deletes the generated files whether the copy succeeded or threw, and an
   * IOException is rethrown unchecked.
   */
  public void downloadDataDistribution(DatabaseDataDist databaseDataDist) {
    DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
    File zipFile = dataDistributionSupport.downloadDataDist(databaseDataDist.getID().getValue());
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      dataDistributionSupport.deleteDataDistFiles(databaseDataDist.getID().getValue());
    }
  }

  /**
   * Needs at least two distributions; with fewer, a user-visible error is thrown before any file
   * is built. Ids are passed in array order, and cleanup afterwards is keyed by the first id only.
   */
  public static void downloadCombinedDataDistribution(DatabaseDataDist[] dists) {
    DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();

    if (dists.length < 2) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.InternalTools.InfoPages.DataDistribution.CombiningRequiresTwoOrMore"));
    }

    long[] ids = new long[dists.length];
    for (int i = 0; i < dists.length; i++) {
      ids[i] = dists[i].getID().getValue();
    }

    File zipFile = dataDistributionSupport.downloadCombinedDataDist(ids);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      dataDistributionSupport.deleteDataDistFiles(ids[0]);
    }
  }

  /**
   * Same shape as the combined download, but it asks for a comparison file. It also rejects fewer
   * than two distributions before doing any work.
   */
  public static void downloadComparisonOfDataDistributions(DatabaseDataDist[] dists) {
    DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();

    if (dists.length < 2) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.InternalTools.InfoPages.DataDistribution.ComparisonRequiresTwoOrMore"));
    }

    long[] ids = new long[dists.length];
    for (int i = 0; i < dists.length; i++) {
      ids[i] = dists[i].getID().getValue();
    }

    File zipFile = dataDistributionSupport.downloadComparisonOfDataDistributions(ids);
    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      dataDistributionSupport.deleteDataDistFiles(ids[0]);
    }
  }

  public void deleteDataDistribution(DatabaseDataDist databaseDataDist) {
    DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
    dataDistributionSupport.deleteDataDist(databaseDataDist.getID());
  }

  /**
   * Starts from every table row and keeps the unchosen ones. When searchBy is not null, it then
   * keeps only names containing searchBy, ignoring case; for example, "Acc" keeps "cc_account". An
   * empty searchBy keeps every unchosen row, and results stay in the TreeMap's table-name order.
   */
  public PickerRow[] getUnselectedDBTables(final String searchBy) {
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, object -> {
      PickerRow pickerRow = (PickerRow) object;
      return !pickerRow.isChosen();
    });

    if (searchBy == null) {
      return values.toArray(new PickerRow[values.size()]);
    }

    CollectionUtils.filter(values, object -> {
      PickerRow pickerRow = (PickerRow) object;
      return pickerRow.getDisplayName().toLowerCase().contains(searchBy.toLowerCase());
    });

    return values.toArray(new PickerRow[values.size()]);
  }

  /**
   * Returns the rows the user has chosen, in table-name order.
   */
  public PickerRow[] getDBTables() {
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, object -> {
      PickerRow pickerRow = (PickerRow) object;
      return pickerRow.isChosen();
    });

    return values.toArray(new PickerRow[values.size()]);

  }

  /**
   * Clears the set returned by the run parameters and refills it with the display names of chosen
   * rows, so tables deselected since the last call drop out.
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
   * Built on first call from the data model's table list, with each row initially unchosen. Later
   * calls return the same map without rereading the model. Keys sort in String natural order, so
   * uppercase names come before lowercase ones.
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
   * Polls the batch manager only when more than 1000 ms have passed since the last poll; otherwise
   * it returns the cached flag. For example, after a poll at 5000, calls at 5600 and 6000 return
   * the cache, while a call at 6001 polls again. A null status counts as not running.
   */
  public boolean isBatchRunning() {
    long now = DateTimeUtil.getNow().getTime();
    if (now - _past > 1000) {
      _past = now;
      ProcessStatus processStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(BatchProcessType.TC_DATADISTRIBUTION);
      _isBatchRunning = processStatus != null && processStatus.isStartingOrExecuting();
    }
    return _isBatchRunning;
  }

  /**
   * Copies the chosen tables into the run parameters, starts the batch with them as its only
   * argument and returns the process id. The flag is set to true at once, so the page shows the
   * batch as running until a later poll replaces it. If a run is already active, an error is shown
   * to the user instead.
   */
  public long submitBatch() {
    try {
      _runParms.setTablesToAnalyze(getTablesToAnalyze());
      ProcessID processID = PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DATADISTRIBUTION, new Serializable[]{_runParms});
      _isBatchRunning = true;
      return processID.getPid();
    } catch (AlreadyRunningException e) {
      throw new UserDisplayableException(DisplayKey.get("Java.Error.DataDistDVHelper"));
    }
  }

  /**
   * Every getter and setter from here on reads or writes the shared run parameters directly, so
   * the values set on the page are what submitBatch sends.
   */
  public String getDescription() {
    return _runParms.getDescription();
  }

  public void setDescription(String description) {
    _runParms.setDescription(description);
  }

  public boolean isCollectArrayDistributions() {
    return _runParms.isCollectArrayDistributions();
  }

  public void setCollectArrayDistributions(boolean collectArrayDistributions) {
    _runParms.setCollectArrayDistributions(collectArrayDistributions);
  }

  public boolean isCollectBlobColumnDistributions() {
    return _runParms.isCollectBlobColumnDistributions();
  }

  public void setCollectBlobColumnDistributions(boolean collectBlobColumnDistributions) {
    _runParms.setCollectBlobColumnDistributions(collectBlobColumnDistributions);
  }

  public boolean isCollectClobColumnDistributions() {
    return _runParms.isCollectClobColumnDistributions();
  }

  public void setCollectClobColumnDistributions(boolean collectClobColumnDistributions) {
    _runParms.setCollectClobColumnDistributions(collectClobColumnDistributions);
  }

  public boolean isCollectForeignKeyDistributions() {
    return _runParms.isCollectForeignKeyDistributions();
  }

  public void setCollectForeignKeyDistributions(boolean collectForeignKeyDistributions) {
    _runParms.setCollectForeignKeyDistributions(collectForeignKeyDistributions);
  }

  public boolean isCollectTypeKeyDistributions() {
    return _runParms.isCollectTypeKeyDistributions();
  }

  public void setCollectTypeKeyDistributions(boolean collectTypeKeyDistributions) {
    _runParms.setCollectTypeKeyDistributions(collectTypeKeyDistributions);
  }

  public boolean isCollectAssignableForeignKeyDistributions() {
    return _runParms.isCollectAssignableForeignKeyDistributions();
  }

  public void setCollectAssignableForeignKeyDistributions(boolean collectAssignableForeignKeyDistributions) {
    _runParms.setCollectAssignableForeignKeyDistributions(collectAssignableForeignKeyDistributions);
  }

  public boolean isCollectBeanVersionDistributions() {
    return _runParms.isCollectBeanVersionDistributions();
  }

  public void setCollectBeanVersionDistributions(boolean collectBeanVersionDistributions) {
    _runParms.setCollectBeanVersionDistributions(collectBeanVersionDistributions);
  }

  public boolean isCollectAdHocDistributions() {
    return _runParms.isCollectAdHocDistributions();
  }

  public void setCollectAdHocDistributions(boolean collectAdHocDistributions) {
    _runParms.setCollectAdHocDistributions(collectAdHocDistributions);
  }

  public boolean isCollectStagingTableDistributions() {
    return _runParms.isCollectStagingTableDistributions();
  }

  public void setCollectStagingTableDistributions(boolean collectStagingTableDistributions) {
    _runParms.setCollectStagingTableDistributions(collectStagingTableDistributions);
  }

  public boolean isCollectTypeListTableDistribution() {
    return _runParms.isCollectTypeListTableDistribution();
  }

  public void setCollectTypeListTableDistribution(boolean collectTypeListTableDistribution) {
    _runParms.setCollectTypeListTableDistribution(collectTypeListTableDistribution);
  }

  public boolean isCollectMinAndMaxDates() {
    return _runParms.isCollectMinAndMaxDates();
  }

  public void setCollectMinAndMaxDates(boolean collectMinAndMaxDates) {
    _runParms.setCollectMinAndMaxDates(collectMinAndMaxDates);
  }

  public boolean isAnalyzeAllTables() {
    return _runParms.isAnalyzeAllTables();
  }

  public void setAnalyzeAllTables(boolean analyzeAllTables) {
    _runParms.setAnalyzeAllTables(analyzeAllTables);
  }

  public boolean isCollectAssignableDistributionsByDate() {
    return _runParms.isCollectAssignableDistributionsByDate();
  }

  public boolean isCollectAppSpecificDistributions() {
    return _runParms.isCollectAppSpecificDistributions();
  }

  public void setCollectAppSpecificDistributions(boolean collectAppSpecificDistributions){
    _runParms.setCollectAppSpecificDistributions(collectAppSpecificDistributions);
  }

  public void setCollectAssignableDistributionsByDate(boolean collectAssignableDistributionsByDate) {
    _runParms.setCollectAssignableDistributionsByDate(collectAssignableDistributionsByDate);
  }

  public boolean isCollectBooleanDistributions() {
    return _runParms.isCollectBooleanDistributions();
  }

  public void setCollectBooleanDistributions(boolean collectBooleanDistributions) {
    _runParms.setCollectBooleanDistributions(collectBooleanDistributions);
  }

  public void setCollectValueGroupDistributions(boolean collectValueGroupDistributions) {
    _runParms.setCollectValueGroupDistributions(collectValueGroupDistributions);
  }

  public void setCollectDateBinnedDistributions(boolean collectDateBinnedDistributions) {
    _runParms.setCollectDateBinnedDistributions(collectDateBinnedDistributions);
  }

  public boolean isCollectValueGroupDistributions() {
    return _runParms.isCollectValueGroupDistributions();
  }

  public boolean isCollectDateBinnedDistributions() {
    return _runParms.isCollectDateBinnedDistributions();
  }

  public boolean isCollectNullableColumnDistributions() {
    return _runParms.isCollectNullableColumnDistributions();
  }

  public void setCollectNullableColumnDistributions(boolean collectNullableColumnDistributions) {
    _runParms.setCollectNullableColumnDistributions(collectNullableColumnDistributions);
  }

  public boolean isCollectDateAnalysisDistributions() {
    return _runParms.isCollectDateAnalysisDistributions();
  }

  public void setCollectDateAnalysisDistributions(boolean collectDateAnalysisDistributions) {
    _runParms.setCollectDateAnalysisDistributions(collectDateAnalysisDistributions);
  }

  /**
   * Reads and writes the same value-group flag as isCollectValueGroupDistributions and
   * setCollectValueGroupDistributions, so changing either pair changes both.
   */
  public boolean isCollectGenericGroupDistributions() {
    return _runParms.isCollectValueGroupDistributions();
  }

  public void setCollectGenericGroupDistributions(boolean collectGenericGroupDistributions) {
    _runParms.setCollectValueGroupDistributions(collectGenericGroupDistributions);
  }

  /**
   * Boxed, so the page may pass null through to the run parameters.
   */
  public Integer getNumThreads() {
    return _runParms.getNumThreads();
  }

  public void setNumThreads(Integer numThreads) {
    _runParms.setNumThreads(numThreads);
  }

}
