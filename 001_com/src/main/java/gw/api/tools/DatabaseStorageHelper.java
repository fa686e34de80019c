/*
 * Holds the user's options for a database storage report and passes this helper to
 * DatabaseParametersSupport, which reads the options back from it: analysis level, compression
 * level and sampling percentage, the estimate flag, and which tables to use. The support object is
 * looked up once in the constructor. The static method and the dbSupports* checks look it up again
 * on each call. Table picker rows for application, staging and typelist tables are built lazily
 * into one name-sorted map. The search and choice filters work on copies of the map's values, so
 * the map itself is never shrunk.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.DatabaseParameterSet;
import gw.api.web.AbstractPageHelperImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Aids the user in managing database storage information
 */
public class DatabaseStorageHelper extends AbstractPageHelperImpl {
  Map _dbStorageValuesBySet = new HashMap();
  DatabaseParametersSupport _databaseParametersSupport;
  private TreeMap<String, PickerRow> _dbTablesMap = null;
  private Set<String> _tablesToAnalyze = new TreeSet<String>();
  private boolean _analyzeAllTables = true;
  /**
   * Defaults to LIMITED, the first of the three levels that getAvailableAnalysisLevels offers.
   */
  private String _analysisLevel = "LIMITED";
  /**
   * Null until setCompressionLevel is called. The allowed values come from the support object.
   */
  private String _compressionLevel;
  /**
   * Defaults to 1. The setter stores whatever int it is given.
   */
  private int _compressionSamplingPercentage = 1;
  private boolean _estimateCompression = false;

  public DatabaseStorageHelper() {
    _databaseParametersSupport = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();
  }

  public static boolean dbSupportsStorageInfo() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsDatabaseStorageInfo();
  }

  public boolean dbSupportsSpecifyingTablesAndModeForIndexPhysicalStats() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsSpecifyingTablesAndModeForIndexPhysicalStats();
  }

  public boolean dbSupportsEstimatingCompressionSettings() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsEstimatingCompressionSettings();
  }

  public boolean dbSupportsSpecifyingCompressionSamplingPercentage() {

    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsSpecifyingCompressionSamplingPercentage();
  }

  /**
   * Returns a DatabaseParameterSet for each type of table-related database storage data
   * that can be retrieved from the current database.
   */
  public DatabaseParameterSet[] getDatabaseStorageSets() {
    return _databaseParametersSupport.getDatabaseStorageSets(this);
  }

  public void download() {
    // When the database cannot give storage information, the download quietly does nothing: no
    // file is sent and no error is raised.
    if (!_databaseParametersSupport.supportsDatabaseStorageInfo()) {
      return;
    }
    try {
      // The support object builds the zip from this helper's settings. The finally block asks it
      // to delete its files whether or not the copy to the client succeeded.
      File zipFile = _databaseParametersSupport.downloadDatabaseStorageInfo(this);
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      _databaseParametersSupport.deleteDatabaseStorageInfo();
    }
  }

  public String getAnalysisLevel() {
    return _analysisLevel;
  }

  public int getCompressionSamplingPercentage() {
    return _compressionSamplingPercentage;
  }

  public String[] getAvailableAnalysisLevels() {
    return new String[] {"LIMITED", "SAMPLED", "DETAILED"};
  }

  public void setAnalysisLevel(String analysisLevel) {
    _analysisLevel = analysisLevel;
  }

  public boolean isAnalyzeAllTables() {
    return _analyzeAllTables;
  }

  public void setAnalyzeAllTables(boolean analyzeAllTables) {
    _analyzeAllTables = analyzeAllTables;
  }

  public String getCompressionLevel() {
    return _compressionLevel;
  }

  public String[] getAvailableCompressionLevels() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().getAvailableCompressionLevels(this);
  }

  public void setCompressionLevel(String compressionLevel) {
    _compressionLevel = compressionLevel;
  }

  public void setCompressionSamplingPercentage(int compressionSamplingPercentage) {
    _compressionSamplingPercentage = compressionSamplingPercentage;
  }

  public boolean isEstimateCompression() {
    return _estimateCompression;
  }

  public void setEstimateCompression(boolean estimateCompression) {
    _estimateCompression = estimateCompression;
  }

  public PickerRow[] getAllDBTables(final String searchBy) {
    // Copies the values into a new list, because CollectionUtils.filter removes non-matching items
    // in place and must not touch the cached map.
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    if (searchBy == null) {
      return values.toArray(new PickerRow[values.size()]);
    } else {
      CollectionUtils.filter(values, new Predicate() {
        @Override
        public boolean evaluate(Object object) {
          // The match is a case-insensitive substring test, done by lowercasing both sides. For
          // example, "Bc" matches a display name "ABCD". An empty search string matches every row.
          return ((PickerRow) object).getDisplayName().toLowerCase().contains(searchBy.toLowerCase());
        }
      });
      return values.toArray(new PickerRow[values.size()]);
    }
  }

  public PickerRow[] getDBTables(final boolean getAllTables) {
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        // With getAllTables true, every row passes. With false, only rows marked chosen remain.
        return ((PickerRow) object).isChosen() || getAllTables;
      }
    });
    return values.toArray(new PickerRow[values.size()]);
  }

  public Set<String> getTablesToAnalyze(boolean getAllTables) {
    // The same TreeSet field is cleared and refilled on each call and then returned. A caller that
    // keeps the set will see it change on the next call. Names come out in sorted order.
    _tablesToAnalyze.clear();
    PickerRow[] dbTables = getDBTables(getAllTables);
    for (PickerRow dbTable : dbTables) {
      if (dbTable.isChosen() || getAllTables) {
        _tablesToAnalyze.add(dbTable.getDisplayName());
      }
    }
    return _tablesToAnalyze;
  }

  public TreeMap<String, PickerRow> getDbTablesMap() {
    // Built on the first call only. Application, staging and then typelist tables go into one map
    // keyed by name, so a later kind with the same name replaces the earlier row. Every row starts
    // unchosen.
    if (_dbTablesMap == null) {
      _dbTablesMap = new TreeMap<String, PickerRow>();
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      for (DBTable dbTable : dbTables) {
        _dbTablesMap.put(dbTable.getName(), new PickerRow(dbTable, false));
      }
      List<DBStagingTable> stagingDBTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
      for (DBStagingTable staginDBTable : stagingDBTables) {
        _dbTablesMap.put(staginDBTable.getName(), new PickerRow(staginDBTable, false));
      }
      DBTypeListTable[] typeListDBTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
      for (DBTypeListTable typeListDBTable : typeListDBTables) {
        _dbTablesMap.put(typeListDBTable.getName(), new PickerRow(typeListDBTable, false));
      }
    }
    return _dbTablesMap;
  }

}
