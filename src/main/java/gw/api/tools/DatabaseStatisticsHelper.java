package gw.api.tools;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.TableStatistics;
import gw.api.locale.DisplayKey;
import gw.api.web.PageHelper;
import gw.i18n.DateTimeFormat;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handles the database catalog statistics page.
 */
public class DatabaseStatisticsHelper implements PageHelper {
  /**
   * Stays null until genStats runs. isStatsGenerated tests this field, and getDurationInSeconds
   * reads it without a check.
   */
  private DatabaseStatistics _dcs = null;
  private boolean _analyzeAllTables = true;
  private Map<String, PickerRow> _dbTablesMap = null;
  private Map<String, PickerRow> _dbStagingTablesMap = null;
  private Map<String, PickerRow> _dbTypelistTablesMap = null;
  /**
   * These six arrays start empty, so the out-of-date counts are 0 instead of failing on null.
   * genStats never reassigns them.
   */
  private IndexStatistics[] _outOfDateSourceIndices = new IndexStatistics[]{};
  private IndexStatistics[] _outOfDateStagingIndices = new IndexStatistics[]{};
  private IndexStatistics[] _outOfDateTypelistIndices = new IndexStatistics[]{};
  private Histogram[] _outOfDateSourceHistograms = new Histogram[]{};
  private Histogram[] _outOfDateStagingHistograms = new Histogram[]{};
  private Histogram[] _outOfDateTypelistHistograms = new Histogram[]{};
  /**
   * These start empty so the page can list table statistics before any generation. genStats
   * replaces all three.
   */
  private TableStatistics[] _sourceTableStatistics = new TableStatistics[]{};
  private TableStatistics[] _stagingTableStatistics = new TableStatistics[]{};
  private TableStatistics[] _typeListTableStatistics = new TableStatistics[]{};
  private boolean _showPreviousStatistics = false;
  /**
   * The catalog query for the earliest history date is deferred until first asked for, then cached
   * for the life of this helper.
   */
  private LocklessLazyVar<Date> _earliestPointInTimeForStatistics = new LocklessLazyVar<Date>() {
    @Override
    protected Date init() {
      return DatabaseDependencies.getDatabase().getDBCatalogSupport().getEarliestPointInTimeForStatistics();
    }
  };
  private Date _pointInTime;
  /**
   * Formats with medium-style date and medium-style time.
   */
  private Format _dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM);

  public static boolean dbSupportsStatistics() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsDatabaseCatalogStatistics();
  }

  public static boolean dbSupportsHistoricalStatistics() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsHistoricalDatabaseCatalogStatistics();
  }

  public boolean canShowHistoricalStatistics() {
    // Short-circuits so the earliest date is never queried on databases without historical
    // support. A null earliest date means no history to show.
    return dbSupportsHistoricalStatistics() && getEarliestPointInTimeForStatistics() != null;
  }

  public static boolean isUseOracleStatsPreferences() {
    return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences();
  }

  /**
   * Builds all three pickers up front, each row starting unchosen.
   */
  public DatabaseStatisticsHelper() {
    buildDBTablesMap();
    buildDBStagingTablesMap();
    buildDBTypelistTablesMap();
  }

  public Date getEarliestPointInTimeForStatistics() {
    return _earliestPointInTimeForStatistics.get();
  }

  /**
   * The earliest date can be null. Check canShowHistoricalStatistics before calling this.
   */
  public String getEarliestPointInTimeForStatisticsString() {
    return _dateFormat.format(_earliestPointInTimeForStatistics.get());
  }

  private void buildDBTablesMap() {
    // Keyed by table name in a TreeMap, so picker rows come out in name order. A repeated name
    // keeps only the last row.
    _dbTablesMap = new TreeMap<String, PickerRow>();
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();

    for (DBTable dbTable : dbTables) {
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
   * Return a set of table names marked for analysis.
   *
   * @return set of table names for analysis
   */
  public CaseInsensitiveSet<String> getTablesToAnalyze() {
    // Case-insensitive, so names differing only in case count once.
    CaseInsensitiveSet<String> _tablesToAnalyze = new CaseInsensitiveSet<String>();

    for (Object o : _dbTablesMap.values()) {
      PickerRow picker = (PickerRow) o;
      if (picker.isChosen()) {
        _tablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _tablesToAnalyze;
  }

  /**
   * Return a set of staging table names marked for analysis.
   *
   * @return set of staging table names for analysis
   */
  public CaseInsensitiveSet<String> getStagingTablesToAnalyze() {
    CaseInsensitiveSet<String> _stagingTablesToAnalyze = new CaseInsensitiveSet<String>();

    for (Object o : _dbStagingTablesMap.values()) {
      PickerRow picker = (PickerRow) o;
      if (picker.isChosen()) {
        _stagingTablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _stagingTablesToAnalyze;
  }

  /**
   * Return a set of typelist table names marked for analysis.
   *
   * @return set of typelist table names for analysis
   */
  public CaseInsensitiveSet<String> getTypelistTablesToAnalyze() {
    CaseInsensitiveSet<String> _typelistTablesToAnalyze = new CaseInsensitiveSet<String>();

    for (Object o : _dbTypelistTablesMap.values()) {
      PickerRow picker = (PickerRow) o;
      if (picker.isChosen()) {
        _typelistTablesToAnalyze.add(picker.getDisplayName());
      }
    }
    return _typelistTablesToAnalyze;
  }

  /**
   * Return the rows for the Source Tables Table of the Source Tables picker.
   *
   * @return the rows for the table
   */
  public PickerRow[] getDBTables() {
    // Rows are in the map's name order.
    return _dbTablesMap.values().toArray(new PickerRow[_dbTablesMap.values().size()]);
  }

  /**
   * Return the rows for the Staging Tables Table of the Staging Tables picker.
   *
   * @return the rows for the table
   */
  public PickerRow[] getStagingTables() {
    return _dbStagingTablesMap.values().toArray(new PickerRow[_dbStagingTablesMap.values().size()]);
  }

  /**
   * Return the rows for the Typelist Tables Table of the Typelist Tables picker.
   *
   * @return the rows for the table
   */
  public PickerRow[] getTypelistTables() {
    return _dbTypelistTablesMap.values().toArray(new PickerRow[_dbTypelistTablesMap.values().size()]);
  }

  /**
   * Generates the database catalog statistics.
   */
  public void genStats() {
    // When all tables are analyzed, the picker selections are ignored entirely.
    if (_analyzeAllTables) {
      _dcs = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDatabaseStatistics(_showPreviousStatistics, _pointInTime);
    }
    else {
      _dcs = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDatabaseStatistics(getTablesToAnalyze(), getStagingTablesToAnalyze(), getTypelistTablesToAnalyze(), _showPreviousStatistics, _pointInTime);
    }
    // Only the three table-statistic arrays are refreshed from the new result. The out-of-date
    // arrays are left as they were.
    _sourceTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(DatabaseStatistics.TableType.SOURCE_TABLES);
    _stagingTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(DatabaseStatistics.TableType.STAGING_TABLES);
    _typeListTableStatistics = _dcs.getTableCatalogStatisticsOrderedByName(DatabaseStatistics.TableType.TYPELIST_TABLES);
  }

  /**
   * Downloads the database catalog statistics.
   */
  public void downloadStats() {
    // Regenerates rather than reusing earlier results, so the download reflects the current table,
    // history and point-in-time settings.
    genStats();

    DBStatisticsPageWriter dbStatisticsPageWriter = new DBStatisticsPageWriter(_dcs, this);
    try {
      File zipFile = dbStatisticsPageWriter.downloadDBCatalogStatistics();
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    }
    catch (IOException e) {
      // IOException is checked, so it is wrapped to pass out of this page action.
      throw new RuntimeException("Could not write file to HTTP response.", e);
    }
    finally {
      // Runs whether or not the copy succeeded, so the writer's files are removed either way.
      dbStatisticsPageWriter.deleteFiles();
    }
  }

  public boolean isStatsGenerated() {
    return _dcs != null;
  }

  /**
   * Returns the database catalog statistics.
   */
  public DatabaseStatistics getDatabaseStatistics() {
    return _dcs;
  }

  /**
   * Returns the current table statistics.
   */
  public TableStatistics getCurrentTableStatistics(String table) {
    // Queries the database directly. This ignores genStats, the table selection and the point in
    // time.
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getTableStatistics(table);
  }

  /**
   * Returns ordered histogram statistics that have steps.
   */
  public Histogram[] getHistogramsWithSteps(TableStatistics tcs) {
    // A null table yields an empty array so the page can iterate without a null check.
    if (tcs == null) return new Histogram[0];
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
   * Returns ordered index statistics that have density statistics.
   */
  public IndexStatistics[] getDensityStatisticsWithSteps(TableStatistics tcs) {
    // Keeps only indices whose density statistics are non-empty, in the table's index order.
    if (tcs == null) return new IndexStatistics[0];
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
   * Returns ordered index statistics that have steps.
   */
  public IndexStatistics[] getIndexStatisticsWithSteps(TableStatistics tcs) {
    // Keeps only indices with at least one step, in the table's index order.
    if (tcs == null) return new IndexStatistics[0];
    IndexStatistics[] orderedIndexStatistics = tcs.getOrderedIndexStatistics();
    List<IndexStatistics> withSteps = new ArrayList<IndexStatistics>();
    for (IndexStatistics indexStatistics : orderedIndexStatistics) {
      if (indexStatistics.getStepStatistics().length > 0) {
        withSteps.add(indexStatistics);
      }
    }
    return withSteps.toArray(new IndexStatistics[withSteps.size()]);
  }

  /**
   * Returns true if all tables are marked for analysis.
   */
  public boolean isAnalyzeAllTables() {
    return _analyzeAllTables;
  }

  /**
   * Sets whether all tables are marked for analysis.
   */
  public void setAnalyzeAllTables(boolean _analyzeAllTables) {
    this._analyzeAllTables = _analyzeAllTables;
  }

  /**
   * Is the current database type Oracle.
   * @return True for Oracle; false otherwise.
   */
  public boolean isDbOracle() {
    return DBType.getCurrentType().isOracle();
  }

  /**
   * The actual time taken to generate statistics rounded up to the nearest second, as a String.
   */
  public String getDurationInSeconds() {
    // Needs genStats first, since _dcs is dereferenced. Dividing by 1000.0 keeps the fraction for
    // ceil, e.g. 1200 ms gives 1.2, then 2.0, shown as "2.0 s".
    return Math.ceil((_dcs.getEndTime().getTime() - _dcs.getStartTime().getTime()) / 1000.0) + " s";
  }

  /**
   * The total number of out of date (modified) indices.
   */
  public int getNumOutOfDateIndices() {
    return (_outOfDateSourceIndices.length + _outOfDateStagingIndices.length + _outOfDateTypelistIndices.length);
  }

  /**
   * The total number of out of date (modified) histograms.
   */
  public int getNumOutOfDateHistograms() {
    return (_outOfDateSourceHistograms.length + _outOfDateStagingHistograms.length + _outOfDateTypelistHistograms.length);
  }

  /**
   * The source table statistics.
   */
  public TableStatistics[] getSourceTableStatistics() {
    return _sourceTableStatistics;
  }

  /**
   * The staging table statistics.
   */
  public TableStatistics[] getStagingTableStatistics() {
    return _stagingTableStatistics;
  }

  /**
   * The typelist table statistics.
   */
  public TableStatistics[] getTypelistTableStatistics() {
    return _typeListTableStatistics;
  }

  /**
   * Returns the out of date (modified) indices in the source tables.
   */
  public IndexStatistics[] getOutOfDateSourceIndices() {
    return _outOfDateSourceIndices;
  }

  /**
   * Returns the out of date (modified) indices in the staging tables.
   */
  public IndexStatistics[] getOutOfDateStagingIndices() {
    return _outOfDateStagingIndices;
  }

  /**
   * Returns the out of date (modified) indices in the typelist tables.
   */
  public IndexStatistics[] getOutOfDateTypelistIndices() {
    return _outOfDateTypelistIndices;
  }

  /**
   * Returns the out of date (modified) histograms in the source tables.
   */
  public Histogram[] getOutOfDateSourceHistograms() {
    return _outOfDateSourceHistograms;
  }

  /**
   * Returns the out of date (modified) histograms in the staging tables.
   */
  public Histogram[] getOutOfDateStagingHistograms() {
    return _outOfDateStagingHistograms;
  }

  /**
   * Returns the out of date (modified) histograms in the typelist tables.
   */
  public Histogram[] getOutOfDateTypelistHistograms() {
    return _outOfDateTypelistHistograms;
  }

  /**
   * Returns the date and time of the PIT statistics.
   */
  public Date getPointInTime() {
    return _pointInTime;
  }

  /**
   * Sets the date and time for PIT statistics.
   */
  public void setPointInTime(Date pointInTime) {
    _pointInTime = pointInTime;
  }

  /**
   * Returns whether PIT historical database catalog statistics should be shown.
   */
  public boolean isShowPreviousStatistics() {
    return _showPreviousStatistics;
  }

  /**
   * Sets whether PIT historical database catalog statistics should be shown.
   */
  public void setShowPreviousStatistics(boolean showPreviousStatistics) {
    _showPreviousStatistics = showPreviousStatistics;
  }

  /**
   * Returns null if no point in time is given or if history is available for it.
   * Otherwise, returns an error message for display.
   */
  public String validateHistoryIsAvailableForThisDate(Date pointInTime) {
    // No date means current statistics are wanted, so there is nothing to check.
    if (pointInTime == null) return null;

    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().verifyHistoryIsAvailableForThisDate(pointInTime)) {
      return null;
    }
    else {
      // Reached only when the catalog reports no history for the date.
      return DisplayKey.get("Java.Database.DBStatsSubmitDV.PreviousStatsTimeEarlierThanEarliest");
    }
  }
}
