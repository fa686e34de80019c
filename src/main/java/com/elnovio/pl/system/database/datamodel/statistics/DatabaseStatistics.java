package com.elnovio.pl.system.database.datamodel.statistics;

import com.elnovio.pl.system.database.DBSqlRecorderSet;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.TableStatistics;
import gw.lang.Blob;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This is a class that holds database statistics.
 * This class contains API methods, which, for this reason, contain javadoc
 */
public class DatabaseStatistics {
  /**
   * How to access tables by type:
   * <ul>
   *     <li>STAGING_TABLES are not pre-populated on code, but on db data (like several TRM_* tables, import-tracking tables, etc)</li>
   *     <li>TYPELIST_TABLES are pre-populated on code (like CompanyPermission, BuiltinCurrency, etc).
   *     Tables created but not pre-populated on code (like TRM_BaseTypelist, TRM_ChildTable, TRM_Value, ForeignKeyMap) are sent to STAGING_TABLES.</li>
   *     <li>ALL_TABLES holds every table added, whatever its type</li>
   * </ul>
   */
  public enum TableType {
    /**
     * SOURCE_TABLES holds tables added through addSourceTable. Every table also lands in
     * ALL_TABLES.
     */
    ALL_TABLES,
    SOURCE_TABLES,
    STAGING_TABLES,
    TYPELIST_TABLES,
    ;
  }

  /**
   * Both times stay null until set by the caller.
   */
  private Date _startTime = null;
  private Date _endTime = null;
  /**
   * Each add puts a table in one typed list and also in _allTables, so ALL_TABLES is the union of
   * the other three.
   */
  private List<TableStatistics> _sourceTables = new ArrayList<TableStatistics>();
  private List<TableStatistics> _stagingTables = new ArrayList<TableStatistics>();
  private List<TableStatistics> _typeListTables = new ArrayList<TableStatistics>();
  private List<TableStatistics> _allTables = new ArrayList<TableStatistics>();
  /**
   * Lazy caches where null means not yet built. Once built they are never cleared, so tables added
   * later are not reflected in them.
   */
  private IndexStatistics[] _unanalyzedIndexStatistics = null;
  private Histogram[] _unanalyzedHistograms = null;
  //flags to tell whether respective lists have been sorted or not
  private boolean sourceTablesSorted = false;
  /**
   * The add methods never reset these flags, so each list is sorted only on its first request.
   */
  private boolean stagingTablesSorted = false;
  private boolean typelistTablesSorted = false;
  private boolean allTablesSorted = false;
  private Blob _profilerData;
  private DBSqlRecorderSet _dbSqlRecorderSet;

  /**
   * @return Returns the startTime.
   */
  public Date getStartTime() {
    return _startTime;
  }

  /**
   * @param startTime The startTime to set.
   */
  public void setStartTime(Date startTime) {
    _startTime = startTime;
  }

  /**
   * @return Returns the endTime.
   */
  public Date getEndTime() {
    return _endTime;
  }

  /**
   * @param endTime The endTime to set.
   */
  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  public Blob getProfilerData() {
    return _profilerData;
  }

  public void setProfilerData(Blob profilerData) {
    _profilerData = profilerData;
  }

  public DBSqlRecorderSet getDBSqlRecorderSet() {
    return _dbSqlRecorderSet;
  }

  public void setDbSqlRecorderSet(DBSqlRecorderSet dbSqlRecorderSet) {
    _dbSqlRecorderSet = dbSqlRecorderSet;
  }

  /**
   * Return an array of <i>unanalyzed</i> index statistics objects.<br>
   * Index statistics are <i>unanalyzed</i> when they are for example missing key types of statistics,
   * necessary fo the cost-based optimizer to make accurate decisions on how to use indexes.<br>
   * If a table exists but not its' index, or the table is just not analyzed, all its indexes are listed as <i>unanalyzed</i>.
   */
  public IndexStatistics[] getUnanalyzedIndexStatistics() {
    // Built on the first call and cached. Tables are walked in name order, each keeping its own
    // index order, and later calls return the same array.
    if (_unanalyzedIndexStatistics == null) {
      List<TableStatistics> tables = getSortedTableList(TableType.ALL_TABLES);
      List<IndexStatistics> icsList = new ArrayList<IndexStatistics>();
      for (Object table : tables) {
        TableStatistics tcs = (TableStatistics) table;
        IndexStatistics[] icss = tcs.getOrderedIndexStatistics();
        for (IndexStatistics ics : icss) {
          if (!ics.hasBeenAnalyzed()) {
            icsList.add(ics);
          }
        }
      }
      // An empty result is a zero-length array rather than null, so it is still cached and not
      // rebuilt.
      _unanalyzedIndexStatistics = icsList.toArray(new IndexStatistics[0]);
    }
    return _unanalyzedIndexStatistics;
  }

  /**
   * Return an array of <i>unanalyzed</i> histogram statistics objects.<br>
   * Histogram statistics are <i>unanalyzed</i> when they are for example missing key types of statistics,
   * necessary for the cost-based optimizer to make accurate decisions.<br>
   * If a table exists but not its' column, or the table is just not analyzed, all its columns histograms are listed as <i>unanalyzed</i>.
   */
  public Histogram[] getUnanalyzedHistograms() {
    // Same lazy build and caching as the index statistics, but over histograms.
    if (_unanalyzedHistograms == null) {
      List<TableStatistics> tables = getSortedTableList(TableType.ALL_TABLES);
      List<Histogram> hcsList = new ArrayList<Histogram>();
      for (Object table : tables) {
        TableStatistics tcs = (TableStatistics) table;
        Histogram[] hcss = tcs.getOrderedHistograms();
        for (Histogram hcs : hcss) {
          if (!hcs.hasBeenAnalyzed()) {
            hcsList.add(hcs);
          }
        }
      }
      _unanalyzedHistograms = hcsList.toArray(new Histogram[0]);
    }
    return _unanalyzedHistograms;
  }

  /**
   * Return an ordered list of TABLES statistics based on the input specification:<br>
   * the list is ordered by table name.
   *
   * @param tableType: a valid table type specification.
   */
  public TableStatistics[] getTableCatalogStatisticsOrderedByName(DatabaseStatistics.TableType tableType) {
    // This is the shared internal list, sorted in place. Sorting again also orders tables added
    // after its flag was set. The array copy keeps callers from altering the list.
    List<TableStatistics> tableList = getSortedTableList(tableType);
    tableList.sort(TABLE_NAME_COMPARATOR);
    return tableList.toArray(new TableStatistics[0]);
  }

  /**
   * Appends to both lists with no duplicate check; adding the same object twice lists it twice.
   */
  public void addSourceTable(TableStatistics ts) {
    _sourceTables.add(ts);
    _allTables.add(ts);
  }

  public void addStagingTable(TableStatistics ts) {
    _stagingTables.add(ts);
    _allTables.add(ts);
  }

  public void addTypeListTable(TableStatistics ts) {
    _typeListTables.add(ts);
    _allTables.add(ts);
  }

  private List<TableStatistics> getSortedTableList(DatabaseStatistics.TableType tableType) {
    List<TableStatistics> tables = null;
    // Every TableType constant has a case, so the default branch runs only for a constant added
    // without a matching case, and then null is returned.
    switch (tableType) {
      case ALL_TABLES:
        if (!allTablesSorted) {
          _allTables.sort(TABLE_NAME_COMPARATOR);
          allTablesSorted = true;
        }
        tables = _allTables;
        break;

      case SOURCE_TABLES:
        if (!sourceTablesSorted) {
          _sourceTables.sort(TABLE_NAME_COMPARATOR);
          sourceTablesSorted = true;
        }
        tables = _sourceTables;
        break;

      case STAGING_TABLES:
        if (!stagingTablesSorted) {
          _stagingTables.sort(TABLE_NAME_COMPARATOR);
          stagingTablesSorted = true;
        }
        tables = _stagingTables;
        break;

      case TYPELIST_TABLES:
        if (!typelistTablesSorted) {
          _typeListTables.sort(TABLE_NAME_COMPARATOR);
          typelistTablesSorted = true;
        }
        tables = _typeListTables;
        break;

      default:
        Assert.check("Unexpected value - " + tableType);
    }
    return tables;
  }

  /**
   * Orders by the natural order of the table name. A null table or name throws while sorting.
   */
  private final static Comparator<TableStatistics> TABLE_NAME_COMPARATOR = Comparator.comparing(tableStatistics -> tableStatistics.getTable().getName());
}
