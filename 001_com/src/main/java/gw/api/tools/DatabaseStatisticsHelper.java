/*
 * Collects database catalog statistics for the three table kinds (application, staging and
 * typelist tables) and keeps the results for a page to display or download. The constructor fills
 * three name-sorted picker maps, which the user's choices later mark. genStats asks the database's
 * catalog support for statistics, either for every table or only for the chosen names, then copies
 * per-kind table statistics and, unless statistics-only is set, out-of-date index and histogram
 * arrays into fields. The getters read those fields, so they return empty arrays or strings until
 * genStats has run. downloadStats reuses the last result, or generates one if none exists yet.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.TableStatistics;
import gw.api.web.PageHelper;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.CaseInsensitiveSet;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aids the user in Database Catalog Statistics
 */
@SuppressWarnings("unused")
public class DatabaseStatisticsHelper implements PageHelper {
  /**
   * Null until genStats runs. isStatsGenerated and downloadStats test it, and getDurationInSeconds
   * dereferences it.
   */
  DatabaseStatistics _dcs = null;
  private boolean _analyzeAllTables = true;
  private boolean _statisticsOnly = true;
  /**
   * Each of the three maps is a TreeMap keyed by table name, so its values, and the picker arrays
   * built from them, come out in natural String order of the names.
   */
  private Map<String, PickerRow> _dbTablesMap = null;
  private Map<String, PickerRow> _dbStagingTablesMap = null;
  private Map<String, PickerRow> _dbTypelistTablesMap = null;
  /**
   * These arrays start empty so that the count getters and array getters work before any
   * statistics exist. Only genStats with statistics-only off replaces them.
   */
  private IndexStatistics[] _outOfDateSourceIndices = new IndexStatistics[0];
  private IndexStatistics[] _outOfDateStagingIndices = new IndexStatistics[0];
  private IndexStatistics[] _outOfDateTypelistIndices = new IndexStatistics[0];
  private Histogram[] _outOfDateSourceHistograms = new Histogram[0];
  private Histogram[] _outOfDateStagingHistograms = new Histogram[0];
  private Histogram[] _outOfDateTypelistHistograms = new Histogram[0];
  private String _outOfDateSourceIndicesDescription = "";
  private String _outOfDateSrcHistogramsDescription = "";
  private TableStatistics[] _sourceTableStatistics = new TableStatistics[0];
  private TableStatistics[] _stagingTableStatistics = new TableStatistics[0];
  private TableStatistics[] _typeListTableStatistics = new TableStatistics[0];
  private boolean _showPreviousStatistics = false;
  /**
   * Defaults to the system clock's time when the helper is built. genStats passes it to the
   * catalog support together with the show-previous flag.
   */
  private Date _pointInTime = PLDependencies.getSystemClock().getDateTime();
  private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

  public static boolean dbSupportsStatistics() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsDatabaseCatalogStatistics();
  }

  public static boolean dbSupportsHistoricalStatistics() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsHistoricalDatabaseCatalogStatistics();
  }

  /**
   * All three maps are built here, so the picker getters and the *ToAnalyze methods never see a
   * null map.
   */
  public DatabaseStatisticsHelper() {
    buildDBTablesMap();
    buildDBStagingTablesMap();
    buildDBTypelistTablesMap();
  }

  private void buildDBTablesMap() {
    _dbTablesMap = new TreeMap<String, PickerRow>();
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    for (int i = 0, dbTablesLength = dbTables.length; i < dbTablesLength; i++) {
      DBTable dbTable = dbTables[i];
      // PickerRow is created unchosen (false), so nothing counts as chosen until a row is marked.
      // If two tables share a name, the later one replaces the earlier entry.
      _dbTablesMap.put(dbTable.getName(), new PickerRow(dbTable, false));
    }
  }

  private void buildDBStagingTablesMap() {
    _dbStagingTablesMap = new TreeMap<String, PickerRow>();
    List<DBStagingTable> stagingTables = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    for (DBStagingTable stagingTable : stagingTables) {
      _dbStagingTablesMap.put(stagingTable.getName(), new PickerRow(stagingTable, false));
    }
  }

  private void buildDBTypelistTablesMap() {
    _dbTypelistTablesMap = new TreeMap<String, PickerRow>();
    DBTypeListTable[] typeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    for (DBTypeListTable typeListTable : typeListTables) {
      _dbTypelistTablesMap.put(typeListTable.getName(), new PickerRow(typeListTable, false));
    }
  }

  /**
   * Walks the picker rows in name order and gathers the display names of the rows marked chosen. A
   * new set is built on each call, so it reflects the rows' current state. Only genStats uses it,
   * and only when analyze-all is off.
   */
  public CaseInsensitiveSet<String> getTablesToAnalyze() {
    CaseInsensitiveSet<String> _tablesToAnalyze = new CaseInsensitiveSet<String>();
    for (Object object : _dbTablesMap.values()) {
      PickerRow picker = (PickerRow) object;
      if (picker.isChosen()) {
        _tablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _tablesToAnalyze;
  }

  public CaseInsensitiveSet<String> getStagingTablesToAnalyze() {
    CaseInsensitiveSet<String> _stagingTablesToAnalyze = new CaseInsensitiveSet<String>();
    for (Object object : _dbStagingTablesMap.values()) {
      PickerRow picker = (PickerRow) object;
      if (picker.isChosen()) {
        _stagingTablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _stagingTablesToAnalyze;
  }

  public CaseInsensitiveSet<String> getTypelistTablesToAnalyze() {
    CaseInsensitiveSet<String> _typelistTablesToAnalyze = new CaseInsensitiveSet<String>();
    for (Object object : _dbTypelistTablesMap.values()) {
      PickerRow picker = (PickerRow) object;
      if (picker.isChosen()) {
        _typelistTablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _typelistTablesToAnalyze;
  }

  /**
   * The array is new on each call, but it holds the same PickerRow objects as the map. Whatever
   * chosen state those rows carry is therefore what getTablesToAnalyze reads later.
   */
  public PickerRow[] getDBTables() {
    return _dbTablesMap.values().toArray(new PickerRow[_dbTablesMap.values().size()]);
  }

  public PickerRow[] getStagingTables() {
    return _dbStagingTablesMap.values().toArray(new PickerRow[_dbStagingTablesMap.values().size()]);
  }

  public PickerRow[] getTypelistTables() {
    return _dbTypelistTablesMap.values().toArray(new PickerRow[_dbTypelistTablesMap.values().size()]);
  }

  // Table kinds: 1 = application tables, 2 = staging tables, 3 = typelist tables
  public void genStats() {
    // With analyze-all on, no table names are passed. Otherwise the three chosen-name sets go in
    // one per kind. In both calls the second-to-last flags are the inverse of statistics-only,
    // which asks for out-of-date data, and the show-previous flag.
    if (_analyzeAllTables) {
      _dcs = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDatabaseStatistics(!isStatisticsOnly(),
              _showPreviousStatistics, _pointInTime);
    } else {
      _dcs = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDatabaseStatistics(getTablesToAnalyze(),
              getStagingTablesToAnalyze(), getTypelistTablesToAnalyze(), !isStatisticsOnly(), _showPreviousStatistics,
              _pointInTime);
    }
    // With statistics-only on, this block is skipped and the out-of-date arrays and descriptions
    // keep whatever they last held (empty arrays and strings on a fresh helper).
    if (!isStatisticsOnly()) {
      _outOfDateSourceIndices = _dcs.getOutOfDateIndexStatistics(1);
      _outOfDateStagingIndices = _dcs.getOutOfDateIndexStatistics(2);
      _outOfDateTypelistIndices = _dcs.getOutOfDateIndexStatistics(3);
      // The index description is set only when there is at least one out-of-date source index. The
      // histogram description below is set whenever this block runs.
      if (_outOfDateSourceIndices.length > 0) {
        _outOfDateSourceIndicesDescription = "Out of date indexes on application tables (" +
                DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateIndexComparator().getDescription() + ") :";
      }
      _outOfDateSourceHistograms = _dcs.getOutOfDateHistograms(1);
      _outOfDateStagingHistograms = _dcs.getOutOfDateHistograms(2);
      _outOfDateTypelistHistograms = _dcs.getOutOfDateHistograms(3);
      _outOfDateSrcHistogramsDescription = "Out of date histograms on application tables (" +
              DatabaseDependencies.getDatabase().getDBCatalogSupport().getOutOfDateHistogramComparator().getDescription() + ") :";
    }
    // Per-kind table statistics are refreshed on every run, whatever the statistics-only flag
    // says.
    _sourceTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(1);
    _stagingTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(2);
    _typeListTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(3);
  }

  public void downloadStats() {
    // Generates lazily, so a download without a prior genStats still has data. An existing result
    // is reused even if the options changed since it was made.
    if (_dcs == null) {
      genStats();
    }
    // The writer gets this helper and the same out-of-date flag that genStats used, so the file it
    // writes matches the statistics it was given.
    DBStatisticsPageWriter dbStatisticsPageWriter = new DBStatisticsPageWriter(_dcs, this, !isStatisticsOnly());
    try {
      File zipFile = dbStatisticsPageWriter.downloadDBCatalogStatistics();
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      // An IOException while writing to the client is rethrown unchecked, so callers need no
      // checked-exception handling.
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      try {
        // Temporary files are removed whether or not the copy succeeded. An IOException during
        // cleanup is swallowed so it cannot replace the original outcome.
        dbStatisticsPageWriter.deleteFiles();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  public boolean isStatsGenerated() {
    return _dcs != null;
  }

  public DatabaseStatistics getDatabaseStatistics() {
    return _dcs;
  }

  public TableStatistics getCurrentTableStatistics(String table) {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableStatistics(table);
  }

  /**
   * Keeps only the histograms that have at least one step statistic, in the table's own order. A
   * null table gives an empty array rather than null.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Histogram[] getHistogramsWithSteps(TableStatistics tcs) {
    if (tcs == null) {
      return new Histogram[0];
    }
    Histogram[] orderedHistograms = tcs.getOrderedHistograms();
    List<Histogram> withSteps = new ArrayList<Histogram>();
    for (Histogram histogram : orderedHistograms) {
      if (histogram.getStepStatistics().length > 0) {
        withSteps.add(histogram);
      }
    }
    return withSteps.toArray(new Histogram[withSteps.size()]);
  }

  /**
   * Same filtering as the histogram method, but it keeps index statistics that have density
   * statistics.
   */
  public IndexStatistics[] getDensityStatisticsWithSteps(TableStatistics tcs) {
    if (tcs == null) {
      return new IndexStatistics[0];
    }
    IndexStatistics[] orderedIndexStatistics = tcs.getOrderedIndexStatistics();
    List<IndexStatistics> withSteps = new ArrayList<IndexStatistics>();
    for (IndexStatistics indexStatistics : orderedIndexStatistics) {
      if (indexStatistics.getDensityStatistics().length > 0) {
        withSteps.add(indexStatistics);
      }
    }
    return withSteps.toArray(new IndexStatistics[withSteps.size()]);
  }

  /**
   * Keeps index statistics that have step statistics, in order. A null input returns an empty
   * array.
   */
  public IndexStatistics[] getIndexStatisticsWithSteps(TableStatistics tcs) {
    if (tcs == null) {
      return new IndexStatistics[0];
    }
    IndexStatistics[] orderedIndexStatistics = tcs.getOrderedIndexStatistics();
    List<IndexStatistics> withSteps = new ArrayList<IndexStatistics>();
    for (IndexStatistics indexStatistics : orderedIndexStatistics) {
      if (indexStatistics.getStepStatistics().length > 0) {
        withSteps.add(indexStatistics);
      }
    }
    return withSteps.toArray(new IndexStatistics[withSteps.size()]);
  }

  public boolean isAnalyzeAllTables() {
    return _analyzeAllTables;
  }

  public void setAnalyzeAllTables(boolean _analyzeAllTables) {
    this._analyzeAllTables = _analyzeAllTables;
  }

  public boolean isStatisticsOnly() {
    return _statisticsOnly;
  }

  public boolean isDbOracle() {
    return DatabaseDependencies.getDatabase().getDBType().isOracle();
  }

  public void setStatisticsOnly(boolean statisticsOnly) {
    _statisticsOnly = statisticsOnly;
  }

  /**
   * Needs _dcs to be set. The elapsed milliseconds are divided by 1000 and rounded up, and
   * Math.ceil returns a double. For example, a 2300 ms run gives 2.3, which becomes "3.0 s".
   */
  public String getDurationInSeconds() {
    return Math.ceil(((double) (_dcs.getEndTime().getTime() - _dcs.getStartTime().getTime())) / 1000.0) + " s";
  }

  public String getOutOfDateSrcHistogramsDescription() {
    return _outOfDateSrcHistogramsDescription;
  }

  public String getOutOfDateSourceIndicesDescription() {
    return _outOfDateSourceIndicesDescription;
  }

  /**
   * Sums the three kinds. It stays 0 until genStats runs with statistics-only off.
   */
  public int getNumOutOfDateIndices() {
    return _outOfDateSourceIndices.length + _outOfDateStagingIndices.length + _outOfDateTypelistIndices.length;
  }

  public int getNumOutOfDateHistograms() {
    return _outOfDateSourceHistograms.length + _outOfDateStagingHistograms.length + _outOfDateTypelistHistograms.length;
  }

  public TableStatistics[] getSourceTableStatistics() {
    return _sourceTableStatistics;
  }

  public TableStatistics[] getStagingTableStatistics() {
    return _stagingTableStatistics;
  }

  public TableStatistics[] getTypelistTableStatistics() {
    return _typeListTableStatistics;
  }

  public IndexStatistics[] getOutOfDateSourceIndices() {
    return _outOfDateSourceIndices;
  }

  public IndexStatistics[] getOutOfDateStagingIndices() {
    return _outOfDateStagingIndices;
  }

  public IndexStatistics[] getOutOfDateTypelistIndices() {
    return _outOfDateTypelistIndices;
  }

  public Histogram[] getOutOfDateSourceHistograms() {
    return _outOfDateSourceHistograms;
  }

  public Histogram[] getOutOfDateStagingHistograms() {
    return _outOfDateStagingHistograms;
  }

  public Histogram[] getOutOfDateTypelistHistograms() {
    return _outOfDateTypelistHistograms;
  }

  public Date getPointInTime() {
    return _pointInTime;
  }

  public void setPointInTime(Date pointInTime)
          throws ParseException {
    _pointInTime = pointInTime;
  }

  public boolean isShowPreviousStatistics() {
    return _showPreviousStatistics;
  }

  public void setShowPreviousStatistics(boolean showPreviousStatistics)
  {
    _showPreviousStatistics = showPreviousStatistics;
  }
}
