package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.web.PageHelper;
import gw.api.webservice.maintenanceTools.ProcessIDStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;

/**
 * Helper for data distribution.
 */
public class DataDistDVHelper implements PageHelper {

    //map of database tables to choose from in the UI
    private TreeMap<String, PickerRow> _dbTablesMap = null;

    //holder for run and view parameters
    private DataDistRunParms _runParms;

    // ProcessID reference
    private ProcessID _processID;

    // Determine if the batch process is currently executing
    private boolean _isRunning = false;


    /**
     * Constructor
     */
    public DataDistDVHelper() {
        // The constructor fills the description with a prompt for the user. Until the UI replaces
        // it, this text is what a submitted run carries.
        _runParms = new DataDistRunParms();
        _runParms.setDescription("Enter company name, purpose, and other identifying information");
    }

    /**
     * @return the currently available data distributions in the application.
     */
    public DatabaseDataDist[] getAvailDataDists() {
        // Results are collected into a list first because some rows are dropped below, so the
        // final array size is not known up front.
        Collection<DatabaseDataDist> ddd = new ArrayList<DatabaseDataDist>();                                     
        Query<DatabaseDataDist> query = new QueryImpl<DatabaseDataDist>(DatabaseDataDist.TYPE.get());   

        IQueryBeanResult<DatabaseDataDist> processor = query.getProcessor();                            
        // Newest runs come first. The filter below keeps this order.
        processor.orderByDescending(DatabaseDataDist.STARTTIME_PROP.get());                              

        DatabaseDataDist[] dds = (DatabaseDataDist[]) IteratorUtils.toArray(processor.iterator(), DatabaseDataDist.class);  
        for (DatabaseDataDist dd : dds) {                                                               
          // A run whose start time equals its end time is left out. Every other run is returned.
          // Both times must be set, or the equals call fails.
          if (!dd.getStartTime().equals(dd.getEndTime())) {                                             
            ddd.add(dd);
          }
        }
        return ddd.toArray(new DatabaseDataDist[ddd.size()]);
    }

    /**
     * Gets the given data distribution zip file to be downloaded to the client through the HTTP response.
     * @param databaseDataDist the data distribution to download.
     */
    public void downloadDataDistribution(DatabaseDataDist databaseDataDist) {
        DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
        // The zip file is produced for this distribution's id, and the files under that id are
        // removed once the copy ends.
        File zipFile = dataDistributionSupport.downloadDataDist(databaseDataDist.getId().getValue());

          // The finally block deletes the generated files whether or not the copy to the client
          // succeeded. A failed download therefore cannot be retried from the same file.
          try {
            WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
          } catch (IOException e) {
            // The IOException is wrapped unchecked so the page action does not have to declare it.
            throw new RuntimeException("Download of file failed", e);
          }
          finally {
            dataDistributionSupport.deleteDataDistFiles(databaseDataDist.getId().getValue());
          }
    }

    /**
     * Gets the combined version of the given array of data distributions to be downloaded to the client through the HTTP response.
     * @param dists the data distributions to download in a combined file.
     */
    public static void downloadCombinedDataDistribution(DatabaseDataDist[] dists) {
      DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();

      // The size check comes before any ids are read. One or zero distributions end in a
      // user-facing message instead of a combine call.
      if (dists.length < 2) {
        throw new UserDisplayableException(PLDisplayKeys.Java_InternalTools_InfoPages_DataDistribution_CombiningRequiresTwoOrMore);
      }

      // The ids keep the order of the given array. The first one also decides the cleanup below.
      int[] ids = new int[dists.length];
      for (int i = 0; i < dists.length; i++) {
        ids[i] = dists[i].getId().getValue();
      }

      File zipFile = dataDistributionSupport.downloadCombinedDataDist(ids);
      try {
        WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
      } catch (IOException e) {
        throw new RuntimeException("Download of file failed", e);
      }
      finally {
        // Cleanup is keyed by the first id of the array passed to the combine call. Changing the
        // order of ids changes which files are removed.
        dataDistributionSupport.deleteDataDistFiles(ids[0]);
      }
    }

    /**
     * Gets a comparison of the given data distributions to be downloaded to the client through the HTTP response.
     * @param dists the data distributions to compare.
     */
    public static void downloadComparisonOfDataDistributions(DatabaseDataDist[] dists) {
      DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();

      // A comparison needs at least two distributions, the same rule as combining but with its own
      // message.
      if (dists.length < 2) {
        throw new UserDisplayableException(PLDisplayKeys.Java_InternalTools_InfoPages_DataDistribution_ComparisonRequiresTwoOrMore);
      }

      int[] ids = new int[dists.length];
      for (int i = 0; i < dists.length; i++) {
        ids[i] = dists[i].getId().getValue();
      }

      File zipFile = dataDistributionSupport.downloadComparisonOfDataDistributions(ids);
      try {
        WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
      }
      catch (IOException e) {
        throw new RuntimeException("Download of file failed", e);
      }
      finally {
        // As with combining, the generated files are removed under the first id, even when the
        // copy throws.
        dataDistributionSupport.deleteDataDistFiles(ids[0]);
      }
    }

    /**
     * Deletes the given data distribution from the backend.
     * @param databaseDataDist the data distribution to delete.
     */
    public void deleteDataDistribution(DatabaseDataDist databaseDataDist) {
        DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
        dataDistributionSupport.deleteDataDist(databaseDataDist.getId());
    }

    /**
     * @param searchBy the criteria by which to search.
     * @return the list of all db tables that could be analyzed.
     */
    public PickerRow[] getAllDBTables(final String searchBy) {
        // The filter below removes elements in place, so it works on a copy. The cached map keeps
        // every row.
        Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());

        // A null search returns every table. An empty string also matches every row, because
        // contains on an empty string is true.
        if (searchBy == null) {
            return values.toArray(new PickerRow[values.size()]);
        }

        CollectionUtils.filter(values, new Predicate() {
            public boolean evaluate(Object o) {
                // The match is a case-insensitive substring test on the display name, using the
                // default locale. For example "claim" matches a row shown as "CC_CLAIM".
                return ((PickerRow) o).getDisplayName().toLowerCase().contains(searchBy.toLowerCase());
            }
        });

        return values.toArray(new PickerRow[values.size()]);
    }

    /**
     * @return the db tables currently chosen for analysis.
     */
    public PickerRow[] getDBTables(){
    	
        // The rows come back sorted by table name because the map is a TreeMap. Only rows marked
        // chosen are kept.
        Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());

        CollectionUtils.filter(values, new Predicate() {
            public boolean evaluate(Object o) {
          	  return ((PickerRow) o).isChosen();
          	}
        });	
        
        
        return values.toArray(new PickerRow[values.size()]);
    	
    }
    
    /**
     * Updates the run parameters with the user-selected tables.
     *
     * @return the user-selected tables to analyze.
     */
    public Set<String> getTablesToAnalyze() {
        // This is the set held by the run parameters. Clearing and refilling it changes _runParms
        // directly, even before submitBatch runs.
        Set<String> tablesToAnalyze = _runParms.getTablesToAnalyze();
        tablesToAnalyze.clear();
        PickerRow[] dbTables = getDBTables();

        for (PickerRow dbTable : dbTables) {
            if (dbTable.isChosen()) {
                // Display names are stored, not the map keys, so the batch receives whatever
                // PickerRow reports as its name.
                tablesToAnalyze.add(dbTable.getDisplayName());
            }
        }

        return tablesToAnalyze;
    }

    /**
     * @return the table map for displaying a table in the UI consisting of
     *         rows of (table name, analyze).
     */
    public TreeMap<String, PickerRow> getDbTablesMap() {
        // The table list is loaded once per helper and then reused. Choices made in the UI survive
        // across requests only because the same rows are kept here.
        if (_dbTablesMap == null) {
            _dbTablesMap = new TreeMap<String, PickerRow>();
            DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
            for (DBTable dbTable : dbTables) {
                // Every table starts unchosen, so nothing is analyzed by table until the user
                // picks rows.
                _dbTablesMap.put(dbTable.getName(), new PickerRow(dbTable, false));
            }
        }
        return _dbTablesMap;
    }

    /**
     * @return true if the batch process is running, otherwise false
     */
    public boolean isBatchRunning() {
      // The batch manager is asked for status only while this helper believes a run is active.
      // Once the flag drops to false it stays false until the next submit.
      if (_isRunning) {
        ProcessIDStatus pis = PLDependencies.getBatchProcessManager().batchProcessStatus(_processID);
        if (pis != null) {
          _isRunning = pis.getRunning();
        } else {
          // A missing status counts as finished, so the UI stops treating the run as active.
          _isRunning = false;
        }
      }
      return _isRunning;
    }

    /**
     * Submits the batch for processing, calculating the parameters specified in the UI.
     * Returns the process id, which can be used to view the logs.
     *
     * @return the process id for the submitted data distribution.
     */
    public int submitBatch() {
        try {
          // The chosen tables are copied into the run parameters just before the start, so the
          // batch sees the selection as it is at submit time.
          _runParms.setTablesToAnalyze(getTablesToAnalyze());
          _processID = PLDependencies.getBatchProcessManager().
                  startBatchProcess(BatchProcessType.TC_DATADISTRIBUTION.get(), new Object[]{_runParms});
          // The flag is set only after the start call returns. If an AlreadyRunningException is
          // thrown, _processID and _isRunning keep their previous values.
          _isRunning = true;
          return _processID.getPid();
        } catch (AlreadyRunningException e) {
            // A run already in progress becomes a message for the user instead of an internal
            // error.
            throw new UserDisplayableException(PLDisplayKeys.Java_Error_DataDistDVHelper.localize());
        }
    }

    /**
     * @return the description of the batch being run.
     */
    public String getDescription() {
        return _runParms.getDescription();
    }

    /**
     * Sets the description of the batch being run.
     *
     * @param description the description of the batch being run.
     */
    public void setDescription(String description) {
        _runParms.setDescription(description);
    }

    /**
     * @return if the job collects array distributions.
     */
    public boolean isCollectArrayDistributions() {
        return _runParms.isCollectArrayDistributions();
    }

    /**
     * Sets if the job collects array distributions.
     *
     * @param collectArrayDistributions if the job collects array distributions.
     */
    public void setCollectArrayDistributions(boolean collectArrayDistributions) {
        _runParms.setCollectArrayDistributions(collectArrayDistributions);
    }

    /**
     * @return if the job collects blob column distributions.
     */
    public boolean isCollectBlobColumnDistributions() {
        return _runParms.isCollectBlobColumnDistributions();
    }

    /**
     * Sets if the job collects blob column distributions.
     *
     * @param collectBlobColumnDistributions the job collects blob column distributions.
     */
    public void setCollectBlobColumnDistributions(boolean collectBlobColumnDistributions) {
        _runParms.setCollectBlobColumnDistributions(collectBlobColumnDistributions);
    }

    /**
     * @return if the job collects clob column distributions.
     */
    public boolean isCollectClobColumnDistributions() {
        return _runParms.isCollectClobColumnDistributions();
    }

    /**
     * Sets if the job collects clob column distributions.
     *
     * @param collectClobColumnDistributions if the job collects clob column distributions.
     */
    public void setCollectClobColumnDistributions(boolean collectClobColumnDistributions) {
        _runParms.setCollectClobColumnDistributions(collectClobColumnDistributions);
    }

    /**
     * @return if the job collects fk column distributions.
     */
    public boolean isCollectForeignKeyDistributions() {
        return _runParms.isCollectForeignKeyDistributions();
    }

    /**
     * Sets if the job collects fk column distributions.
     *
     * @param collectForeignKeyDistributions if the job collects fk column distributions.
     */
    public void setCollectForeignKeyDistributions(boolean collectForeignKeyDistributions) {
        _runParms.setCollectForeignKeyDistributions(collectForeignKeyDistributions);
    }

    /**
     * @return if the job collects typekey column distributions.
     */
    public boolean isCollectTypeKeyDistributions() {
        return _runParms.isCollectTypeKeyDistributions();
    }

    /**
     * Sets if the job collects typekey column distributions.
     *
     * @param collectTypeKeyDistributions if the job collects typekey column distributions.
     */
    public void setCollectTypeKeyDistributions(boolean collectTypeKeyDistributions) {
        _runParms.setCollectTypeKeyDistributions(collectTypeKeyDistributions);
    }

    /**
     * @return if the job collects assignable fk column distributions.
     */
    public boolean isCollectAssignableForeignKeyDistributions() {
        return _runParms.isCollectAssignableForeignKeyDistributions();
    }

    /**
     * Sets if the job collects assignable fk column distributions.
     *
     * @param collectAssignableForeignKeyDistributions if the job collects assignable fk column distributions.
     */
    public void setCollectAssignableForeignKeyDistributions(boolean collectAssignableForeignKeyDistributions) {
        _runParms.setCollectAssignableForeignKeyDistributions(collectAssignableForeignKeyDistributions);
    }

    /**
     * @return if the job collects bean version distributions.
     */
    public boolean isCollectBeanVersionDistributions() {
        return _runParms.isCollectBeanVersionDistributions();
    }

    /**
     * Sets if the job collects bean version distributions.
     *
     * @param collectBeanVersionDistributions if the job collects bean version distributions
     */
    public void setCollectBeanVersionDistributions(boolean collectBeanVersionDistributions) {
        _runParms.setCollectBeanVersionDistributions(collectBeanVersionDistributions);
    }

    /**
     * @return if the job collects ad hoc distributions.
     */
    public boolean isCollectAdHocDistributions() {
        return _runParms.isCollectAdHocDistributions();
    }

    /**
     * Sets if the job collects ad hoc distributions.
     *
     * @param collectAdHocDistributions if the job collects ad hoc distributions.
     */
    public void setCollectAdHocDistributions(boolean collectAdHocDistributions) {
        _runParms.setCollectAdHocDistributions(collectAdHocDistributions);
    }

    /**
     * @return if the job collects staging table distributions.
     */
    public boolean isCollectStagingTableDistributions() {
        return _runParms.isCollectStagingTableDistributions();
    }

    /**
     * Sets if the job collects staging table distributions.
     *
     * @param collectStagingTableDistributions if the job collects staging table distributions.
     */
    public void setCollectStagingTableDistributions(boolean collectStagingTableDistributions) {
        _runParms.setCollectStagingTableDistributions(collectStagingTableDistributions);
    }

    /**
     * @return if the job collects typelist table distributions.
     */
    public boolean isCollectTypeListTableDistribution() {
        return _runParms.isCollectTypeListTableDistribution();
    }

    /**
     * Sets if the job collects typelist table distributions.
     *
     * @param collectTypeListTableDistribution if the job collects typelist table distributions.
     */
    public void setCollectTypeListTableDistribution(boolean collectTypeListTableDistribution) {
        _runParms.setCollectTypeListTableDistribution(collectTypeListTableDistribution);
    }

    /**
     * @return if the job collects min and max dates.
     */
    public boolean isCollectMinAndMaxDates() {
        return _runParms.isCollectMinAndMaxDates();
    }

    /**
     * Sets if the job collects min and max dates.
     *
     * @param collectMinAndMaxDates if the job collects min and max dates.
     */
    public void setCollectMinAndMaxDates(boolean collectMinAndMaxDates) {
        _runParms.setCollectMinAndMaxDates(collectMinAndMaxDates);
    }

    /**
     * @return if the job analyzes all tables.
     */
    public boolean isAnalyzeAllTables() {
        return _runParms.isAnalyzeAllTables();
    }

    /**
     * Sets if the job should analyze all tables.
     *
     * @param analyzeAllTables if the job should analyze all tables.
     */
    public void setAnalyzeAllTables(boolean analyzeAllTables) {
        _runParms.setAnalyzeAllTables(analyzeAllTables);
    }

    /**
     * @return if the job collects assignable distributions by date.
     */
    public boolean isCollectAssignableDistributionsByDate() {
        return _runParms.isCollectAssignableDistributionsByDate();
    }

    /**
     * @return if the job collects app-specific distributions.
     */
    public boolean isCollectAppSpecificDistributions() {
        return _runParms.isCollectAppSpecificDistributions();
    }

    /**
     * Sets if the job collects app-specific distributions.
     *
     * @param collectAppSpecificDistributions if the job collects app-specific distributions.
     */
    public void setCollectAppSpecificDistributions(boolean collectAppSpecificDistributions) {
        _runParms.setCollectAppSpecificDistributions(collectAppSpecificDistributions);
    }
    /**
     * Sets if the job collects assignable distributions by date.
     *
     * @param collectAssignableDistributionsByDate if the job collects assignable distributions by date.
     */
    public void setCollectAssignableDistributionsByDate(boolean collectAssignableDistributionsByDate) {
        _runParms.setCollectAssignableDistributionsByDate(collectAssignableDistributionsByDate);
    }

    /**
     * @return if the job collects boolean column distributions
     */
    public boolean isCollectBooleanDistributions()   {
        return _runParms.isCollectBooleanDistributions();
    }

    /**
     * Sets if the job collects boolean column distributions
     *
     * @param collectBooleanDistributions if the job collects boolean column distributions
     */
    public void setCollectBooleanDistributions(boolean collectBooleanDistributions) {
        _runParms.setCollectBooleanDistributions(collectBooleanDistributions);
    }

    /**
     * Sets if the job collects value group distributions
     *
     * @param collectValueGroupDistributions if the job collects value group distributions
     */
    public void setCollectValueGroupDistributions(boolean collectValueGroupDistributions) {
        _runParms.setCollectValueGroupDistributions(collectValueGroupDistributions);
    }

    /**
     * Sets if the job collects date-binned distributions.
     *
     * @param collectDateBinnedDistributions if the job collects date-binned distributions.
     */
    public void setCollectDateBinnedDistributions(boolean collectDateBinnedDistributions) {
        _runParms.setCollectDateBinnedDistributions(collectDateBinnedDistributions);
    }

    /**
     * @return if the job collects value group distributions
     */
    public boolean isCollectValueGroupDistributions() {
        return _runParms.isCollectValueGroupDistributions();
    }

    /**
     * @return if the job collects date-binned distributions.
     */
    public boolean isCollectDateBinnedDistributions() {
        return _runParms.isCollectDateBinnedDistributions();
    }
    
    /**
     * @return if the job collects nullable column distributions.
     */
    public boolean isCollectNullableColumnDistributions() {
      return _runParms.isCollectNullableColumnDistributions();
    }

    /**
     * Sets if the job collects nullable column distributions.
     *
     * @param collectNullableColumnDistributions if the job collects nullable column distributions.
     */
    public void setCollectNullableColumnDistributions(
        boolean collectNullableColumnDistributions) {
      _runParms.setCollectNullableColumnDistributions(
          collectNullableColumnDistributions);
    }

    /**
     * The value is an Integer and may be null, which the run parameters receive unchanged.
     */
    public Integer getNumThreads() {
      return _runParms.getNumThreads();
    }

    public void setNumThreads(Integer numThreads) {
      _runParms.setNumThreads(numThreads);
    }
}
