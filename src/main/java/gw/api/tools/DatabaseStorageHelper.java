/*
 * Backs a database storage information page: feature checks are passed through to the database
 * parameters support, and the helper holds the user's settings (analysis level, compression level,
 * estimate and report flags, all-tables flag) along with a table picker. The support object is
 * handed this helper in getDatabaseStorageSets, download and getAvailableCompressionLevels, so it
 * can read those settings from here. The picker's table map is built on first use and shared by
 * every picker query. getTablesToAnalyze refills one set on each call, and download sends a zip to
 * the client and then always asks the support to delete the storage info.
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
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DatabaseStorageHelper extends AbstractPageHelperImpl {
  /**
   * Looked up once in the constructor and reused by instance methods, while the static and
   * dbSupports checks fetch the support again on each call.
   */
  DatabaseParametersSupport _databaseParametersSupport;
  private TreeMap<String, PickerRow> _dbTablesMap = null;
  private Set<String> _tablesToAnalyze = new TreeSet<String>();
  private boolean _analyzeAllTables = true;
  /**
   * The default is the first entry of getAvailableAnalysisLevels; _compressionLevel starts as null
   * until a setter runs.
   */
  private String _analysisLevel = "LIMITED";
  private String _compressionLevel;
  private boolean _estimateCompression = false;
  private boolean _includeCompressionReport = false;

  public DatabaseStorageHelper() {
    super();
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

  public boolean dbSupportsSeparateCompressionReport() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().supportsSeparateCompressionReport();
  }

  public DatabaseParameterSet[] getDatabaseStorageSets() {
    return _databaseParametersSupport.getDatabaseStorageSets(this);
  }

  public DatabaseParameterSet[] getDatabaseStorageSetsRefreshCache() {
    return _databaseParametersSupport.getDatabaseStorageSetsRefreshCache(this);
  }

  public void download() {
    // When storage info is unsupported, nothing is written to the response and the finally cleanup
    // below is skipped too.
    if (!_databaseParametersSupport.supportsDatabaseStorageInfo()) {
      return;
    }
    try {
      File zipFile = _databaseParametersSupport.downloadDatabaseStorageInfo(this);
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      // Runs after a successful copy and also when the IOException is rethrown, so the support's
      // storage info is cleared in both cases.
      _databaseParametersSupport.deleteDatabaseStorageInfo();
    }
  }

  public String getAnalysisLevel() {
    return _analysisLevel;
  }

  public String[] getAvailableAnalysisLevels() {
    return new String[]{
    "LIMITED",
    "SAMPLED",
        "DETAILED"
    };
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

  public boolean isEstimateCompression() {
    return _estimateCompression;
  }

  public void setEstimateCompression(boolean estimateCompression) {
    _estimateCompression = estimateCompression;
  }

  public boolean isIncludeCompressionReport() {
    return _includeCompressionReport;
  }

  public void setIncludeCompressionReport(boolean includeCompressionReport) {
    _includeCompressionReport = includeCompressionReport;
  }

  /**
   * Works on a copy of the map values because CollectionUtils.filter removes non-matching items
   * from the collection in place, which would otherwise drop rows from the shared map. Chosen rows
   * go first; then, if searchBy is given, rows are kept only when the lower-cased display name
   * contains the lower-cased search text, so "Cont" keeps a row named "cc_contact". An empty
   * searchBy keeps every unchosen row, since every string contains "".
   */
  public PickerRow[] getUnselectedDBTables(final String searchBy) {
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        return !((PickerRow) object).isChosen();
      }
    });
    if (searchBy == null) {
      return values.toArray(new PickerRow[values.size()]);
    }
    CollectionUtils.filter(values, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        return ((PickerRow) object).getDisplayName().toLowerCase().contains(searchBy.toLowerCase());
      }
    });
    return values.toArray(new PickerRow[values.size()]);
  }

  /**
   * Return the rows for the Source Tables Selected Table of the Source Tables picker.
   *
   * @return the rows for the table
   */

  public PickerRow[] getDBTables(final boolean getAllTables) {
    // Copied for the same reason as in getUnselectedDBTables: filtering the map's own values view
    // would remove rows from the map.
    Collection<PickerRow> values = new ArrayList<PickerRow>(getDbTablesMap().values());
    CollectionUtils.filter(values, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        // When getAllTables is true this is true for every row, so all rows are returned whether
        // chosen or not.
        return ((PickerRow) object).isChosen() || getAllTables;
      }
    });
    return values.toArray(new PickerRow[values.size()]);
  }


  /**
   * Return a set of table names marked for analysis.
   *
   * @return set of table names for analysis
   */
  public Set<String> getTablesToAnalyze(boolean getAllTables) {
    // The same set instance is cleared and returned on every call, so a result held from an
    // earlier call changes when this runs again. The TreeSet keeps names in sorted order.
    _tablesToAnalyze.clear();
    PickerRow[] dbTables = getDBTables(getAllTables);
    for (PickerRow dbTable : dbTables) {
      // Every row returned by getDBTables already meets this test, so no row is skipped here.
      if (dbTable.isChosen() || getAllTables) {
        _tablesToAnalyze.add(dbTable.getDisplayName());
      }
    }
    return _tablesToAnalyze;
  }

  /**
   * Built on the first call only; later calls return the same map, so chosen flags set on its rows
   * persist. Source, staging and typelist tables share one map keyed by name, added in that order,
   * so a later table with the same name replaces the earlier row. The TreeMap keeps rows sorted by
   * name.
   */
  public TreeMap<String, PickerRow> getDbTablesMap() {
    if (_dbTablesMap == null) {
      _dbTablesMap = new TreeMap<String, PickerRow>();
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      for (DBTable dbTable : dbTables) {
        // Every row starts unchosen; only a user's selection on the page marks rows as chosen.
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

  /**
   * Compares only the five settings fields; the table map, the tables set and the support object
   * are ignored, so two helpers with different chosen tables can still be equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DatabaseStorageHelper that = (DatabaseStorageHelper) o;

    if (_analyzeAllTables != that._analyzeAllTables) return false;
    if (_estimateCompression != that._estimateCompression) return false;
    if (_includeCompressionReport != that._includeCompressionReport) return false;
    if (_analysisLevel != null ? !_analysisLevel.equals(that._analysisLevel) : that._analysisLevel != null)
      return false;
    if (_compressionLevel != null ? !_compressionLevel.equals(that._compressionLevel) : that._compressionLevel != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so helpers that are equal also produce the same hash.
    int result = (_analyzeAllTables ? 1 : 0);
    result = 31 * result + (_analysisLevel != null ? _analysisLevel.hashCode() : 0);
    result = 31 * result + (_compressionLevel != null ? _compressionLevel.hashCode() : 0);
    result = 31 * result + (_estimateCompression ? 1 : 0);
    result = 31 * result + (_includeCompressionReport ? 1 : 0);
    return result;
  }
}
